/*
 * Shows one of three fixed agreement texts (privacy policy, user agreement or paid-service
 * agreement), chosen by a string extra on the launching Intent. Callers start the activity with
 * EXTRA_TYPE set to one of the TYPE_ constants. onCreate then inflates the layout, makes the
 * toolbar's back arrow close the screen, reads the extra and fills in the matching title and body.
 * The texts are string literals returned by three private methods, not resources, so editing them
 * means editing this class.
 */
package pub.rh.rhai.ui.auth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import pub.rh.rhai.R;

/**
 * 协议页面
 * 包含隐私政策、用户协议、付费协议
 */
public class AgreementActivity extends AppCompatActivity {

    /**
     * Intent extra key that callers must set. Its value should be one of the three TYPE_ constants
     * below; any other value shows no agreement.
     */
    public static final String EXTRA_TYPE = "agreement_type";
    /**
     * Matched by exact, case-sensitive String.equals in onCreate, so a misspelled value falls
     * through every branch.
     */
    public static final String TYPE_PRIVACY_POLICY = "privacy_policy";
    public static final String TYPE_USER_AGREEMENT = "user_agreement";
    public static final String TYPE_PAYMENT_AGREEMENT = "payment_agreement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppCompat base must run first; it sets up the window that setContentView and the
        // support action bar rely on.
        super.onCreate(savedInstanceState);
        // The layout must contain views with ids toolbar and text_content. If toolbar is absent,
        // findViewById returns null and the setNavigationOnClickListener call below throws.
        setContentView(R.layout.activity_agreement);

        // 初始化Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installs the layout's toolbar as the action bar, so the getSupportActionBar calls and
        // the setTitle calls later act on this toolbar.
        setSupportActionBar(toolbar);
        // The null check keeps the up-arrow setup from throwing if no support action bar is
        // available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Pressing the toolbar's navigation icon simply finishes this activity, returning to
        // whatever screen launched it.
        toolbar.setNavigationOnClickListener(v -> finish());

        // 加载协议内容
        TextView textContent = findViewById(R.id.text_content);
        // Returns null when the extra was never set. Each comparison below calls equals on the
        // constant, so null matches nothing instead of throwing.
        String type = getIntent().getStringExtra(EXTRA_TYPE);

        // Only one branch runs. If none matches, the title stays at its default and the text view
        // keeps whatever text the layout gives it.
        if (TYPE_USER_AGREEMENT.equals(type)) {
            // setTitle on the activity shows in the toolbar because it was installed as the
            // support action bar above.
            setTitle("用户协议");
            textContent.setText(getUserAgreementContent());
        } else if (TYPE_PRIVACY_POLICY.equals(type)) {
            setTitle("隐私政策");
            textContent.setText(getPrivacyPolicyContent());
        } else if (TYPE_PAYMENT_AGREEMENT.equals(type)) {
            setTitle("付费协议");
            textContent.setText(getPaymentAgreementContent());
        }
    }

    /**
     * 用户协议内容
     */
    private String getUserAgreementContent() {
        // Concatenation of string literals only, so Java folds it into one constant string at
        // compile time. The first line repeats the title, "\n\n" separates the numbered sections,
        // and a single "\n" separates items within a section.
        return "用户协议\n\n" +
                "欢迎使用星辰考公备考AI助手（简称星辰考公AI）！\n\n" +
                "在使用本产品之前，请您仔细阅读本用户协议。当您注册、登录、使用本产品时，即表示您已充分理解并同意本协议的全部内容。\n\n" +
                "一、服务条款\n" +
                "1. 本产品为考公学习辅助工具，提供AI智能诊断、学习计划、题库练习等服务。\n" +
                "2. 用户需保证注册信息的真实性、准确性和完整性。\n" +
                "3. 用户应妥善保管账号和密码，对账号下的所有行为负责。\n\n" +
                "二、用户行为规范\n" +
                "1. 用户不得利用本产品从事违法违规活动。\n" +
                "2. 用户不得干扰、破坏本产品的正常运行。\n" +
                "3. 用户应尊重知识产权，不得侵犯他人合法权益。\n\n" +
                "三、服务变更与终止\n" +
                "1. 我们有权根据业务发展需要调整服务内容。\n" +
                "2. 如用户违反本协议，我们有权终止提供服务。\n\n" +
                "四、免责声明\n" +
                "1. 本产品提供的学习建议仅供参考，不构成任何保证。\n" +
                "2. 因不可抗力导致的服务中断，我们不承担责任。\n\n" +
                "五、协议修改\n" +
                "我们有权随时修改本协议，修改后的协议将在产品内公布。继续使用本产品即视为接受修改后的协议。\n\n" +
                "六、联系方式\n" +
                "如有疑问，请通过【我的 》关于我们 》企微客服】联系我们。\n\n" +
                "最后更新时间：2026年04月";
    }

    /**
     * 隐私政策内容
     */
    private String getPrivacyPolicyContent() {
        // Same layout of sections as the other two texts, but longer: it ends with a section
        // listing third-party SDKs with their developers and privacy-policy URLs as plain text.
        // Embedded quotation marks are escaped with \".
        return "隐私政策\n\n" +
                "星辰考公备考AI助手（简称星辰考公AI，以下简称\"本产品\"）是一款由星辰网络技术公司提供的产品。本产品非常重视您的隐私保护。本隐私政策说明了我们如何收集、使用、存储和保护您的个人信息。\n\n" +
                "一、信息收集\n" +
                "我们可能收集以下信息：\n" +
                "1. 账户信息：用户名、邮箱、昵称等注册信息。\n" +
                "2. 学习数据：学习计划、任务完成情况、答题记录等。\n" +
                "3. 设备信息：设备型号、操作系统版本等。\n" +
                "4. 日志信息：访问时间、操作记录等。\n\n" +
                "二、信息使用\n" +
                "我们使用收集的信息用于：\n" +
                "1. 提供和改善服务：根据您的学习情况提供个性化学习计划。\n" +
                "2. 数据分析：分析学习效果，优化产品功能。\n" +
                "3. 安全保障：检测和防范安全风险。\n" +
                "4. 客户服务：响应您的咨询和反馈。\n\n" +
                "三、信息存储\n" +
                "1. 您的信息将存储在安全的服务器上。\n" +
                "2. 我们采取合理的技术手段保护您的信息安全。\n" +
                "3. 除非法律法规要求，我们不会向第三方披露您的个人信息。\n\n" +
                "四、信息共享\n" +
                "我们不会向第三方出售、出租或分享您的个人信息，除非：\n" +
                "1. 获得您的明确同意。\n" +
                "2. 法律法规要求。\n" +
                "3. 为提供服务所必需（如支付处理）。\n\n" +
                "五、您的权利\n" +
                "您有权：\n" +
                "1. 访问、更正、删除您的个人信息。\n" +
                "2. 撤回同意或注销账户。\n" +
                "3. 投诉或举报。\n\n" +
                "六、账号注销\n" +
                "如您需要注销账号，可通过以下方式操作：\n" +
                "1. APP内注销：在\"设置\"页面找到\"账号注销\"功能，按照提示完成注销操作。\n" +
                "2. 客服电话注销：拨打客服电话，提供账号信息后申请注销。\n" +
                "3. 邮箱注销：发送邮件至客服邮箱，邮件主题注明\"账号注销申请\"，并提供账号相关信息，客服将在收到申请后7个工作日内处理。\n" +
                "4. 在线注销：访问官网在线客服，提交账号注销申请。\n\n" +
                "账号注销后，我们将删除您的个人信息，但法律法规要求保留的信息除外。账号注销后无法恢复，请谨慎操作。\n\n" +
                "七、未成年人保护\n" +
                "我们不会主动收集未成年人的个人信息。如您是未成年人，请在监护人同意下使用本产品。\n\n" +
                "八、政策更新\n" +
                "我们可能不定期更新本隐私政策，更新后的政策将在产品内公布。\n\n" +
                "九、联系我们\n" +
                "如您对本隐私政策有任何疑问，请通过【我的 》关于我们 》企微客服】联系我们。\n\n" +
                "十、第三方SDK信息公示\n" +
                "为实现部分业务功能，本产品中集成了经严格评估的第三方软件开发工具包（SDK）。我们仅在实现必要业务功能的范围内调用相关SDK，并要求第三方按照其隐私政策合法合规地处理您的个人信息。当前集成的主要第三方SDK信息公示如下：\n\n" +
                "1. APP支付客户端SDK\n" +
                "   - SDK名称：APP支付客户端SDK\n" +
                "   - 开发者：支付宝(杭州)信息技术有限公司\n" +
                "   - SDK隐私政策链接：https://opendocs.alipay.com/open/54/01g6qm#%E6%94%AF%E4%BB%98%E5%AE%9D%20App%20%E6%94%AF%E4%BB%98%E5%AE%A2%E6%88%B7%E7%AB%AF%20SDK%20%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96\n\n" +
                "2. 微信OpenSDK Android\n" +
                "   - SDK名称：微信OpenSDK Android\n" +
                "   - 开发者：深圳市腾讯计算机系统有限公司\n" +
                "   - SDK隐私政策链接：https://support.weixin.qq.com/cgi-bin/mmsupportacctnodeweb-bin/pages/RYiYJkLOrQwu0nb8\n\n" +
                "最后更新时间：2026年04月";
    }

    /**
     * 付费协议内容
     */
    private String getPaymentAgreementContent() {
        // Paid-service terms built the same way as the other two texts. The service contents,
        // payment methods and refund rules are written out in full here, so any change to them
        // needs this string edited by hand.
        return "付费协议\n\n" +
                "欢迎使用星辰考公备考AI助手（简称星辰考公AI）的付费服务！\n\n" +
                "在使用本产品的付费服务之前，请您仔细阅读本付费协议。当您选择支付并完成支付时，即表示您已充分理解并同意本协议的全部内容。\n\n" +
                "一、服务内容\n" +
                "1. 智能备考完整计划专享服务包括：备考期间每天的学习计划、学习任务、学习资源、精讲微课、精华资料库、智能题库、错题本、周报、学习数据面板等。\n" +
                "2. 服务有效期：自购买成功之日起生效，有效期至您完成目标考试或服务到期（以先到者为准）。\n" +
                "3. 服务形式：在线服务，通过本产品App提供。\n\n" +
                "二、费用说明\n" +
                "1. 服务费用：具体价格以产品页面显示为准。\n" +
                "2. 支付方式：支持微信支付、支付宝支付等。\n" +
                "3. 支付确认：您按照指定方式支付服务费用后，即视为您认可本服务的价格。\n" +
                "4. 服务生效：购买成功后服务即时生效。\n\n" +
                "三、服务使用\n" +
                "1. 购买成功后，您将获得智能备考完整计划专享服务的访问权限。\n" +
                "2. 服务仅限您本人使用，不得转让、出售或分享给他人。\n" +
                "3. 您应妥善保管账号信息，对账号下的所有行为负责。\n\n" +
                "四、退款政策\n" +
                "1. 由于本服务为数字内容服务，购买成功后原则上不支持退款。\n" +
                "2. 如因技术故障导致服务无法正常使用，我们将及时修复或提供替代方案。\n" +
                "3. 特殊情况下的退款申请，请联系客服处理。\n\n" +
                "五、服务变更与终止\n" +
                "1. 我们有权根据业务发展需要调整服务内容，但不会影响您已购买的服务权益。\n" +
                "2. 如您违反本协议或用户协议，我们有权终止提供服务，已支付费用不予退还。\n\n" +
                "六、免责声明\n" +
                "1. 本产品提供的学习建议和计划仅供参考，不构成任何保证。\n" +
                "2. 考试结果受多种因素影响，我们不保证您一定能通过考试。\n" +
                "3. 因不可抗力导致的服务中断，我们不承担责任，但会尽力恢复服务。\n\n" +
                "七、协议修改\n" +
                "我们有权随时修改本协议，修改后的协议将在产品内公布。继续使用本服务即视为接受修改后的协议。\n\n" +
                "八、联系方式\n" +
                "如有疑问，请通过【我的 》关于我们 》企微客服】联系我们。\n\n" +
                "最后更新时间：2026年04月";
    }
}
