package pub.rh.rhai.ui.auth;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.function.Consumer;

import pub.rh.rhai.R;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pieces shared by the register, SMS login and forgot-password screens: toolbar, agreement line,
 * the field checks, SMS code with its resend countdown, and one request with button/progress
 * handling.
 */
final class AuthForms {

    private AuthForms() {
    }

    /** Installs R.id.toolbar as the action bar; its up arrow closes the page. */
    static void setupToolbar(AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    /** The same line as on LoginActivity, with both titles opening AgreementActivity. */
    static void setupAgreementText(TextView textView) {
        String text = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString spannable = new SpannableString(text);
        String[][] links = {{"《用户协议》", AgreementActivity.TYPE_USER_AGREEMENT},
                {"《隐私政策》", AgreementActivity.TYPE_PRIVACY_POLICY}};
        for (String[] link : links) {
            int start = text.indexOf(link[0]);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    widget.getContext().startActivity(new Intent(widget.getContext(), AgreementActivity.class)
                            .putExtra(AgreementActivity.EXTRA_TYPE, link[1]));
                }
            }, start, start + link[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The trimmed phone number, or null (with the field's error set) unless it has 11 digits. */
    static String phoneOf(EditText etPhone) {
        String phone = etPhone.getText().toString().trim();
        if (!phone.matches("\\d{11}")) {
            etPhone.setError("请输入11位手机号");
            etPhone.requestFocus();
            return null;
        }
        return phone;
    }

    /**
     * The trimmed new password, or null (with the error set on the field that fails) unless it has
     * at least 6 characters and etConfirm holds the same.
     */
    static String newPasswordOf(EditText etPassword, EditText etConfirm) {
        String password = etPassword.getText().toString().trim();
        if (password.length() < 6) {
            etPassword.setError("密码至少6位");
            etPassword.requestFocus();
            return null;
        }
        if (!password.equals(etConfirm.getText().toString().trim())) {
            etConfirm.setError("两次输入的密码不一致");
            etConfirm.requestFocus();
            return null;
        }
        return password;
    }

    /** The trimmed SMS code, or null (with the field's error set) when it is empty. */
    static String codeOf(EditText etCode) {
        String code = etCode.getText().toString().trim();
        if (code.isEmpty()) {
            etCode.setError("请输入验证码");
            etCode.requestFocus();
            return null;
        }
        return code;
    }

    /** Whether the agreement box is ticked; if not, a toast asks the user to agree first. */
    static boolean agreed(AppCompatActivity activity, CheckBox checkbox) {
        if (!checkbox.isChecked()) {
            Toast.makeText(activity, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Sends a code for scene to the phone typed in etPhone, then counts the button down 60 s. */
    static void sendCode(AppCompatActivity activity, EditText etPhone, Button button, View progress,
                         String scene) {
        String phone = phoneOf(etPhone);
        if (phone == null) {
            return;
        }
        request(activity, RetrofitClient.getInstance().getApiService()
                .sendSmsCode(new ApiService.SmsSendCodeRequest(phone, scene)), button, progress,
                "验证码发送失败", data -> {
                    Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    button.setEnabled(false);
                    new CountDownTimer(60_000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            button.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
                        }

                        @Override
                        public void onFinish() {
                            button.setText("获取验证码");
                            button.setEnabled(true);
                        }
                    }.start();
                });
    }

    /**
     * Runs call with button disabled and progress shown. A reply with code 200 goes to onSuccess;
     * any other reply toasts the server's message (or failText), a network failure its cause.
     */
    static <T> void request(AppCompatActivity activity, Call<ApiResponse<T>> call, View button,
                            View progress, String failText, Consumer<T> onSuccess) {
        button.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<T>> call,
                                   @NonNull Response<ApiResponse<T>> response) {
                button.setEnabled(true);
                progress.setVisibility(View.GONE);
                ApiResponse<T> body = response.body();
                if (body != null && body.isSuccess()) {
                    onSuccess.accept(body.getData());
                } else {
                    String msg = body != null && body.getMessage() != null ? body.getMessage() : failText;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<T>> call, @NonNull Throwable t) {
                button.setEnabled(true);
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
