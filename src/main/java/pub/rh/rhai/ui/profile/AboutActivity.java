package pub.rh.rhai.ui.profile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;

/**
 * 关于我们
 * The app version and the WeCom customer-service QR code that the agreements point users to.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("关于我们");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.text_version)).setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
    }
}
