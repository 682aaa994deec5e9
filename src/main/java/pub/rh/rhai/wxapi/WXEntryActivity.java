package pub.rh.rhai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pub.rh.rhai.ui.auth.LoginActivity;

/**
 * WeChat starts this page with its answer to LoginActivity's sign-in request. The answer is passed
 * on to LoginActivity as a local broadcast, and the page closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Must equal the app id LoginActivity and PaymentActivity register. */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // An intent without WeChat's data is not handled, so nothing calls onResp to close the page.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = new Intent(LoginActivity.ACTION_WECHAT_AUTH_SUCCESS)
                        .putExtra(LoginActivity.EXTRA_WECHAT_CODE, ((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = new Intent(LoginActivity.ACTION_WECHAT_AUTH_CANCEL);
            } else {
                result = new Intent(LoginActivity.ACTION_WECHAT_AUTH_FAIL).putExtra(LoginActivity.EXTRA_ERROR_MESSAGE,
                        resp.errStr != null ? resp.errStr : "错误代码: " + resp.errCode);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
