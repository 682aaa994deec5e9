/*
 * Builds the settings screen with three rows: an update check, the privacy policy page, and
 * account deletion behind a confirmation dialog. onCreate reads the app's own package once, shows
 * the version name and keeps the numeric code in versionCode, which checkVersion later sends to
 * the server. Both network actions enqueue a Retrofit call and report each outcome as a toast or
 * dialog. A successful deletion clears the stored login and restarts the app at LoginActivity in a
 * fresh task.
 */
package pub.rh.rhai.ui.profile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.pm.PackageInfoCompat;

import pub.rh.rhai.R;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.auth.AgreementActivity;
import pub.rh.rhai.ui.auth.LoginActivity;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置
 * Version check, the privacy policy, and account deletion (the privacy policy points users here
 * for it).
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Set once in onCreate, before any row can be tapped; it stays 0 if the package lookup throws,
     * and checkVersion then sends 0.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run first, or getSupportActionBar below returns null and the
        // title and Up arrow are skipped.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("设置");
        }
        // The Up arrow only closes this screen, so the user returns to whatever activity lies
        // below it.
        toolbar.setNavigationOnClickListener(v -> finish());

        try {
            // Flags 0 are enough, because only versionName and the version code are read.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // PackageInfoCompat gives the full long version code on every API level; narrowing to
            // int leaves any code within int range unchanged.
            versionCode = (int) PackageInfoCompat.getLongVersionCode(info);
            ((TextView) findViewById(R.id.text_version)).setText("v" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }

        // The update check uses versionCode, which is already set when a tap can happen.
        findViewById(R.id.layout_check_update).setOnClickListener(v -> checkVersion());
        findViewById(R.id.layout_privacy_policy).setOnClickListener(v -> {
            Intent intent = new Intent(this, AgreementActivity.class);
            intent.putExtra(AgreementActivity.EXTRA_TYPE, AgreementActivity.TYPE_PRIVACY_POLICY);
            startActivity(intent);
        });
        // Deletion runs only from the positive button; the negative button has no listener and
        // just dismisses the dialog.
        findViewById(R.id.layout_delete_account).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage("注销后账号及其数据将被删除且无法恢复，确定要注销吗？")
                .setPositiveButton("确定注销", (dialog, which) -> deleteAccount())
                .setNegativeButton("取消", null)
                .show());
    }

    /**
     * Sends the platform name and versionCode, then has three outcomes: the server's message on a
     * refused or empty answer, a dialog when a newer version exists, or a toast saying the app is
     * current.
     */
    private void checkVersion() {
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so showing toasts and dialogs here is allowed.
        apiService.checkVersion("android", versionCode).enqueue(new Callback<ApiResponse<ApiService.VersionCheckResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.VersionCheckResult>> call,
                                   Response<ApiResponse<ApiService.VersionCheckResult>> response) {
                // A non-2xx status or an empty body counts as a failed request, whatever the
                // server sent.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.VersionCheckResult> apiResponse = response.body();
                    ApiService.VersionCheckResult result = apiResponse.getData();
                    // A body that reports failure, or one that carries no data, shows the server's
                    // own message.
                    if (!apiResponse.isSuccess() || result == null) {
                        Toast.makeText(SettingsActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } else if (result.isHasNewVersion()) {
                        // The dialog only informs the user; its button dismisses it and nothing is
                        // downloaded.
                        new AlertDialog.Builder(SettingsActivity.this)
                                .setTitle("发现新版本 " + result.getLatestVersionName())
                                .setMessage(result.getReleaseNotes())
                                .setPositiveButton("确定", null)
                                .show();
                    } else {
                        Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ApiService.VersionCheckResult>> call, Throwable t) {
                // Reached when no HTTP answer arrived at all, for example when the connection
                // failed.
                Toast.makeText(SettingsActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The stored token is sent in the "Bearer <token>" form: a stored "abc" becomes "Bearer abc",
     * while a token that already has the prefix is left alone and a null token is passed on as
     * null.
     */
    private void deleteAccount() {
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        RetrofitClient.getInstance().getApiService().deleteAccount(token).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // As in checkVersion, a non-2xx status or an empty body counts as a failed
                // request.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        // The login is cleared before LoginActivity starts, because a screen that
                        // still finds a stored login forwards straight to the tabs.
                        SharedPreferencesUtil.clearLoginInfo(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, "账号已注销", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so
                        // Back cannot return to screens of the deleted account.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Marks this start as one that follows sign-out, the same flag logout
                        // sets.
                        intent.putExtra(LoginActivity.EXTRA_FROM_LOGOUT, true);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server refused the deletion; the login stays stored and the user
                        // stays on this screen.
                        Toast.makeText(SettingsActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                Toast.makeText(SettingsActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
