/*
 * Receives WeChat's pay result, turns it into one of three local broadcast actions for
 * PaymentActivity, and closes at once on every path. It registers with WXEntryActivity.WX_APP_ID,
 * so both entry pages use one app id.
 */
package pub.rh.rhai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pub.rh.rhai.ui.payment.PaymentActivity;

/**
 * WeChat starts this page with the outcome of PaymentActivity's pay request. The outcome is passed
 * on as a local broadcast; PaymentActivity then asks the server whether the order is paid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK object is kept in a field so onNewIntent can hand later intents to it.
        wxApi = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, false);
        // An intent without WeChat's data is not handled, so onResp would never run to close the
        // page.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one the page first
        // started with.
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
        // Only pay answers are broadcast; answers of other types just close the page.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = new Intent(PaymentActivity.ACTION_PAYMENT_SUCCESS);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = new Intent(PaymentActivity.ACTION_PAYMENT_CANCEL);
            } else {
                // The "error" extra carries WeChat's text, or else the code: errCode -1 with no
                // errStr gives "错误代码: -1".
                result = new Intent(PaymentActivity.ACTION_PAYMENT_FAIL).putExtra("error",
                        resp.errStr != null ? resp.errStr : "错误代码: " + resp.errCode);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        // The page has no UI, so it finishes whatever the answer was.
        finish();
    }
}
