// Stand-in for the WeChat SDK (not the real SDK): answers like the WeChat app, for the account in ../account.properties.
// sendReq starts the app's own <package>.wxapi.WXEntryActivity (login, share) or .wxapi.WXPayEntryActivity (payment)
// with the answer in the Intent; handleIntent reads it back. Login answers ERR_OK with the code "code-" + openid,
// share answers ERR_OK, payment answers unpaid (ERR_USER_CANCEL) unless a test called setPayAnswerForTest(true).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.StandInAccount;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String TAG = "WXAPI-StandIn";
	private static final String TYPE = "wx_standin_type";
	private static final String ERR_CODE = "wx_standin_errcode";
	private static final String ERR_STR = "wx_standin_errstr";
	private static final String CODE = "wx_standin_code";

	private static boolean payPaid;

	/** Test hook only: makes every later PayReq answer paid (true) or unpaid (false, the default). */
	public static void setPayAnswerForTest(boolean paid) {
		payPaid = paid;
	}

	/**
	 * appId and checkSignature are ignored here; the real SDK sends every request with the app's
	 * registered appId.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInAPI(context);
	}

	private static class StandInAPI implements IWXAPI {
		private final Context context;

		StandInAPI(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			Log.d(TAG, "registerApp " + appId);
			return true;
		}

		/**
		 * Always true here, even with no WeChat app installed; the real SDK answers false when the
		 * request cannot reach WeChat.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry = ".wxapi.WXEntryActivity";
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = "code-" + StandInAccount.read().getProperty("openid");
				resp = auth;
			} else if (req instanceof PayReq) {
				resp = new PayResp();
				entry = ".wxapi.WXPayEntryActivity";
				if (!payPaid) {
					resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					resp.errStr = "未付款";
				}
			} else {
				resp = new SendMessageToWX.Resp();
			}
			Log.d(TAG, "sendReq " + req.getType() + " answers " + resp.errCode);
			Intent intent = new Intent().setClassName(context, context.getPackageName() + entry)
					.putExtra(TYPE, resp.getType()).putExtra(ERR_CODE, resp.errCode).putExtra(ERR_STR, resp.errStr);
			if (resp instanceof SendAuth.Resp) {
				intent.putExtra(CODE, ((SendAuth.Resp) resp).code);
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(TYPE)) {
				return false;
			}
			int type = intent.getIntExtra(TYPE, 0);
			BaseResp resp;
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(CODE);
				resp = auth;
			} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, 0);
			resp.errStr = intent.getStringExtra(ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
