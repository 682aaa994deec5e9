/*
 * Signs in with a phone number and an SMS code. Phone, code and agreement are checked in that
 * order, then an SmsLoginRequest is sent through AuthForms.request. On success the token, the user
 * and the logged-in flag are stored before MainActivity is started.
 */
package pub.rh.rhai.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.SharedPreferencesUtil;

/**
 * 验证码登录: a code for scene "login" is sent to the phone, and phone plus code sign in. Success is
 * stored as in LoginActivity; MainActivity then replaces the whole task, LoginActivity included.
 */
public class SmsLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        AuthForms.setupToolbar(this);
        AuthForms.setupAgreementText(findViewById(R.id.text_agreement));

        EditText etPhone = findViewById(R.id.et_phone);
        EditText etCode = findViewById(R.id.et_code);
        CheckBox checkboxAgreement = findViewById(R.id.checkbox_agreement);
        Button btnSendCode = findViewById(R.id.btn_send_code);
        Button btnSmsLogin = findViewById(R.id.btn_sms_login);
        View progressBar = findViewById(R.id.progress_bar);

        btnSendCode.setOnClickListener(v ->
                AuthForms.sendCode(this, etPhone, btnSendCode, progressBar, "login"));
        btnSmsLogin.setOnClickListener(v -> {
            String phone = AuthForms.phoneOf(etPhone);
            if (phone == null) {
                return;
            }
            String code = AuthForms.codeOf(etCode);
            if (code == null) {
                return;
            }
            if (!AuthForms.agreed(this, checkboxAgreement)) {
                return;
            }
            // The scene "login" is the same one the send button passes to sendCode for this phone.
            ApiService.SmsLoginRequest request = new ApiService.SmsLoginRequest(phone, code, "login");
            AuthForms.request(this, RetrofitClient.getInstance().getApiService().smsLogin(request),
                    btnSmsLogin, progressBar, "登录失败", data -> {
                        // The token is stored exactly as received. The detail pages add the
                        // "Bearer " prefix when they read it back without one.
                        SharedPreferencesUtil.saveToken(this, data.getToken());
                        SharedPreferencesUtil.saveUser(this, data.getUser());
                        SharedPreferencesUtil.setLoggedIn(this, true);
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, MainActivity.class);
                        // Together the two flags empty the task, so pressing back in MainActivity
                        // cannot lead back to any login page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    });
        });
    }
}
