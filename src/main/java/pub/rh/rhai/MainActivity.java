package pub.rh.rhai;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import pub.rh.rhai.ui.dashboard.DashboardFragment;
import pub.rh.rhai.ui.home.HomeFragment;
import pub.rh.rhai.ui.notifications.NotificationsFragment;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;

/**
 * The main screen after login: a bottom bar over three tabs, the diagnosis (home), today's tasks
 * (dashboard) and the profile (notifications). Other screens return here with CLEAR_TOP|SINGLE_TOP
 * and the extras navigateToDashboard, navigateToDiagnosis and justPaid, so onNewIntent reads them too.
 */
public class MainActivity extends AppCompatActivity {

    private BottomNavigationView navView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navView = findViewById(R.id.nav_view);
        navView.setOnItemSelectedListener(item -> {
            showTab(item);
            return true;
        });
        // The fragment manager and the bar restore themselves after a recreation.
        if (savedInstanceState == null) {
            showTab(navView.getMenu().findItem(R.id.navigation_home));
            handleExtras(getIntent());
        } else {
            setTitle(navView.getMenu().findItem(navView.getSelectedItemId()).getTitle());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    private void showTab(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.navigation_dashboard) {
            fragment = new DashboardFragment();
        } else if (id == R.id.navigation_notifications) {
            fragment = new NotificationsFragment();
        } else {
            fragment = new HomeFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_host_fragment_activity_main, fragment)
                .commit();
        setTitle(item.getTitle());
    }

    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("navigateToDashboard", false)) {
            navView.setSelectedItemId(R.id.navigation_dashboard);
        } else if (intent.getBooleanExtra("navigateToDiagnosis", false)) {
            navView.setSelectedItemId(R.id.navigation_home);
        }
        // Only the plan list reads justPaid: it waits there for the full plan being generated.
        if (intent.getBooleanExtra("justPaid", false)) {
            Intent plans = new Intent(this, StudyPlanListActivity.class);
            plans.putExtra("justPaid", true);
            startActivity(plans);
        }
    }
}
