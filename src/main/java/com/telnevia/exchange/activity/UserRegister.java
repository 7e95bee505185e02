/*
 * Registers a new account with a phone number, a password and an SMS code. The code button
 * requests a validation code and starts a one-second countdown driven by mRunnable and mHandler.
 * registerFlag is true while the countdown runs, and it gates both buttons: the code button acts
 * only when it is false, the register button only when it is true. register2Server posts the form
 * with device details. On a reply with a token and user data, it stores the token, the id and a
 * LocalUserInfo built from that data through GlobalHelper. onDestroy removes any pending tick.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.model.UserProfileInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserRegister extends Activity
{

	/**
	 * Seconds left on the countdown; it is reset to ResourceList.timerCounter when it reaches 0.
	 */
	private int mCounter = ResourceList.timerCounter;

	private EditText registerView;
	private EditText passwordView;
	private EditText validationView;

	private TextView timerView;
	private Runnable mRunnable;
	
	/**
	 * Set only by mHandler: true after the first tick, false when the count runs out.
	 */
	private boolean registerFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.user_register);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView()
	{
		timerView = (TextView) this.findViewById(R.id.register_timer);

		TextView titleView = (TextView) this.findViewById(R.id.title_bar_title);
		titleView.setText("注册");

		TextView mTextView = (TextView) this.findViewById(R.id.title_bar_back);
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setCompoundDrawables(null, null, null, null); // 左图标
		mTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		registerView = (EditText) this.findViewById(R.id.register_phone);
		passwordView = (EditText) this.findViewById(R.id.register_pwd);
		validationView = (EditText) this.findViewById(R.id.register_validation);

		TextView mTextView0 = (TextView) this
				.findViewById(R.id.register_confirm);
		mTextView0.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignored while a countdown runs, so a new code cannot be requested until it ends.
				if (!registerFlag)
				{
					getValidationCode();
					timerView.setVisibility(View.VISIBLE);
					// 获取验证码,倒计时 xx秒
					mRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							// Each run sends one tick and then schedules itself again a second
							// later. The chain stops only when the pending runnable is removed.
							mHandler.sendEmptyMessage(0); // 重复发送空消息
							mHandler.postDelayed(mRunnable, 1000);
						}
					};
					// post runs the first tick at once, so with a counter of 60 the text shows 59
					// straight away.
					mHandler.post(mRunnable);
				}
			}
		});

		Button mBtn = (Button) this.findViewById(R.id.register_btn);
		mBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				register2Server();
			}
		});
	}

	private void register2Server()
	{
		// True only after a code has been requested and before its countdown expires; otherwise
		// the tap does nothing.
		if (registerFlag)
		{
			// Stops the countdown on submit; registerFlag stays true, so the code button remains
			// disabled. A refused or failed registration starts the countdown again, so that a new
			// code can be requested once it ends.
			mHandler.removeCallbacks(mRunnable); // 停止Timer
			GlobalHelper.CallbackFunction register = new GlobalHelper.CallbackFunction()
			{
				@Override
				public void onRespSuccess(JSONObject response)
				{
					try
					{
						if (!isFinishing() && !response.getJSONObject("responseCode").getString("code").equals("00000"))
							mHandler.postDelayed(mRunnable, 1000);
						// the response carries the session token, so only the user data is printed
						System.out
								.println("register reponse info is: "
										+ response.optJSONObject("data"));
						
						// A reply without "token" or data.id throws here; the catch prints it and
						// nothing is saved.
						String accessToken = response.getString("token");
						String accessId = response.getJSONObject("data").getString("id");
						
						GlobalHelper.saveServerUserIdAndToken(UserRegister.this, accessId, accessToken);
						
						LocalUserInfo userInfo = new LocalUserInfo();
						userInfo.screen_name = "未填写";
						userInfo.userLocation = "未填写";
						userInfo.profile_image_url = response.getJSONObject("data").getString("headUrl");
						
						// null gives "未填写", 1 gives "男" and 0 gives "女"; any other value leaves
						// gender unset.
						if(response.getJSONObject("data").isNull("sex")){
							userInfo.gender = "未填写";
						}else if(response.getJSONObject("data").getInt("sex") == 1){
							userInfo.gender = "男";
						}else if(response.getJSONObject("data").getInt("sex") == 0){
							userInfo.gender = "女";
						}
						
						userInfo.userName = "未填写";
						userInfo.userType = 3;
						userInfo.accessId = accessId;
						userInfo.accessToken = accessToken;
						userInfo.email = "未填写";
						userInfo.phone = response.getJSONObject("data").getString("mobilePhone");
						userInfo.birthday = "未填写";
						GlobalHelper.saveLoginedUserInfo(UserRegister.this, userInfo);
						
						System.out.println(userInfo.toString());
						
					}catch(Exception e)
					{
						System.out.println(e.toString());
					}
				}

				@Override
				public void onRespFail(JSONObject errorResponse)
				{
					if (!isFinishing())
						mHandler.postDelayed(mRunnable, 1000);
					try
					{
						System.out.println("register reponse info is: "
								+ errorResponse.toString());
					} catch (Exception e)
					{
						System.out.println(e.toString());
					}
				}
			};

			GlobalHelper.setCallBack(register);

			String url = this.getString(R.string.base_url)
					+ this.getString(R.string.user_register_url) + "?token="
					+ GlobalHelper.getServerToken(this);

			try
			{
				// Device details from GlobalHelper.enPackageLoginData go under the "phone" key of
				// the request.
				UserProfileInfo userInfo = GlobalHelper.enPackageLoginData(this);
				// phone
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
				infoList.put("mobilePhone", registerView.getText().toString());
				infoList.put("code", validationView.getText().toString());
				infoList.put("password", passwordView.getText().toString());
				infoList.put("phone", phone);

				GlobalHelper.httpServer(this, url, infoList);

			} catch (Exception e)
			{
				System.out.println(e.toString());
			}

		}
	}

	private void getValidationCode()
	{
		// The callback must be registered before httpServer sends the code request.
		registerCallback();

		String url = this.getString(R.string.base_url)
				+ this.getString(R.string.get_validation_code) + "?token="
				+ GlobalHelper.getServerToken(this);

		try
		{
			JSONObject infoList = new JSONObject();
			infoList.put("mobilePhone", registerView.getText().toString());

			GlobalHelper.httpServer(this, url, infoList);

		} catch (Exception e)
		{
			System.out.println(e.toString());
		}

	}

	private void registerCallback()
	{
		GlobalHelper.CallbackFunction myCallBackFun = new GlobalHelper.CallbackFunction()
		{
			@Override
			public void onRespSuccess(JSONObject response)
			{
				System.out
						.println("Get validation code successfully !!!!");
			}

			@Override
			public void onRespFail(JSONObject errorResponse)
			{

			}
		};

		GlobalHelper.setCallBack(myCallBackFun);

	}

	/**
	 * Created on the main thread, so ticks run there and can update timerView. Each message takes
	 * one off the counter. With a counter of 60: 60 becomes 59 and the text shows "还剩59秒". When
	 * the counter reaches 0 it goes back to 60, the flag clears and the text asks for a new code.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mCounter--;
			if (mCounter == 0)
			{
				mCounter = ResourceList.timerCounter;
				registerFlag = false;
				// Removing the pending runnable ends the chain, because run() reschedules itself
				// only when it runs.
				mHandler.removeCallbacks(mRunnable); // 停止Timer
				timerView.setText("需新验证码");
			} else
			{
				registerFlag = true;
				timerView.setText("还剩" + mCounter + "秒");
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("用户注册"); 
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("用户注册"); 
		MobclickAgent.onPause(this);
		super.onPause();
	}	
	@Override
	protected void onDestroy() {
		// Without this the pending runnable would keep ticking and touching timerView after the
		// activity is destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
}
