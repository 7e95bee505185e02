/*
 * Login screen for the app's own server, by phone and password, which also offers three vendor
 * sign-ins and serves as the WeChat SDK entry point. A local login first installs a GlobalHelper
 * callback and then posts the credentials with device details; the success callback saves the
 * returned token and profile and closes the screen. The WeChat button sends an auth request, and
 * the SDK result reaches onResp through handleIntent, called from vendorInitView and onNewIntent.
 * onResp passes the auth code to WeiXinLogin or reports a cancel or denial, then finishes. Resume
 * and pause report this page to the analytics agent.
 */
package com.telnevia.exchange.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.UserGetPassword;
import com.telnevia.exchange.activity.UserRegister;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.model.UserProfileInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.vendor.QQLogin;
import com.telnevia.exchange.vendor.WeiBoLogin;
import com.telnevia.exchange.vendor.WeiXinLogin;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	private IWXAPI api;
	private TextView qq_login, weixin_login, weibo_login;
	private QQLogin qqLogin;
	private WeiBoLogin weiboLogin;

	private EditText mobileView, passwordView;
	private Button loginBtn;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		initView();
	}

	
	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("登录");
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setCompoundDrawables(null, null, null, null);
		backView.setOnClickListener(this);

		mobileView = (EditText) findViewById(R.id.login_phone);
		passwordView = (EditText) findViewById(R.id.login_pwd);

		loginInitView();
		vendorInitView();
	}

	private void loginInitView() {
		TextView registerView = (TextView) findViewById(R.id.login_register);
		registerView.setOnClickListener(this);
		TextView getPwdView = (TextView) findViewById(R.id.login_password);
		getPwdView.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
	}

	/**
	 * Registers the callback before sending, so the response is handled by this activity. The body
	 * is {mobilePhone, password, phone: {w, h, uid, system, model, version, ctime, channel}}, and
	 * any exception while building or sending it is only printed.
	 */
	private void localLogin() {
		registerCallbackFunc();
		// The stored server token goes in the query string, not in the JSON body.
		String url = getString(R.string.base_url) + getString(R.string.user_login_url) + "?token=" + GlobalHelper.getServerToken(this);
		try {
			UserProfileInfo userInfo = GlobalHelper.enPackageLoginData(this);
			JSONObject phone = new JSONObject();
			phone.put("w", userInfo.getW());
			phone.put("h", userInfo.getH());
			phone.put("uid", userInfo.getUid());
			phone.put("system", "android");
			phone.put("model", userInfo.getModel());
			phone.put("version", userInfo.getVersion());
			phone.put("ctime", "2015-7-10");
			phone.put("channel", userInfo.getChannle());
			JSONObject infoList = new JSONObject();
			infoList.put("mobilePhone", mobileView.getText().toString());
			infoList.put("password", passwordView.getText().toString());
			infoList.put("phone", phone);
			GlobalHelper.httpServer(this, url, infoList);
		} catch	(Exception e) {
			System.out.println("Login Exception info is: " + e.toString());
		}
		
	}

	private void registerCallbackFunc() {
		GlobalHelper.CallbackFunction mCall = new GlobalHelper.CallbackFunction() {
			
			@Override
			public void onRespSuccess(JSONObject response) {
				// token, data.id, data.headUrl and data.mobilePhone are required: getString throws
				// when one is absent, which lands in the catch below. name, email and birthDay
				// fall back to the not-filled text when null, and location always gets that text.
				try {
					String token = response.getString("token");
					String userId = response.getJSONObject("data").getString("id");
					
					LocalUserInfo userInfo = new LocalUserInfo();
					userInfo.screen_name = (!response.getJSONObject("data").isNull("name")) ?
														response.getJSONObject("data").getString("name") : "未填写";
					userInfo.userLocation = "未填写";
					userInfo.profile_image_url = response.getJSONObject("data").getString("headUrl");
					// A null sex gives the not-filled text, 1 gives male and 0 gives female; any
					// other number leaves gender unassigned, and a non-numeric sex throws into the
					// catch.
					if (response.getJSONObject("data").isNull("sex"))	{
						userInfo.gender = "未填写";
					}	else if (response.getJSONObject("data").getInt("sex") == 1){
						userInfo.gender = "男";
					}	else if (response.getJSONObject("data").getInt("sex") == 0){
						userInfo.gender = "女";
					}
					userInfo.userName = userInfo.screen_name;
					userInfo.userType = 3;
					userInfo.accessId = userId;
					userInfo.accessToken = token;
					userInfo.email =(!response.getJSONObject("data").isNull("email")) ?
														response.getJSONObject("data").getString("email") : "未填写";
					userInfo.phone = response.getJSONObject("data").getString("mobilePhone");
					userInfo.birthday = (!response.getJSONObject("data").isNull("birthDay")) ?
														response.getJSONObject("data").getString("birthDay") : "未填写";
					
					// Both saves complete before the toast and before finish closes this screen.
					GlobalHelper.saveServerUserIdAndToken(WXEntryActivity.this, userId, token);
					GlobalHelper.saveLoginedUserInfo(WXEntryActivity.this, userInfo);
					
					Toast.makeText(WXEntryActivity.this, "登录成功!!!!!", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e)	{
					System.out.println(e.toString());
					// 服务器拒绝（无token，如密码错误）也算登录失败
					onRespFail(response);
				}
			}
			
			@Override
			public void onRespFail(JSONObject errorResponse) {
				Toast.makeText(WXEntryActivity.this, "登录失败!!!!!", Toast.LENGTH_SHORT).show();
			}
		};
		GlobalHelper.setCallBack(mCall);
	}
	
	
	private void vendorInitView() {

		// 注册三方登陆按钮
		qq_login = (TextView) findViewById(R.id.share_qq_icon);
		weibo_login = (TextView) findViewById(R.id.share_weibo_icon);
		weixin_login = (TextView) findViewById(R.id.share_weixin_icon);
		qq_login.setOnClickListener(this);
		weibo_login.setOnClickListener(this);
		weixin_login.setOnClickListener(this);
		// QQ实例生成
		qqLogin = new QQLogin(this);
		// 微博实例生成
		weiboLogin = new WeiBoLogin(this);
		// 微信接口实例生成
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
				true);
		// Handles the intent that started this activity, so when WeChat launches it with a result,
		// onReq or onResp runs during onCreate.
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())	{
		case R.id.share_weixin_icon:
			api.registerApp("YOUR_WEIXIN_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks for access to the user's profile, and state is a value WeChat
			// echoes back in its response.
			req.scope = "snsapi_userinfo";
			req.state = "Haochu user to login";
			api.sendReq(req);
			GlobalHelper.back(this);
			break;
		case R.id.share_weibo_icon:
			weiboLogin.mSsoHandler.authorizeWeb(weiboLogin);
			break;
		case R.id.share_qq_icon:
			// Login starts only when there is no valid session; if one exists, the click does
			// nothing.
			if (!QQLogin.mTencent.isSessionValid()) {
				QQLogin.mTencent.login(this, "all", qqLogin);
			}
			break;
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.login_btn:
			localLogin();
			break;
		case R.id.login_register:
			// Registration replaces the login screen, while password recovery below opens on top
			// of it so the user can come back.
			GlobalHelper.skipIntoActivity(this, UserRegister.class, IntentActionInfo.USER_LOGIN);
			finish();
			break;
		case R.id.login_password:
			GlobalHelper.skipIntoActivity(this, UserGetPassword.class, IntentActionInfo.USER_LOGIN);
			break;
		default:
			break;

		}
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, and handleIntent delivers a WeChat result that
		// arrives while this activity already exists; api was created in onCreate, which always
		// runs first.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Every request type just closes the screen.
		switch (req.getType()) {
		default:
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// An OK share result only shows a toast; any other OK response is treated as an auth
			// result and cast to SendAuth.Resp to read the code. Error codes other than cancel and
			// denial show nothing.
			if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			}
			String code = ((SendAuth.Resp) resp).code;
			WeiXinLogin wxlogin = new WeiXinLogin(this);
			wxlogin.getWeiXinInfo(code);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, R.string.auth_failure, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		// Reached for every response, so the screen closes after each WeChat result.
		finish();
	}

	@Override
	protected void onResume() {
		// Paired with onPageEnd in onPause under the same page name, so the analytics agent can
		// bracket the visible period.
		MobclickAgent.onPageStart("第三方用户登录");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("第三方用户登录");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
