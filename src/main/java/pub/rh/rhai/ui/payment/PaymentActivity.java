/*
 * Runs a checkout screen that reads product and personalization extras from the launching intent,
 * fetches the product by type from the server when the user is logged in, and fills in the price,
 * plan summary and agreement text. Tapping confirm creates an order on the server. The payment
 * parameters it returns then go to the WeChat or Alipay SDK, chosen by the method the server
 * echoes back. Alipay reports its result on a worker thread, while WeChat outcomes arrive as local
 * broadcasts. Success counts only after a server order-status query returns PAID, after which the
 * user is sent to the main screen's dashboard. Throughout, the progress bar and confirm button are
 * switched together as one busy state.
 */
package pub.rh.rhai.ui.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import pub.rh.rhai.MainActivity;
import pub.rh.rhai.R;
import pub.rh.rhai.databinding.ActivityPaymentBinding;
import pub.rh.rhai.model.Order;
import pub.rh.rhai.model.Product;
import pub.rh.rhai.network.ApiResponse;
import pub.rh.rhai.network.ApiService;
import pub.rh.rhai.network.RetrofitClient;
import pub.rh.rhai.ui.auth.AgreementActivity;
import pub.rh.rhai.util.ConversionPaymentHelper;
import pub.rh.rhai.util.FunnelTracker;
import pub.rh.rhai.util.NetworkErrorHandler;
import pub.rh.rhai.util.SharedPreferencesUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支付页面Activity
 */
public class PaymentActivity extends AppCompatActivity {
    /**
     * Shared log tag for every Log call in this class.
     */
    private static final String TAG = "PaymentActivity";
    
    // 广播Action定义
    public static final String ACTION_PAYMENT_SUCCESS = "pub.rh.rhai.PAYMENT_SUCCESS";
    /**
     * These action strings are public so any component in the app can post them through
     * LocalBroadcastManager; PaymentResultReceiver matches them by exact string equality.
     */
    public static final String ACTION_PAYMENT_CANCEL = "pub.rh.rhai.PAYMENT_CANCEL";
    public static final String ACTION_PAYMENT_FAIL = "pub.rh.rhai.PAYMENT_FAIL";
    
    private ActivityPaymentBinding binding;
    /**
     * Set only when order creation succeeds; both status-check methods read its order number, so
     * polling depends on it being set first.
     */
    private Order currentOrder;
    /**
     * Stays null until the product request returns data; bindPriceAndProof falls back to default
     * text while it is null.
     */
    private Product currentProduct;
    /**
     * Used for both the product lookup and the create-order request, so the shown product and the
     * ordered product come from the same value.
     */
    private String productType;
    private String productName;
    /**
     * Kept in sync by the radio listener and sent only in the create-order request; the SDK
     * actually launched is chosen from the method in the server's order.
     */
    private String selectedPaymentMethod = "ALIPAY"; // 默认支付宝
    /**
     * Created and registered once in onCreate; performWeChatPayment checks it for null before use.
     */
    private IWXAPI wxApi;
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID"; // 微信AppId
    /**
     * Held in a field so onDestroy can unregister the same instance that was registered.
     */
    private PaymentResultReceiver paymentResultReceiver;

    /**
     * Binding must be inflated and set as content before any setup method touches views, since all
     * of them write through binding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 获取传递的参数
        Intent intent = getIntent();
        productType = intent.getStringExtra("productType");
        productName = intent.getStringExtra("productName");
        // Missing extras fall back to the full plan type and its display name, so later requests
        // never send a null product type.
        if (productType == null) {
            productType = "FULL_PLAN";
        }
        if (productName == null) {
            productName = "智能备考完整计划";
        }

        // Order matters: applyPersonalizedCopy sets the button text first, and loadProductInfo
        // later attaches the click listener either immediately when logged out or when the product
        // request finishes.
        setupToolbar();
        applyPersonalizedCopy();
        loadProductInfo();
        setupPaymentAgreementText();
        initWeChatPay();
        registerPaymentReceiver();

        // The "from" extra may be absent, in which case a null value is put into the map.
        Map<String, Object> funnelParams = new HashMap<>();
        funnelParams.put("from", getIntent().getStringExtra(EXTRA_FROM));
        FunnelTracker.track(this, "PAYMENT_PAGE_VIEW", funnelParams);
    }

    /**
     * Joins whichever personalization extras are present into one summary line; e.g. no exam date,
     * score 72, 3 hours and modules "X" gives "竞争力 72 分  ·  每天 3 小时" then a new line with "先补：X".
     */
    private void applyPersonalizedCopy() {
        String examDate = getIntent().getStringExtra(EXTRA_EXAM_DATE);
        // -1 marks a missing int extra, so a score of 0 is still shown while a missing one is
        // skipped.
        int score = getIntent().getIntExtra(EXTRA_SCORE, -1);
        int dailyHours = getIntent().getIntExtra(EXTRA_DAILY_HOURS, -1);
        String topWeakModules = getIntent().getStringExtra(EXTRA_WEAK_MODULES);

        String examDateShort = ConversionPaymentHelper.formatExamDateShort(examDate);

        StringBuilder planLine = new StringBuilder();
        if (!TextUtils.isEmpty(examDateShort)) {
            planLine.append("考期：").append(examDateShort);
        }
        // Each later part adds the " · " separator only when something is already in the builder,
        // so the line never starts with a separator.
        if (score >= 0) {
            if (planLine.length() > 0) {
                planLine.append("  ·  ");
            }
            planLine.append("竞争力 ").append(score).append(" 分");
        }
        // Unlike score, a dailyHours of 0 is treated as absent because the check is strictly
        // greater than zero.
        if (dailyHours > 0) {
            if (planLine.length() > 0) {
                planLine.append("  ·  ");
            }
            planLine.append("每天 ").append(dailyHours).append(" 小时");
        }
        // Weak modules go on their own line instead of after a separator.
        if (!TextUtils.isEmpty(topWeakModules)) {
            if (planLine.length() > 0) {
                planLine.append("\n");
            }
            planLine.append("先补：").append(topWeakModules);
        }

        // When no part was added, the view keeps whatever visibility the layout gives it.
        if (planLine.length() > 0) {
            binding.textCustomPlan.setVisibility(View.VISIBLE);
            binding.textCustomPlan.setText(planLine.toString());
        }

        // Always replaces the confirm button text, whether or not a summary line was built.
        binding.btnConfirmPayment.setText("立即开通，今天就开始");
    }

    /**
     * Formats prices to two decimals, e.g. a price of 199 shows as "¥199.00"; with no product or
     * no price it shows the fixed default.
     */
    private void bindPriceAndProof() {
        if (currentProduct != null && currentProduct.getPrice() != null) {
            binding.textProductPrice.setText(
                    String.format("¥%.2f", currentProduct.getPrice().doubleValue()));
        } else {
            binding.textProductPrice.setText("¥299.00");
        }

        // The struck-through original price appears only when it is strictly greater than the
        // current price, e.g. 399 against 199; equal or lower values leave the view untouched.
        if (currentProduct != null
                && currentProduct.getOriginalPrice() != null
                && currentProduct.getPrice() != null
                && currentProduct.getOriginalPrice().compareTo(currentProduct.getPrice()) > 0) {
            binding.textOriginalPrice.setVisibility(View.VISIBLE);
            binding.textOriginalPrice.setText(
                    String.format("¥%.2f", currentProduct.getOriginalPrice().doubleValue()));
            binding.textOriginalPrice.setPaintFlags(
                    binding.textOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The social-proof line is shown only for a positive plan count; a null or zero count
        // leaves the view as the layout set it.
        if (currentProduct != null
                && currentProduct.getFullPlanCount() != null
                && currentProduct.getFullPlanCount() > 0) {
            binding.textSocialProof.setVisibility(View.VISIBLE);
            binding.textSocialProof.setText(
                    "已有 20" + currentProduct.getFullPlanCount() + " 份完整计划在推进");
        }
    }
    
    /**
     * 初始化微信SDK
     */
    private void initWeChatPay() {
        // The same app id is used to create and register the handle, and registration happens
        // before any payment request is sent.
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
    }
    
    /**
     * 注册支付结果广播接收器
     */
    private void registerPaymentReceiver() {
        // Listens for all three payment actions on the local broadcast manager; the matching
        // unregister is in onDestroy.
        paymentResultReceiver = new PaymentResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAYMENT_SUCCESS);
        filter.addAction(ACTION_PAYMENT_CANCEL);
        filter.addAction(ACTION_PAYMENT_FAIL);
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentResultReceiver, filter);
    }
    
    /**
     * 设置Toolbar
     */
    private void setupToolbar() {
        // The navigation arrow just finishes this activity without touching any pending order.
        binding.toolbar.setTitle("支付订单");
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * 加载产品信息
     */
    private void loadProductInfo() {
        // 检查登录状态
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            // Logged-out users get the default UI straight away with no network request.
            setupUIWithDefaults();
            return;
        }

        String token = SharedPreferencesUtil.getToken(this);
        // Adds the scheme prefix only when missing, e.g. "abc" becomes "Bearer abc", while an
        // already prefixed or null token is passed through unchanged.
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // The call is asynchronous; Retrofit on Android delivers these callbacks on the main
        // thread, which the view updates inside them rely on.
        Call<ApiResponse<Product>> call = apiService.getProductByType(token, productType);
        
        call.enqueue(new Callback<ApiResponse<Product>>() {
            @Override
            public void onResponse(Call<ApiResponse<Product>> call, Response<ApiResponse<Product>> response) {
                // Every non-success outcome, whether an HTTP error, a success flag of false, null
                // data or a network failure, falls back to the default UI, so the confirm button
                // ends up with a click listener in every case.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Product> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        currentProduct = apiResponse.getData();
                        setupUI();
                    } else {
                        setupUIWithDefaults();
                    }
                } else {
                    setupUIWithDefaults();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Product>> call, Throwable t) {
                setupUIWithDefaults();
            }
        });
    }
    
    /**
     * 设置UI（使用产品数据）
     */
    private void setupUI() {
        if (currentProduct != null) {
            binding.textProductName.setText(currentProduct.getProductName());
            // bindPriceAndProof runs after the name is set and fills the price, original price and
            // social proof from the fetched product.
            bindPriceAndProof();

            // 支付方式选择
            binding.radioGroupPayment.setOnCheckedChangeListener((group, checkedId) -> {
                // Any checked id other than the two radio buttons leaves the selected method
                // unchanged.
                if (checkedId == binding.radioWechat.getId()) {
                    selectedPaymentMethod = "WECHAT";
                } else if (checkedId == binding.radioAlipay.getId()) {
                    selectedPaymentMethod = "ALIPAY";
                }
            });
            // 默认选择支付宝
            binding.radioAlipay.setChecked(true);
            
            // 确认支付按钮
            binding.btnConfirmPayment.setOnClickListener(v -> {
                // createOrderAndPay disables the button for the duration of the request, which
                // blocks a second tap from creating a duplicate order.
                createOrderAndPay();
            });
        } else {
            setupUIWithDefaults();
        }
    }

    /**
     * 设置支付协议阅读确认文本（带可点击的《付费协议》）
     */
    private void setupPaymentAgreementText() {
        // The bracketed title is searched inside a literal that contains it, so start is always
        // valid and end covers exactly the title.
        String text = "支付即同意并已阅读本产品的《付费协议》";
        SpannableString spannableString = new SpannableString(text);

        // 找到《付费协议》的位置
        int start = text.indexOf("《付费协议》");
        int end = start + "《付费协议》".length();

        // 设置可点击
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the agreement screen with a type extra telling it which agreement to show.
                Intent intent = new Intent(PaymentActivity.this, AgreementActivity.class);
                intent.putExtra("agreement_type", "payment_agreement");
                startActivity(intent);
            }
        };
        // Exclusive bounds keep the span from growing if text is inserted at its edges.
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置颜色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.purple_500)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        binding.textPaymentAgreement.setText(spannableString);
        binding.textPaymentAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * 设置UI（使用默认值）
     */
    private void setupUIWithDefaults() {
        // The name comes from the intent extra or its default; bindPriceAndProof then runs with a
        // null product and writes the same default price again.
        binding.textProductName.setText(productName);
        binding.textProductPrice.setText("¥299.00");
        bindPriceAndProof();
        
        // 支付方式选择
        binding.radioGroupPayment.setOnCheckedChangeListener((group, checkedId) -> {
            // Same mapping as in setupUI; whichever setup method runs last owns the listener.
            if (checkedId == binding.radioWechat.getId()) {
                selectedPaymentMethod = "WECHAT";
            } else if (checkedId == binding.radioAlipay.getId()) {
                selectedPaymentMethod = "ALIPAY";
            }
        });
        // 默认选择支付宝
        binding.radioAlipay.setChecked(true);
        
        // 确认支付按钮
        binding.btnConfirmPayment.setOnClickListener(v -> {
            // Same click wiring as setupUI, so ordering behaves the same with or without fetched
            // product data.
            createOrderAndPay();
        });
    }
    
    /**
     * 创建订单并支付
     */
    private void createOrderAndPay() {
        // 检查登录状态
        if (!SharedPreferencesUtil.isLoggedIn(this)) {
            // Login can lapse after the screen opens, so it is checked again here; a logged-out
            // user leaves the screen instead of staying on it.
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Enters the busy state before the request; each callback path below leaves it again or
        // hands it on to performPayment.
        binding.btnConfirmPayment.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        
        String token = SharedPreferencesUtil.getToken(this);
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // The request carries the product type and the locally selected method; the server's reply
        // decides what is actually launched.
        ApiService.CreateOrderRequest request = new ApiService.CreateOrderRequest(
            productType, selectedPaymentMethod);
        
        FunnelTracker.track(this, "CREATE_ORDER");
        Call<ApiResponse<Order>> call = apiService.createOrder(token, request);
        call.enqueue(new Callback<ApiResponse<Order>>() {
            @Override
            public void onResponse(Call<ApiResponse<Order>> call, Response<ApiResponse<Order>> response) {
                // The busy state is cleared first, and performPayment sets it again when payment
                // continues, so the error branches below end with the button usable.
                binding.btnConfirmPayment.setEnabled(true);
                binding.progressBar.setVisibility(View.GONE);
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Order> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        currentOrder = apiResponse.getData();
                        performPayment(currentOrder);
                    } else {
                        Toast.makeText(PaymentActivity.this, 
                            apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, "创建订单失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Order>> call, Throwable t) {
                binding.btnConfirmPayment.setEnabled(true);
                binding.progressBar.setVisibility(View.GONE);
                
                // Network failures are reported through the shared handler, which receives this
                // activity as its context.
                NetworkErrorHandler.handleNetworkError(t, PaymentActivity.this);
                Log.e(TAG, "网络连接失败: " + t.getMessage(), t);
            }
        });
    }
    
    /**
     * 执行支付（根据支付方式调用相应SDK）
     */
    private void performPayment(Order order) {
        // An order without a parameter map cannot be paid, so the busy state is reset and nothing
        // is launched.
        if (order.getPaymentParams() == null) {
            Toast.makeText(this, "支付参数获取失败", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        Map<String, Object> paymentParams = order.getPaymentParams();
        // Dispatch uses the method stored in the returned order, not selectedPaymentMethod.
        String paymentMethod = order.getPaymentMethod();
        
        // 显示加载状态
        binding.progressBar.setVisibility(View.VISIBLE);
        // Re-enters the busy state that the create-order callback just cleared; it stays set until
        // an SDK result, broadcast or status check clears it.
        binding.btnConfirmPayment.setEnabled(false);
        
        if ("WECHAT".equals(paymentMethod)) {
            performWeChatPayment(paymentParams);
        } else if ("ALIPAY".equals(paymentMethod)) {
            performAlipayPayment(paymentParams);
        } else {
            // Any method other than the two known strings, including null, ends here with the busy
            // state reset.
            Toast.makeText(this, "不支持的支付方式", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
        }
    }
    
    /**
     * 执行微信支付
     */
    private void performWeChatPayment(Map<String, Object> paymentParams) {
        // Both guards reset the busy state because no result broadcast will follow when no request
        // is sent.
        if (wxApi == null) {
            Toast.makeText(this, "微信支付未初始化", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        // 检查是否安装微信
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        try {
            // Each PayReq field is filled from the server map by key; a missing key gives null
            // rather than an exception, since getStringValue returns null for it.
            PayReq request = new PayReq();
            
            // 从支付参数中获取数据
            request.appId = getStringValue(paymentParams, "appId");
            request.partnerId = getStringValue(paymentParams, "partnerId");
            request.prepayId = getStringValue(paymentParams, "prepayId");
            request.packageValue = getStringValue(paymentParams, "packageValue");
            request.nonceStr = getStringValue(paymentParams, "nonceStr");
            request.timeStamp = getStringValue(paymentParams, "timeStamp");
            request.sign = getStringValue(paymentParams, "sign");
            
            // 发送支付请求，结果通过广播返回
            boolean result = wxApi.sendReq(request);
            // A false return means the request was not handed to WeChat, so no broadcast will come
            // and the busy state is reset here; on true it stays busy.
            if (!result) {
                Toast.makeText(this, "调起微信支付失败", Toast.LENGTH_SHORT).show();
                binding.progressBar.setVisibility(View.GONE);
                binding.btnConfirmPayment.setEnabled(true);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request also resets the busy state.
            Log.e(TAG, "微信支付异常", e);
            Toast.makeText(this, "微信支付异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
        }
    }
    
    /**
     * 执行支付宝支付
     */
    private void performAlipayPayment(Map<String, Object> paymentParams) {
        // An absent or empty orderInfo stops here before a worker thread is started.
        String orderInfo = getStringValue(paymentParams, "orderInfo");
        if (orderInfo == null || orderInfo.isEmpty()) {
            Toast.makeText(this, "支付宝支付参数无效", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        // 在后台线程执行支付
        new Thread(() -> {
            // payV2 blocks until the user finishes in Alipay, so it runs off the main thread; both
            // the result and any exception are posted back to the main looper because views may
            // only be changed there.
            try {
                PayTask alipay = new PayTask(PaymentActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                
                // 在主线程处理结果
                new Handler(Looper.getMainLooper()).post(() -> {
                    handleAlipayResult(result);
                });
            } catch (Exception e) {
                Log.e(TAG, "支付宝支付异常", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(PaymentActivity.this, 
                        "支付宝支付异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    binding.progressBar.setVisibility(View.GONE);
                    binding.btnConfirmPayment.setEnabled(true);
                });
            }
        }).start();
    }
    
    /**
     * 处理支付宝支付结果
     */
    private void handleAlipayResult(Map<String, String> result) {
        // A null result map resets the busy state without querying the server.
        if (result == null) {
            Toast.makeText(this, "支付结果为空", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        // A null status fails every equals check and lands in the last branch, whose message then
        // falls back from the memo to the status text.
        String resultStatus = result.get("resultStatus");
        Log.d(TAG, "支付宝支付结果: " + resultStatus);
        
        // Only 9000 and 8000 keep the busy state and go on to server checks: 9000 through a single
        // query that falls into polling if needed, 8000 straight into polling from attempt 0.
        if ("9000".equals(resultStatus)) {
            // 支付成功
            checkOrderStatus();
        } else if ("8000".equals(resultStatus)) {
            // 支付结果确认中
            Toast.makeText(this, "支付处理中，请稍候", Toast.LENGTH_SHORT).show();
            // 延迟检查订单状态
            checkOrderStatusWithRetry(0);
        } else if ("6001".equals(resultStatus)) {
            // 用户取消支付
            Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
            // Cancel, failure and other statuses all end the busy state so the user can retry.
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
        } else if ("4000".equals(resultStatus)) {
            // 支付失败
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
        } else {
            // 其他错误
            String memo = result.get("memo");
            Toast.makeText(this, "支付失败: " + (memo != null ? memo : resultStatus), Toast.LENGTH_SHORT).show();
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
        }
    }
    
    /**
     * 从支付参数Map中获取字符串值
     */
    private String getStringValue(Map<String, Object> params, String key) {
        // Returns strings as they are and converts other values with String.valueOf, e.g. an
        // Integer 42 becomes "42"; an absent key gives null.
        Object value = params.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return String.valueOf(value);
    }
    
    /**
     * 检查订单状态
     */
    private void checkOrderStatus() {
        // Without an order number there is nothing to query, so the busy state is simply cleared.
        if (currentOrder == null || currentOrder.getOrderNo() == null) {
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            return;
        }
        
        String tokenStr = SharedPreferencesUtil.getToken(this);
        String token = tokenStr;
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        
        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // A single status query; only a PAID status finishes the flow here.
        Call<ApiResponse<Order>> call = apiService.getOrderStatus(token, currentOrder.getOrderNo());
        call.enqueue(new Callback<ApiResponse<Order>>() {
            @Override
            public void onResponse(Call<ApiResponse<Order>> call, Response<ApiResponse<Order>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Order> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        Order order = apiResponse.getData();
                        // On PAID the busy state is cleared, success is tracked, and navigation is
                        // posted 500 ms later rather than done at once.
                        if ("PAID".equals(order.getStatus())) {
                            binding.progressBar.setVisibility(View.GONE);
                            binding.btnConfirmPayment.setEnabled(true);
                            Toast.makeText(PaymentActivity.this, "支付成功！正在按你的诊断生成今日任务",
                                    Toast.LENGTH_SHORT).show();
                            FunnelTracker.track(PaymentActivity.this, "PAYMENT_SUCCESS");
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    () -> goToDashboardAfterPay(true), 500);
                        } else {
                            // 如果状态还不是PAID，使用重试机制
                            Log.d(TAG, "订单状态: " + order.getStatus() + "，使用重试机制查询");
                            // Any non-PAID outcome here, including API failure, HTTP error or
                            // network error, starts polling at attempt 0 instead of failing.
                            checkOrderStatusWithRetry(0);
                        }
                    } else {
                        // API返回失败，尝试重试
                        Log.d(TAG, "订单状态查询API返回失败: " + (apiResponse != null ? apiResponse.getMessage() : "null"));
                        checkOrderStatusWithRetry(0);
                    }
                } else {
                    // HTTP错误，尝试重试
                    Log.d(TAG, "订单状态查询HTTP错误: " + response.code());
                    checkOrderStatusWithRetry(0);
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<Order>> call, Throwable t) {
                // 网络错误，尝试重试
                Log.e(TAG, "订单状态查询失败: " + t.getMessage());
                checkOrderStatusWithRetry(0);
            }
        });
    }
    
    /**
     * 带重试机制的订单状态检查
     */
    private void checkOrderStatusWithRetry(int retryCount) {
        // Polls at most five times: attempts 0 through 4 each send a query, and a non-PAID result
        // on attempt 4 schedules attempt 5 two seconds later, which stops without querying and
        // sends the user to the dashboard with justPaid false.
        if (retryCount >= 5) {
            // 重试5次后仍未成功
            binding.progressBar.setVisibility(View.GONE);
            binding.btnConfirmPayment.setEnabled(true);
            Toast.makeText(this, "支付处理中，请稍后在学习计划查看今日任务", Toast.LENGTH_LONG).show();
            goToDashboardAfterPay(false);
            return;
        }

        // 每2秒检查一次
        String tokenStr = SharedPreferencesUtil.getToken(this);
        String token = tokenStr;
        if (token != null && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }

        ApiService apiService = RetrofitClient.getInstance().getApiService();
        // Each attempt re-reads the token, so a token updated between attempts is picked up.
        Call<ApiResponse<Order>> call = apiService.getOrderStatus(token, currentOrder.getOrderNo());
        call.enqueue(new Callback<ApiResponse<Order>>() {
            @Override
            public void onResponse(Call<ApiResponse<Order>> call, Response<ApiResponse<Order>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<Order> apiResponse = response.body();
                    if (apiResponse.isSuccess() && apiResponse.getData() != null) {
                        // On PAID it navigates immediately; every other outcome in this method
                        // schedules the next attempt 2000 ms later with retryCount plus one.
                        if ("PAID".equals(apiResponse.getData().getStatus())) {
                            binding.progressBar.setVisibility(View.GONE);
                            binding.btnConfirmPayment.setEnabled(true);
                            Toast.makeText(PaymentActivity.this, "支付成功！正在按你的诊断生成今日任务",
                                    Toast.LENGTH_SHORT).show();
                            FunnelTracker.track(PaymentActivity.this, "PAYMENT_SUCCESS");
                            goToDashboardAfterPay(true);
                        } else {
                            // 继续重试
                            new Handler(Looper.getMainLooper()).postDelayed(
                                () -> checkOrderStatusWithRetry(retryCount + 1), 2000);
                        }
                    } else {
                        // API返回失败，继续重试
                        new Handler(Looper.getMainLooper()).postDelayed(
                            () -> checkOrderStatusWithRetry(retryCount + 1), 2000);
                    }
                } else {
                    // HTTP错误，继续重试
                    new Handler(Looper.getMainLooper()).postDelayed(
                        () -> checkOrderStatusWithRetry(retryCount + 1), 2000);
                }
            }

            // Network failures count toward the same five-attempt cap as non-PAID replies.
            @Override
            public void onFailure(Call<ApiResponse<Order>> call, Throwable t) {
                // 继续重试
                new Handler(Looper.getMainLooper()).postDelayed(
                    () -> checkOrderStatusWithRetry(retryCount + 1), 2000);
            }
        });
    }

    /**
     * 回到首页学习计划
     */
    private void goToDashboardAfterPay(boolean justPaid) {
        // The justPaid flag tells the main screen whether payment was confirmed or polling ran
        // out.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("navigateToDashboard", true);
        intent.putExtra("justPaid", justPaid);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing MainActivity and delivers
        // this intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing here keeps the payment screen from being reachable with Back after payment.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with registerPaymentReceiver so the receiver does not outlive the
        // activity.
        super.onDestroy();
        if (paymentResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentResultReceiver);
        }
        // Dropping the binding releases the view hierarchy once the activity is destroyed.
        binding = null;
    }
    
    /**
     * 支付结果广播接收器
     */
    private class PaymentResultReceiver extends BroadcastReceiver {
        /**
         * Success does not count as paid by itself; it triggers a server status check, while
         * cancel and fail only reset the busy state and show a message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PAYMENT_SUCCESS.equals(action)) {
                Log.d(TAG, "收到支付成功广播");
                // 支付成功，检查订单状态
                checkOrderStatus();
            } else if (ACTION_PAYMENT_CANCEL.equals(action)) {
                Log.d(TAG, "收到支付取消广播");
                // 支付取消
                binding.progressBar.setVisibility(View.GONE);
                binding.btnConfirmPayment.setEnabled(true);
                Toast.makeText(PaymentActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();
            } else if (ACTION_PAYMENT_FAIL.equals(action)) {
                Log.d(TAG, "收到支付失败广播");
                // 支付失败
                binding.progressBar.setVisibility(View.GONE);
                binding.btnConfirmPayment.setEnabled(true);
                // The sender may attach an "error" extra; without it a generic unknown-error text
                // is shown.
                String error = intent.getStringExtra("error");
                Toast.makeText(PaymentActivity.this, "支付失败: " + 
                    (error != null ? error : "未知错误"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Intent extra keys read by onCreate and applyPersonalizedCopy; callers must use these names
     * for the summary line and funnel source to appear.
     */
    public static final String EXTRA_EXAM_DATE = "examDate";
    public static final String EXTRA_SCORE = "score";
    public static final String EXTRA_DAILY_HOURS = "dailyHours";
    public static final String EXTRA_WEAK_MODULES = "topWeakModules";
    public static final String EXTRA_FROM = "from";
}
