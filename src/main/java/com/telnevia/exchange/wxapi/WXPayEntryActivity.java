/*
 * Receives WeChat payment results. The SDK routes the launch intent or a new intent through
 * handleIntent to onResp. On a successful payment, onResp posts a message with what set to 1 to
 * the application's handler, then closes the screen.
 */
package com.telnevia.exchange.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.TelneViaApplication;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    
	private static final String TAG = "Haochu";
    
    private IWXAPI api;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // setIntent keeps getIntent current; api already exists because onCreate always runs
        // first.
        api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG, "onPayFinish with resp is:: "+resp.errStr);
            // errCode 0 equals BaseResp.ErrCode.ERR_OK; cancelled or failed payments post nothing,
            // so the handler hears only successes.
            if (resp.errCode == 0) {
				// notify the application handler that the payment succeeded
				TelneViaApplication mApp = (TelneViaApplication) getApplication();
				Message msg = new Message();
				msg.what = 1;
				mApp.getApplicationHandler().sendMessage(msg);
            }
        }
		// Runs for every response, whether it is a payment or not.
		finish();
	}

	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("微信支付订单");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("微信支付订单");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
