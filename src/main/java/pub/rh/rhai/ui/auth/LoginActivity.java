/*
 * Runs the login screen. On creation it either sends an already logged-in user straight to
 * MainActivity, or builds the form, registers a local broadcast receiver for WeChat authorization
 * results and may show a privacy dialog that cannot be cancelled. Password, WeChat and Alipay
 * login each end in a Retrofit login call. On success, that call stores the token, the user and
 * the logged-in flag through SharedPreferencesUtil, then opens MainActivity and finishes. WeChat
 * results arrive later as broadcasts using the ACTION_ constants. Alipay runs a server request and
 * the SDK call on background threads and posts the outcome back to the main looper. onDestroy sets
 * binding to null, and the network and Alipay callbacks check it before touching views.
 */
package pub.rh.rhai.ui.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.databinding.ActivityLoginBinding;
import pub.rh.rhai.model.LoginResponse;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.AuthErrorInterceptor;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.util.NetworkErrorHandler;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state shared by all login paths: the view binding, the Retrofit service, the WeChat
 * API handle and the broadcast receiver registered for the life of the activity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Passed to both WXAPIFactory.createWXAPI and registerApp in onCreate, so the handle and the
     * registration use the same ID.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    
    // 微信授权回调广播Action
    public static final String ACTION_WECHAT_AUTH_SUCCESS = "pub.rh.rhai.WECHAT_AUTH_SUCCESS";
    /**
     * These actions, together with ACTION_WECHAT_AUTH_SUCCESS, are the only ones added to the
     * IntentFilter in registerWechatAuthReceiver. CANCEL and FAIL only show a toast and hide the
     * progress bar; they never start a server call.
     */
    public static final String ACTION_WECHAT_AUTH_CANCEL = "pub.rh.rhai.WECHAT_AUTH_CANCEL";
    public static final String ACTION_WECHAT_AUTH_FAIL = "pub.rh.rhai.WECHAT_AUTH_FAIL";
    
    // 广播Extra键名
    public static final String EXTRA_WECHAT_CODE = "wechat_code";
    /**
     * Read only for FAIL broadcasts; when it is absent the toast falls back to a fixed text
     * instead of showing null.
     */
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    
    // Intent Extra键名
    public static final String EXTRA_FROM_LOGOUT = "from_logout";
    
    // TAG常量
    private static final String TAG = "LoginActivity";
    
    /**
     * Assigned only after the logged-in check passes, so it stays null when onCreate returns
     * early. It is nulled again in onDestroy, which is the signal the asynchronous callbacks test
     * for.
     */
    private ActivityLoginBinding binding;
    /**
     * Taken from the RetrofitClient singleton; like binding, it is never assigned on the
     * early-return path.
     */
    private ApiService apiService;
    /**
     * Created and registered in onCreate; performWechatLogin still guards against null before
     * using it.
     */
    private IWXAPI wxApi;
    /**
     * Kept as a field so onDestroy can unregister the exact instance that was registered. It is
     * null if onCreate returned before registration, hence the null check there.
     */
    private BroadcastReceiver wechatAuthReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置Application Context用于所有网络请求错误处理
        AuthErrorInterceptor.setApplicationContext(this);
        // Both context setters run before the logged-in check, so they happen on every launch,
        // including one that immediately forwards to MainActivity.
        NetworkErrorHandler.setApplicationContext(this);
        
        // 检查是否从登出动作进入，如果是则不检查登录状态
        boolean fromLogout = getIntent() != null && getIntent().getBooleanExtra(EXTRA_FROM_LOGOUT, false);
        
        // 如果不是从登出动作进入，且已登录，直接跳转到主界面
        // 从登出进入时，即使有token也要显示登录界面
        if (!fromLogout && SharedPreferencesUtil.isLoggedIn(this)) {
            // Forward and finish before anything is inflated or registered. On this path no views,
            // API handle or receiver exist, which is why onDestroy null-checks the receiver.
            startMainActivity();
            finish();
            return;
        }
        
        // 如果是从登出进入，清除所有登录信息
        if (fromLogout) {
            // When EXTRA_FROM_LOGOUT is true, the isLoggedIn check above was skipped even if a
            // token remains. Clearing here makes sure the next launch without the flag also stays
            // on this screen.
            SharedPreferencesUtil.clearLoginInfo(this);
        }
        
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        // The binding must be in place before every later step, since the receiver, dialog links
        // and listeners all read views through it.
        setContentView(binding.getRoot());
        
        apiService = RetrofitClient.getInstance().getApiService();
        
        // 初始化微信登录
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // Registration happens once per activity creation, before any button can trigger sendReq.
        wxApi.registerApp(WX_APP_ID);
        
        // 注册微信授权回调广播接收器
        registerWechatAuthReceiver();
        
        // 检查是否有从注册页面传回的用户名
        String usernameFromRegister = getIntent().getStringExtra("username");
        // The "username" extra is optional; when present, it pre-fills the username field, and the
        // password is still typed by the user.
        if (usernameFromRegister != null) {
            binding.etUsername.setText(usernameFromRegister);
        }
        
        // 检查隐私政策是否已同意，如果没有则显示隐私政策弹窗
        if (!SharedPreferencesUtil.isPrivacyPolicyAccepted(this)) {
            // The dialog is shown on top of the form; the rest of onCreate still runs, so the form
            // is fully set up underneath it.
            showPrivacyPolicyDialog();
        }
        
        // 设置用户协议和隐私政策的可点击文本
        setupAgreementText();
        
        // Listeners are attached after setupAgreementText, so the agreement checkbox has already
        // been reset to unchecked when any login button can first be pressed.
        setupClickListeners();
        
        // 设置忘记密码按钮
        binding.textForgotPassword.setOnClickListener(v -> {
            // Opens the reset flow without finishing this activity, so going back returns to the
            // login form.
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            startActivity(intent);
        });
    }
    
    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyPolicyDialog() {
        // Both bracketed titles appear twice in this text. indexOf returns only the first
        // occurrence, so only the first 《用户协议》 and the first 《隐私政策》 become links; the repeats in
        // the last sentence stay plain.
        String privacyPolicyText = "欢迎使用智学助手！\n\n" +
                "为了向您提供更好的服务，我们需要收集和使用您的个人信息。请您仔细阅读《隐私政策》和《用户协议》，了解我们对您个人信息的处理方式。\n\n" +
                "点击\"同意\"即表示您已阅读并同意《隐私政策》和《用户协议》。";
        
        // 创建SpannableString，将"《用户协议》"和"《隐私政策》"设置为可点击
        android.text.SpannableString spannableString = new android.text.SpannableString(privacyPolicyText);
        
        // 设置"《用户协议》"可点击
        final String userAgreementText = "《用户协议》";
        int userAgreementStart = privacyPolicyText.indexOf(userAgreementText);
        // The non-negative check means that editing the text so a title disappears only drops that
        // link, instead of making setSpan throw on a -1 start.
        if (userAgreementStart >= 0) {
            // The end is exclusive: the title is 6 characters, so a match at index 20 spans 20 to
            // 26.
            int userAgreementEnd = userAgreementStart + userAgreementText.length();
            // Tapping opens AgreementActivity with agreement_type user_agreement; the dialog stays
            // open underneath because it cannot be cancelled.
            spannableString.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                    intent.putExtra("agreement_type", "user_agreement");
                    startActivity(intent);
                }
            }, userAgreementStart, userAgreementEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colour and underline cover the same range as the click span, so the visible link
            // matches the tappable area.
            spannableString.setSpan(new android.text.style.ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.purple_500)),
                    userAgreementStart, userAgreementEnd,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new android.text.style.UnderlineSpan(),
                    userAgreementStart, userAgreementEnd,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // 设置"《隐私政策》"可点击
        final String privacyPolicyLink = "《隐私政策》";
        int privacyPolicyStart = privacyPolicyText.indexOf(privacyPolicyLink);
        // Same guarded span setup as above, but the link opens AgreementActivity with
        // agreement_type privacy_policy.
        if (privacyPolicyStart >= 0) {
            int privacyPolicyEnd = privacyPolicyStart + privacyPolicyLink.length();
            spannableString.setSpan(new android.text.style.ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                    intent.putExtra("agreement_type", "privacy_policy");
                    startActivity(intent);
                }
            }, privacyPolicyStart, privacyPolicyEnd, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new android.text.style.ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.purple_500)),
                    privacyPolicyStart, privacyPolicyEnd,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new android.text.style.UnderlineSpan(),
                    privacyPolicyStart, privacyPolicyEnd,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // 创建自定义TextView以支持链接点击
        TextView textView = new TextView(this);
        textView.setText(spannableString);
        // Without LinkMovementMethod, the TextView never dispatches taps to the ClickableSpan
        // objects, so the links would be inert.
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        // Padding values are pixels, while setTextSize with a single float is in scaled pixels.
        textView.setPadding(50, 40, 50, 10);
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私政策");
        builder.setView(textView);
        // Blocks the back key and outside taps, so the only ways out are the two buttons below.
        builder.setCancelable(false); // 不可取消，必须选择同意或拒绝
        
        // 设置"同意"按钮
        builder.setPositiveButton("同意", (dialog, which) -> {
            // Persisting the flag is what stops isPrivacyPolicyAccepted from triggering this
            // dialog on later launches; refusing never sets it.
            SharedPreferencesUtil.setPrivacyPolicyAccepted(this, true);
            dialog.dismiss();
        });
        
        // 设置"拒绝"按钮
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            dialog.dismiss();
            // 拒绝后退出应用
            moveTaskToBack(true);
            // Sends the task to the background and then finishes every activity in this task's
            // affinity. The accepted flag stays unset, so the dialog reappears on the next launch.
            finishAffinity();
        });
        
        // 显示对话框
        builder.show();
    }
    
    /**
     * 注册微信授权回调广播接收器
     */
    private void registerWechatAuthReceiver() {
        // Bridges WeChat authorization results back into this screen. Only a success broadcast
        // carrying a non-empty code leads to a server call; a missing or empty code produces no
        // request.
        wechatAuthReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_WECHAT_AUTH_SUCCESS.equals(action)) {
                    String code = intent.getStringExtra(EXTRA_WECHAT_CODE);
                    if (code != null && !code.isEmpty()) {
                        Log.d(TAG, "收到微信授权成功");
                        // The authorization code is the only value supplied; the two remaining
                        // constructor arguments are passed as null.
                        ApiService.WechatLoginRequest request = new ApiService.WechatLoginRequest(code, null, null);
                        // The label is used only to build toast texts inside doThirdPartyLogin.
                        doThirdPartyLogin(apiService.wechatLogin(request), "微信");
                    }
                } else if (ACTION_WECHAT_AUTH_CANCEL.equals(action)) {
                    Toast.makeText(LoginActivity.this, "已取消微信授权", Toast.LENGTH_SHORT).show();
                    // Hides the progress bar that performWechatLogin showed after sendReq
                    // succeeded.
                    binding.progressBar.setVisibility(android.view.View.GONE);
                } else if (ACTION_WECHAT_AUTH_FAIL.equals(action)) {
                    String errorMsg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    Toast.makeText(LoginActivity.this, "微信授权失败: " + (errorMsg != null ? errorMsg : "未知错误"), 
                            Toast.LENGTH_SHORT).show();
                    binding.progressBar.setVisibility(android.view.View.GONE);
                }
            }
        };
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WECHAT_AUTH_SUCCESS);
        filter.addAction(ACTION_WECHAT_AUTH_CANCEL);
        filter.addAction(ACTION_WECHAT_AUTH_FAIL);
        // Registered through LocalBroadcastManager, so only broadcasts sent through that same
        // in-process manager reach it. The registration lasts until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatAuthReceiver, filter);
    }
    
    /**
     * 设置用户协议和隐私政策的可点击文本
     */
    private void setupAgreementText() {
        // The literal must keep both titles, because the indexOf results below are used without a
        // guard and a -1 start would make setSpan throw. Here "我已阅读并同意" is 7 characters, so 《用户协议》
        // covers 7 to 13 and 《隐私政策》 covers 14 to 20.
        String text = "我已阅读并同意《用户协议》和《隐私政策》";
        SpannableString spannableString = new SpannableString(text);
        
        // 设置"《用户协议》"可点击
        int userAgreementStart = text.indexOf("《用户协议》");
        int userAgreementEnd = userAgreementStart + "《用户协议》".length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                intent.putExtra("agreement_type", "user_agreement");
                startActivity(intent);
            }
        }, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike the dialog, only a colour span is added here next to each click span.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.purple_500)),
                userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置"《隐私政策》"可点击
        int privacyPolicyStart = text.indexOf("《隐私政策》");
        int privacyPolicyEnd = privacyPolicyStart + "《隐私政策》".length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, AgreementActivity.class);
                intent.putExtra("agreement_type", "privacy_policy");
                startActivity(intent);
            }
        }, privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.purple_500)),
                privacyPolicyStart, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        binding.textAgreement.setText(spannableString);
        // Needed so that taps on the two titles reach their ClickableSpan handlers.
        binding.textAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Starts unchecked on every creation. Password, WeChat and Alipay login each refuse to
        // proceed until the user ticks it; the SMS button does not check it.
        binding.checkboxAgreement.setChecked(false);
    }

    private void setupClickListeners() {
        // Only the password path goes through performLogin; the register and SMS buttons just open
        // other activities without finishing this one.
        binding.btnLogin.setOnClickListener(v -> performLogin());
        
        binding.btnRegister.setOnClickListener(v -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        });

        // 微信登录
        binding.btnLoginWechat.setOnClickListener(v -> performWechatLogin());
        
        // 支付宝登录
        binding.btnLoginAlipay.setOnClickListener(v -> performAlipayLogin());
        
        // 验证码登录
        binding.btnLoginSms.setOnClickListener(v -> {
            Intent intent = new Intent(this, SmsLoginActivity.class);
            startActivity(intent);
        });
    }

    private void performLogin() {
        // Both fields are trimmed before validation, so surrounding spaces are dropped from the
        // password too. For example, " 12345 " becomes "12345" and fails the 6-character check.
        String username = binding.etUsername.getText().toString().trim();
        String password = binding.etPassword.getText().toString().trim();

        // 验证输入
        if (TextUtils.isEmpty(username)) {
            binding.etUsername.setError("请输入用户名/手机号/邮箱");
            binding.etUsername.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            binding.etPassword.setError("请输入密码");
            binding.etPassword.requestFocus();
            return;
        }

        if (password.length() < 6) {
            binding.etPassword.setError("密码至少6位");
            binding.etPassword.requestFocus();
            return;
        }

        // 校验《用户协议》《隐私政策》是否已阅读并同意
        if (!binding.checkboxAgreement.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示加载动画，禁用登录按钮
        binding.btnLogin.setEnabled(false);
        binding.progressBar.setVisibility(android.view.View.VISIBLE);

        // 构建登录请求
        ApiService.LoginRequest request = new ApiService.LoginRequest(username, password);

        // 发起网络请求
        apiService.login(request).enqueue(new Callback<ApiResponse<LoginResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<LoginResponse>> call, 
                                 @NonNull Response<ApiResponse<LoginResponse>> response) {
                // A null binding means onDestroy already ran, so the response is dropped without
                // touching views or saving anything.
                if (binding == null) return;
                // 隐藏加载动画，启用登录按钮
                binding.btnLogin.setEnabled(true);
                binding.progressBar.setVisibility(android.view.View.GONE);

                // This default doubles as a marker: the errorBody branch below compares against
                // this exact text to see whether the body already supplied a message.
                String errorMessage = "登录失败，请检查网络连接";
                
                // 首先尝试从响应体中读取错误信息（优先读取）
                if (response.body() != null) {
                    ApiResponse<LoginResponse> apiResponse = response.body();
                    // Success needs both the isSuccess flag and non-null data. Token, user and
                    // logged-in flag are written before MainActivity starts, so its checks already
                    // see the new session.
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // 登录成功，保存 Token 和用户信息
                        LoginResponse loginData = apiResponse.getData();
                        SharedPreferencesUtil.saveToken(LoginActivity.this, loginData.getToken());
                        SharedPreferencesUtil.saveUser(LoginActivity.this, loginData.getUser());
                        SharedPreferencesUtil.setLoggedIn(LoginActivity.this, true);

                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        
                        // 跳转到主界面
                        startMainActivity();
                        finish();
                        return;
                    } else {
                        // 尝试获取响应体中的错误提示信息（优先使用）
                        if (apiResponse.getMessage() != null && !apiResponse.getMessage().trim().isEmpty()) {
                            errorMessage = apiResponse.getMessage();
                        }
                    }
                }
                
                // 如果响应体中有错误提示信息，直接使用；否则尝试读取errorBody作为备选
                if (errorMessage.equals("登录失败，请检查网络连接") || response.body() == null) {
                    // 只有当响应体读取失败或错误信息是默认消息时，才尝试读取errorBody
                    if (response.errorBody() != null) {
                        try {
                            // The error body stream can be read only once, so it is read a single
                            // time into a string before parsing.
                            String errorBody = response.errorBody().string();
                            // 尝试解析错误响应体中的提示信息
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // can build ApiResponse<LoginResponse> rather than a raw map.
                            Type responseType = new TypeToken<ApiResponse<LoginResponse>>(){}.getType();
                            ApiResponse<LoginResponse> errorResponse = gson.fromJson(errorBody, responseType);
                            
                            if (errorResponse != null && errorResponse.getMessage() != null && !errorResponse.getMessage().trim().isEmpty()) {
                                errorMessage = errorResponse.getMessage();
                            }
                        } catch (Exception e) {
                            // 解析失败时，不使用errorBody，只使用默认错误信息
                            Log.e("LoginActivity", "解析错误响应失败: " + e.getMessage());
                        }
                    }
                }
                
                // 显示提示信息
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<LoginResponse>> call, @NonNull Throwable t) {
                // Reached only for transport-level failures such as no connection, not for HTTP
                // error codes. The toast shows the throwable's message.
                if (binding == null) return;
                // 隐藏加载动画，启用登录按钮
                binding.btnLogin.setEnabled(true);
                binding.progressBar.setVisibility(android.view.View.GONE);

                Toast.makeText(LoginActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 第三方登录（微信/支付宝）
     * 
     * @param call 登录请求Call对象
     * @param loginType 登录类型名称（如"微信"、"支付宝"）
     */
    private void doThirdPartyLogin(Call<ApiResponse<LoginResponse>> call, String loginType) {
        // Shared by WeChat and Alipay. Unlike performLogin, it does not disable any button, treats
        // any non-2xx status as a generic failure without reading errorBody, and uses the label to
        // build its toast texts.
        binding.progressBar.setVisibility(android.view.View.VISIBLE);
        call.enqueue(new Callback<ApiResponse<LoginResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<LoginResponse>> call, 
                                  @NonNull Response<ApiResponse<LoginResponse>> response) {
                // Same destroyed-activity guard as in performLogin; nothing is saved after
                // onDestroy.
                if (binding == null) return;
                binding.progressBar.setVisibility(android.view.View.GONE);
                
                // Both the HTTP status and the body's own isSuccess flag, plus non-null data, must
                // hold before the session is stored.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<LoginResponse> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        LoginResponse loginResponse = apiResponse.getData();
                        
                        SharedPreferencesUtil.saveToken(LoginActivity.this, loginResponse.getToken());
                        SharedPreferencesUtil.saveUser(LoginActivity.this, loginResponse.getUser());
                        SharedPreferencesUtil.setLoggedIn(LoginActivity.this, true);

                        Toast.makeText(LoginActivity.this, loginType + "登录成功", Toast.LENGTH_SHORT).show();
                        startMainActivity();
                        finish();
                    } else {
                        // A null server message falls back to the label plus a failure text, for
                        // example "支付宝登录失败".
                        String msg = apiResponse.getMessage() != null ? apiResponse.getMessage() : loginType + "登录失败";
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, loginType + "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(@NonNull Call<ApiResponse<LoginResponse>> call, @NonNull Throwable t) {
                if (binding == null) return;
                binding.progressBar.setVisibility(android.view.View.GONE);
                Toast.makeText(LoginActivity.this, "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Only starts MainActivity; every caller finishes this activity itself, so the login screen
     * does not stay on the back stack.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    
    /**
     * 微信登录
     */
    private void performWechatLogin() {
        // The agreement checkbox gates this path before any WeChat API use.
        if (!binding.checkboxAgreement.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (wxApi == null) {
            Log.e(TAG, "微信API未初始化");
            Toast.makeText(this, "微信未初始化", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查微信是否已安装：使用SDK方法和PackageManager双重检测
        boolean isWXAppInstalledViaSDK = wxApi.isWXAppInstalled();
        boolean isWXAppInstalledViaPM = isWechatInstalled();
        Log.d(TAG, "微信安装检测 - SDK方法: " + isWXAppInstalledViaSDK + ", PackageManager方法: " + isWXAppInstalledViaPM);
        
        // 如果两种方法都返回false，仍尝试直接调起（检测可能不准确）
        // 如果SDK方法返回false但PackageManager检测到已安装，也继续尝试调起
        if (!isWXAppInstalledViaSDK && !isWXAppInstalledViaPM) {
            Log.w(TAG, "所有检测方法都返回false，但尝试直接调起微信授权（检测可能不准确）");
            // 继续执行，尝试调起，如果失败会Toast提示用户
        } else if (!isWXAppInstalledViaSDK && isWXAppInstalledViaPM) {
            Log.w(TAG, "警告: SDK检测方法返回false，但PackageManager检测到微信已安装，继续尝试调起微信授权");
            // 继续执行，尝试调起，如果失败会Toast提示用户
        }

        SendAuth.Req req = new SendAuth.Req();
        // The scope requests user-info authorization, and the state is a constant sent along with
        // the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        Log.d(TAG, "准备发送微信授权请求，scope: " + req.scope + ", state: " + req.state);

        // A true result only means the request was handed to WeChat. The real outcome arrives
        // later through the broadcast receiver.
        boolean result = wxApi.sendReq(req);
        if (!result) {
            Log.e(TAG, "调起微信授权失败，sendReq返回false");
            // "Please install" is shown only when both checks said not installed; any other
            // failure gets the longer hint about updating.
            if (!isWXAppInstalledViaSDK && !isWXAppInstalledViaPM) {
                Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "调起微信授权失败，请检查微信是否已安装并更新到最新版本", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d(TAG, "微信授权请求已发送，等待用户操作...");
            // The progress bar stays visible until a cancel or fail broadcast hides it, or
            // doThirdPartyLogin hides it when its call completes.
            binding.progressBar.setVisibility(android.view.View.VISIBLE);
        }
    }
    
    /**
     * 使用 PackageManager 直接检测微信是否安装
     * @return 如果安装了微信返回 true，否则返回 false
     */
    private boolean isWechatInstalled() {
        // Returns true only if getPackageInfo finds the package. NameNotFoundException and any
        // other exception both return false, with different log levels.
        try {
            android.content.pm.PackageManager pm = getPackageManager();
            // 尝试获取微信的包信息
            pm.getPackageInfo("com.tencent.mm", android.content.pm.PackageManager.GET_ACTIVITIES);
            Log.d(TAG, "PackageManager检测到微信已安装（com.tencent.mm）");
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.d(TAG, "PackageManager未找到微信包（com.tencent.mm）");
            return false;
        } catch (Exception e) {
            Log.e(TAG, "检测微信安装状态时发生异常", e);
            return false;
        }
    }
    
    /**
     * 支付宝登录
     */
    private void performAlipayLogin() {
        // Same agreement gate as the other login paths.
        if (!binding.checkboxAgreement.isChecked()) {
            Toast.makeText(this, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.d(TAG, "开始执行支付宝授权登录...");
        
        // 检查支付宝是否安装
        boolean alipayInstalled = isAlipayInstalled();
        Log.d(TAG, "支付宝客户端安装状态: " + alipayInstalled);
        // Unlike the WeChat path, a negative install check here stops the flow before any network
        // request.
        if (!alipayInstalled) {
            Log.e(TAG, "支付宝客户端未安装");
            Toast.makeText(this, "请先安装支付宝客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 显示加载动画
        binding.progressBar.setVisibility(android.view.View.VISIBLE);
        
        // 从服务端获取 authInfo
        // 在后台线程中执行网络请求
        new Thread(() -> {
            try {
                // 请求服务端生成授权信息
                String targetId = String.valueOf(System.currentTimeMillis());
                String appName = "智学助手";
                
                // 创建Map传递参数
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("targetId", targetId);
                requestMap.put("appName", appName);
                
                Log.d(TAG, "请求服务端生成授权信息，targetId: " + targetId + ", appName: " + appName);
                
                // 使用execute()在当前线程中同步执行，因为我们已经在后台线程中
                Response<ApiResponse<String>> response = apiService.getAlipayAuthInfo(requestMap).execute();
                
                // Proceeds only when the HTTP call succeeded and the body reports isSuccess. The
                // body's data is then used as the authInfo string for the SDK.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    ApiResponse<String> apiResponse = response.body();
                    final String finalAuthInfo = apiResponse.getData();
                    Log.d(TAG, "从服务端获取的授权信息: " + finalAuthInfo);
                    
                    // 在新线程中执行支付宝授权（避免阻塞主线程）
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                        try {
                            Log.d(TAG, "开始调用支付宝授权 SDK（子线程）...");
                            
                            // 创建 AuthTask 实例
                            AuthTask authTask = new AuthTask(LoginActivity.this);
                            Log.d(TAG, "AuthTask 创建成功，准备调用 authV2...");
                            
                            // 调用支付宝授权
                            Map<String, String> result = authTask.authV2(finalAuthInfo, true);
                            
                            Log.d(TAG, "支付宝授权 SDK 调用完成，开始处理结果...");
                            
                            // 记录返回结果（result 字段含授权码，不输出其值）
                            if (result != null) {
                                Log.d(TAG, "支付宝授权结果字段: " + result.keySet());
                                for (Map.Entry<String, String> entry : result.entrySet()) {
                                    String value = "result".equals(entry.getKey()) ? "***" : entry.getValue();
                                    Log.d(TAG, "  " + entry.getKey() + " = " + value);
                                }
                            } else {
                                Log.e(TAG, "支付宝授权结果为空（result == null）");
                            }
                            
                            // 在主线程处理授权结果
                            new Handler(Looper.getMainLooper()).post(() -> handleAlipayAuthResult(result));
                        } catch (Exception e) {
                            Log.e(TAG, "支付宝授权异常（子线程）", e);
                            Log.e(TAG, "异常类型: " + e.getClass().getName());
                            Log.e(TAG, "异常消息: " + e.getMessage());
                            e.printStackTrace();
                            
                            // 记录完整的异常堆栈
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            Log.e(TAG, "完整堆栈跟踪:\n" + sw.toString());
                            
                            // On an SDK exception, the toast and progress-bar reset run on the
                            // main thread. The binding check covers an activity destroyed while
                            // Alipay was open.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(LoginActivity.this, "支付宝授权异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                if (binding != null) binding.progressBar.setVisibility(android.view.View.GONE);
                            });
                        }
                    }
                    };
                    
                    // 启动新线程执行支付宝授权
                    new Thread(runnable).start();
                } else {
                    // For non-2xx responses, body() is null, so the default text is shown; a
                    // server message replaces it only when the body exists and carries one.
                    String errorMessage = "获取授权信息失败";
                    if (response.body() != null && response.body().getMessage() != null) {
                        errorMessage = response.body().getMessage();
                    }
                    Log.e(TAG, errorMessage);
                    final String finalErrorMessage = errorMessage;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(LoginActivity.this, finalErrorMessage, Toast.LENGTH_SHORT).show();
                        if (binding != null) binding.progressBar.setVisibility(android.view.View.GONE);
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "获取授权信息异常", e);
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(LoginActivity.this, "获取授权信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (binding != null) binding.progressBar.setVisibility(android.view.View.GONE);
                });
            }
        }).start();
    }
    
    /**
     * 检查支付宝是否安装
     */
    private boolean isAlipayInstalled() {
        try {
            // Only NameNotFoundException is caught here; flag 0 asks for basic package info, which
            // is enough to prove the app exists.
            getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 处理支付宝授权结果
     */
    private void handleAlipayAuthResult(Map<String, String> result) {
        // Always called on the main thread through the Handler. A destroyed activity is ignored,
        // so no server login starts after onDestroy.
        if (binding == null) return;
        binding.progressBar.setVisibility(android.view.View.GONE);
        
        if (result == null) {
            Log.e(TAG, "支付宝授权结果为空");
            Toast.makeText(this, "支付宝授权结果为空", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Each key is read independently; a missing key yields null, which the string comparisons
        // below treat as an unknown status.
        String resultStatus = result.get("resultStatus");
        String memo = result.get("memo");
        String resultStr = result.get("result");
        
        Log.d(TAG, "支付宝授权结果 - resultStatus: " + resultStatus + ", memo: " + memo);
        if (resultStr != null) {
            Log.d(TAG, "支付宝授权结果 - result 长度: " + resultStr.length());
        }
        
        // 9000 is the only status that goes on to the server login; 6001 and 4000 get their own
        // toasts, and every other value falls to the last branch.
        if ("9000".equals(resultStatus)) {
            // 成功，获取授权码
            String authCode = null;
            
            // result is split on "&", and the first part starting with "auth_code=" supplies the
            // code. For example, "a=1&auth_code=X%2BY" yields "X%2BY", which is decoded to "X+Y".
            if (resultStr != null && resultStr.contains("auth_code=")) {
                // 如果是 key=value 格式，手动解析
                String[] parts = resultStr.split("&");
                for (String part : parts) {
                    if (part.startsWith("auth_code=")) {
                        authCode = part.substring("auth_code=".length());
                        // 如果authCode是URL编码的，需要解码
                        if (authCode.contains("%")) {
                            try {
                                authCode = URLDecoder.decode(authCode, "UTF-8");
                            } catch (Exception e) {
                                Log.e(TAG, "解码 authCode 失败", e);
                            }
                        }
                        break;
                    }
                }
            } else {
                Log.e(TAG, "授权结果格式错误，resultStr: " + resultStr);
                Toast.makeText(this, "授权结果格式错误: " + (resultStr == null ? "null" : resultStr),
                        Toast.LENGTH_LONG).show();
                return;
            }
            
            // Also catches "auth_code=" with an empty value, and the case where "auth_code="
            // occurs only inside another part (for example "xauth_code=1"), so no part starts with
            // it and authCode stays null.
            if (authCode == null || authCode.isEmpty()) {
                Log.e(TAG, "获取授权码失败，resultStr: " + resultStr);
                Toast.makeText(this, "获取授权码失败", Toast.LENGTH_SHORT).show();
                return;
            }
            
            Log.d(TAG, "支付宝授权成功");
            ApiService.AlipayLoginRequest request = new ApiService.AlipayLoginRequest(authCode);
            // From here the flow is the same as WeChat: doThirdPartyLogin shows the progress bar
            // again and stores the session on success.
            doThirdPartyLogin(apiService.alipayLogin(request), "支付宝");
        } else if ("6001".equals(resultStatus)) {
            Log.d(TAG, "用户取消支付宝授权");
            Toast.makeText(this, "已取消支付宝授权", Toast.LENGTH_SHORT).show();
        } else if ("4000".equals(resultStatus)) {
            Log.e(TAG, "支付宝授权失败，memo: " + memo);
            Toast.makeText(this, "支付宝授权失败: " + (memo != null ? memo : "未知错误"), Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "支付宝授权失败 - resultStatus: " + resultStatus + ", memo: " + memo);
            
            // memo is preferred; when it is null, the status code itself is shown, for example
            // "错误代码: null" if resultStatus was missing.
            String errorMessage = memo != null ? memo : ("错误代码: " + resultStatus);
            
            // 如果是"系统正忙"错误，提供更详细的提示
            if (memo != null && (memo.contains("系统正忙") || memo.contains("请稍后再试"))) {
                errorMessage = "系统正忙，请稍后再试\n\n" +
                        "请检查以下项目：\n" +
                        "1. 支付宝开放平台 > 应用管理 > 应用状态是否为\"已上线\"\n" +
                        "2. 支付宝开放平台 > 应用管理 > 功能信息 > APP支付宝登录是否已签约\n" +
                        "3. 网络连接是否稳定\n" +
                        "4. 支付宝SDK是否为最新版本（targetSdkVersion >= 30时需要）\n" +
                        "\n请检查支付宝开放平台配置或稍后重试";
            }
            
            Toast.makeText(this, "支付宝授权失败: " + errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if it was created, since the early-return path in
        // onCreate never registers it.
        super.onDestroy();
        
        // 注销广播接收器
        if (wechatAuthReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatAuthReceiver);
        }
        
        // Nulling binding is what the pending Retrofit callbacks and posted Alipay runnables
        // check, so they skip view updates after the activity is gone.
        binding = null;
    }
}
