/*
 * Lets the signed-in user change or set the login password. onCreate wires the views and calls
 * checkPassword. Its answer fills hasPassword, shows either the old-password row or the SMS-code
 * row, and enables submit. submit checks the new password locally, then uses hasPassword to send
 * either a change request with the old password or a set request with the SMS code. Both requests
 * send the stored token through getAuthToken, and each callback hides the progress bar and reports
 * the outcome by toast.
 */
package pub.rh.rhai.ui.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;
import pub.rh.rhai.model.User;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改/设置登录密码
 * An account with a password changes it with the old one. An account without one (signed in by
 * SMS, WeChat or Alipay) sets it with an SMS code sent to its bound phone. The submit button stays
 * disabled until the server has said which case applies.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private EditText editOldPassword, editNewPassword, editConfirmPassword, editSmsCode;
    private Button btnSubmit;
    private ProgressBar progressBar;
    /**
     * Set only by checkPassword; it decides both which request submit sends and which success text
     * is shown. Until the server answers it holds Java's default false.
     */
    private boolean hasPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("修改密码");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        editOldPassword = findViewById(R.id.edit_old_password);
        editNewPassword = findViewById(R.id.edit_new_password);
        editConfirmPassword = findViewById(R.id.edit_confirm_password);
        editSmsCode = findViewById(R.id.edit_sms_code);
        btnSubmit = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.btn_send_sms_code).setOnClickListener(v -> sendSmsCode());
        btnSubmit.setOnClickListener(v -> submit());
        // Runs after every view field is assigned, because it shows progressBar at once and its
        // callback enables btnSubmit.
        checkPassword();
    }

    /**
     * Returns the stored token with a "Bearer " prefix added when missing: "abc" becomes "Bearer
     * abc", while "Bearer abc" is returned unchanged. A null token stays null and is passed to the
     * request as is.
     */
    private String getAuthToken() {
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        return token;
    }

    private void checkPassword() {
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        apiService.checkPassword(getAuthToken()).enqueue(new Callback<ApiResponse<ApiService.CheckPasswordResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<ApiService.CheckPasswordResponse>> call,
                                   Response<ApiResponse<ApiService.CheckPasswordResponse>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<ApiService.CheckPasswordResponse> apiResponse = response.body();
                    // Only a successful body that carries data settles the case. On a server
                    // error, an HTTP error or a network failure, the rows and button are not
                    // touched, hasPassword stays false, and a toast gives the reason.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        hasPassword = apiResponse.getData().isHasPassword();
                        findViewById(R.id.layout_old_password).setVisibility(hasPassword ? View.VISIBLE : View.GONE);
                        findViewById(R.id.layout_sms_code).setVisibility(hasPassword ? View.GONE : View.VISIBLE);
                        if (!hasPassword && getSupportActionBar() != null) {
                            getSupportActionBar().setTitle("设置密码");
                        }
                        btnSubmit.setEnabled(true);
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ApiService.CheckPasswordResponse>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ChangePasswordActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The code goes to the phone bound to the account, the one set-password checks it against. */
    private void sendSmsCode() {
        User user = SharedPreferencesUtil.getUser(this);
        // The phone comes from the stored user, not from the server; with no stored user or an
        // empty phone, no code is requested.
        if (user == null || TextUtils.isEmpty(user.getPhone())) {
            Toast.makeText(this, "请先绑定手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The purpose string tells SmsCodes.send which flow the code is for; setPassword later
        // sends the typed code back.
        SmsCodes.send(this, user.getPhone(), "set_password");
    }

    private void submit() {
        String newPassword = editNewPassword.getText().toString().trim();
        // The new password is trimmed before the check, so leading or trailing spaces never count
        // and are never sent: " 12345 " trims to five characters and is refused. The old password
        // and the SMS code are not checked here; the server judges them.
        if (newPassword.length() < 6) {
            Toast.makeText(this, "新密码至少6位", Toast.LENGTH_SHORT).show();
            return;
        }
        // The confirmation is trimmed the same way, so "abcdef" and "abcdef " match.
        if (!newPassword.equals(editConfirmPassword.getText().toString().trim())) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled while the request runs, so a second tap cannot send a
        // duplicate; every callback path enables it again.
        btnSubmit.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // hasPassword picks the endpoint: true sends the old and new passwords to changePassword,
        // and false sends the new password and the SMS code to setPassword.
        Call<ApiResponse<Void>> call = hasPassword
                ? apiService.changePassword(getAuthToken(), new ApiService.ChangePasswordRequest(
                        editOldPassword.getText().toString().trim(), newPassword))
                : apiService.setPassword(getAuthToken(), new ApiService.SetPasswordRequest(
                        newPassword, editSmsCode.getText().toString().trim()));
        call.enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                btnSubmit.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Void> apiResponse = response.body();
                    if (apiResponse.isSuccess()) {
                        Toast.makeText(ChangePasswordActivity.this,
                                hasPassword ? "密码修改成功" : "密码设置成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only on success. When the server refuses, the typed
                        // values stay on screen so the user can correct them and submit again.
                        finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                btnSubmit.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ChangePasswordActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
