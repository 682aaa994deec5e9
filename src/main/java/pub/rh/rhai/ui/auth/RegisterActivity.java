/*
 * Runs the registration form. Username, password pair, optional phone with its code and the
 * agreement box are checked in that order, then one RegisterRequest goes out through
 * AuthForms.request. That helper disables btnRegister and shows progressBar until the reply
 * arrives.
 */
package pub.rh.rhai.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pub.rh.rhai.R;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

/**
 * 注册: username and password, optional email and phone. A phone needs the SMS code sent for scene
 * "register". On success LoginActivity is started afresh with the username filled in.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        AuthForms.setupToolbar(this);
        AuthForms.setupAgreementText(findViewById(R.id.text_agreement));

        EditText etUsername = findViewById(R.id.et_username);
        EditText etPassword = findViewById(R.id.et_password);
        EditText etConfirmPassword = findViewById(R.id.et_confirm_password);
        EditText etEmail = findViewById(R.id.et_email);
        EditText etPhone = findViewById(R.id.et_phone);
        EditText etSmsCode = findViewById(R.id.et_sms_code);
        CheckBox checkboxAgreement = findViewById(R.id.checkbox_agreement);
        Button btnSendSmsCode = findViewById(R.id.btn_send_sms_code);
        Button btnRegister = findViewById(R.id.btn_register);
        View progressBar = findViewById(R.id.progress_bar);

        btnSendSmsCode.setOnClickListener(v ->
                AuthForms.sendCode(this, etPhone, btnSendSmsCode, progressBar, "register"));
        // Going back to login only closes this page, revealing whatever screen lies beneath it.
        findViewById(R.id.btn_back_to_login).setOnClickListener(v -> finish());
        btnRegister.setOnClickListener(v -> {
            // Fields are read once here. phone and smsCode stay the trimmed raw text and serve
            // twice below: to decide whether the phone branch applies, and as the values sent.
            String username = etUsername.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String smsCode = etSmsCode.getText().toString().trim();
            // The username only has to be non-empty after trimming; no length or character rule
            // applies here.
            if (TextUtils.isEmpty(username)) {
                etUsername.setError("请输入用户名");
                etUsername.requestFocus();
                return;
            }
            String password = AuthForms.newPasswordOf(etPassword, etConfirmPassword);
            if (password == null) {
                return;
            }
            // An empty phone skips both phone checks. A non-empty one must have exactly 11 digits,
            // so 10 digits stop here with the field's error set. After that the code must be
            // non-empty.
            if (!phone.isEmpty() && AuthForms.phoneOf(etPhone) == null) {
                return;
            }
            if (!phone.isEmpty() && AuthForms.codeOf(etSmsCode) == null) {
                return;
            }
            // The agreement is checked last, so field errors appear before the toast that asks the
            // user to agree.
            if (!AuthForms.agreed(this, checkboxAgreement)) {
                return;
            }
            String email = etEmail.getText().toString().trim();
            // Optional fields left empty stay null, so they are left out of the body.
            ApiService.RegisterRequest request = new ApiService.RegisterRequest();
            request.setUsername(username);
            request.setPassword(password);
            request.setEmail(email.isEmpty() ? null : email);
            // Phone and code are sent together or not at all. With an empty phone both stay null.
            if (!phone.isEmpty()) {
                request.setPhone(phone);
                request.setSmsCode(smsCode);
            }
            AuthForms.request(this, RetrofitClient.getInstance().getApiService().register(request),
                    btnRegister, progressBar, "注册失败", data -> {
                        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                        // LoginActivity reads "username" only in onCreate, so the old instance is
                        // cleared and recreated (CLEAR_TOP without SINGLE_TOP).
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("username", username);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    });
        });
    }
}
