/*
 * Tests the first launch: the launcher intent resolves to LoginActivity, and the privacy dialog
 * either stores consent or closes the app. It also checks that a stored login forwards straight to
 * MainActivity, that the bottom tabs switch fragments, and that extras delivered through
 * onNewIntent choose a tab or start the plan list. Each test starts from Harness.reset, and any
 * login comes from Harness.signIn.
 */
package pub.rh.rhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pub.rh.rhai.Harness.follow;
import static pub.rh.rhai.Harness.launch;
import static pub.rh.rhai.Harness.launcherIntent;
import static pub.rh.rhai.Harness.nextStarted;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.ui.dashboard.DashboardFragment;
import pub.rh.rhai.ui.home.HomeFragment;
import pub.rh.rhai.ui.notifications.NotificationsFragment;
import pub.rh.rhai.ui.plan.StudyPlanListActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

/** J1: the launcher, the privacy dialog, the forward of a logged-in user, the tabs and their extras. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Clears the singletons the previous test's Application left behind and points the app at the
     * test server.
     */
    @Before
    public void setUp() {
        Harness.reset();
    }

    /**
     * Checks that the launcher really resolves to LoginActivity, then starts it with that same
     * intent, as the home screen would.
     */
    private static LoginActivity launchFromLauncher() {
        Intent launcher = launcherIntent();
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(LoginActivity.class, launcher);
    }

    /**
     * On a first run the latest dialog is the privacy dialog; the test fails if it is not showing.
     */
    private static AlertDialog privacyDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstRunAgreeKeepsTheConsent() {
        LoginActivity login = launchFromLauncher();
        // The button's result is posted to the main looper, so idle must run before the consent
        // can be read.
        privacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertTrue(SharedPreferencesUtil.isPrivacyPolicyAccepted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void firstRunRefuseClosesTheApp() {
        LoginActivity login = launchFromLauncher();
        // Refusing finishes LoginActivity and stores no consent.
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertTrue(login.isFinishing());
        assertFalse(SharedPreferencesUtil.isPrivacyPolicyAccepted(login));
    }

    @Test
    public void loggedInUserGoesStraightToTheTabs() {
        // signIn stores a token and accepted consent, so no privacy dialog appears and
        // LoginActivity forwards straight away.
        Harness.signIn();
        LoginActivity login = launchFromLauncher();
        assertTrue(login.isFinishing());
        // follow fails unless LoginActivity started MainActivity, and then starts it as Android
        // would.
        MainActivity main = follow(MainActivity.class);
        assertTrue(tab(main) instanceof HomeFragment);

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_dashboard);
        assertTrue(tab(main) instanceof DashboardFragment);
        nav.setSelectedItemId(R.id.navigation_notifications);
        assertTrue(tab(main) instanceof NotificationsFragment);
    }

    @Test
    public void extrasArriveThroughOnNewIntent() {
        Harness.signIn();
        // The controller is kept so that newIntent delivers each intent to this running instance
        // rather than starting a new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        controller.newIntent(new Intent(main, MainActivity.class).putExtra("navigateToDashboard", true));
        assertTrue(tab(main) instanceof DashboardFragment);

        // navigateToDiagnosis leads to the home tab, as the assertion below checks.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("navigateToDiagnosis", true));
        assertTrue(tab(main) instanceof HomeFragment);

        // With justPaid the dashboard tab opens, and the plan list is also started with justPaid
        // set.
        controller.newIntent(new Intent(main, MainActivity.class)
                .putExtra("navigateToDashboard", true).putExtra("justPaid", true));
        assertTrue(tab(main) instanceof DashboardFragment);
        assertTrue(nextStarted(StudyPlanListActivity.class).getBooleanExtra("justPaid", false));
    }

    /**
     * Tab changes commit fragment transactions asynchronously; executing the pending ones first
     * makes the container hold the selected tab.
     */
    private static Fragment tab(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
    }
}
