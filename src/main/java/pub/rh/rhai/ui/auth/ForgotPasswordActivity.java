/*
 * Drives the reset-password form by wiring two buttons to AuthForms helpers: one sends an SMS
 * code, the other checks phone, code and new password in that order and sends all three together.
 * Each check returns at its first failing field, and AuthForms marks that field, so one tap flags
 * at most one field.
 */
package pub.rh.rhai.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pub.rh.rhai.R;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

/**
 * 忘记密码: a code for scene "reset_password" is sent to the account's phone; phone, code and the
 * new password reset it, and the page returns to LoginActivity.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        AuthForms.setupToolbar(this);

        EditText etPhone = findViewById(R.id.et_phone);
        EditText etCode = findViewById(R.id.et_code);
        EditText etNewPassword = findViewById(R.id.et_new_password);
        EditText etConfirmPassword = findViewById(R.id.et_confirm_password);
        Button btnSendCode = findViewById(R.id.btn_send_code);
        Button btnResetPassword = findViewById(R.id.btn_reset_password);
        View progressBar = findViewById(R.id.progress_bar);

        // sendCode disables only btnSendCode while its request runs, though both buttons share
        // progressBar.
        btnSendCode.setOnClickListener(v ->
                AuthForms.sendCode(this, etPhone, btnSendCode, progressBar, "reset_password"));
        btnResetPassword.setOnClickListener(v -> {
            String phone = AuthForms.phoneOf(etPhone);
            if (phone == null) {
                return;
            }
            String code = AuthForms.codeOf(etCode);
            if (code == null) {
                return;
            }
            String newPassword = AuthForms.newPasswordOf(etNewPassword, etConfirmPassword);
            if (newPassword == null) {
                return;
            }
            // The request is built only after all three checks pass. A 200 reply shows a toast and
            // finish() closes the page; any other reply shows the server's message or 密码重置失败.
            ApiService.ResetPasswordRequest request =
                    new ApiService.ResetPasswordRequest(phone, code, newPassword);
            AuthForms.request(this, RetrofitClient.getInstance().getApiService().resetPassword(request),
                    btnResetPassword, progressBar, "密码重置失败", data -> {
                        Toast.makeText(this, "密码重置成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
                        finish();
                    });
        });
    }
}
