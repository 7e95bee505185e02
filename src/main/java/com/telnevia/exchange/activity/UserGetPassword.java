/*
 * Changes a user's password on the registration layout, retitled and with a relabelled button.
 * Tapping the confirm text requests an SMS code and starts a one-second countdown: a Runnable
 * posts itself through mHandler, and each message decrements mCounter and updates timerView. The
 * click handlers, the handler and updatePassword share registerFlag, mCounter and mRunnable.
 * Submitting sends the phone, new password and code to the server only while registerFlag is true.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GlobalHelper.CallbackFunction;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGetPassword extends Activity
{
	/**
	 * Seconds left in the countdown; the handler resets it to this starting value when it reaches
	 * zero.
	 */
	private int mCounter = ResourceList.timerCounter;
	private TextView timerView;
	/**
	 * True from the first tick until the countdown ends; it blocks new code requests and enables
	 * submission.
	 */
	private boolean registerFlag = false;
	private Runnable mRunnable;
	private EditText registerView;
	private EditText passwordView;
	private EditText validationView;
	protected void onCreate(Bundle savedInstanceState)
	{// 创建Activity调用onCreate
		setContentView(R.layout.user_register);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView()
	{
		timerView = (TextView) findViewById(R.id.register_timer);
		
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("修改密码");

		Button mBtn = (Button) findViewById(R.id.register_btn);
		mBtn.setText("确定");

		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setCompoundDrawables(null, null, null, null);
		mTextView1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}

		});
		
		registerView = (EditText) findViewById(R.id.register_phone);
		passwordView = (EditText) findViewById(R.id.register_pwd);
		validationView = (EditText) findViewById(R.id.register_validation);
		TextView mTextView0 = (TextView) findViewById(R.id.register_confirm);

		mTextView0.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Taps during a countdown are ignored. Otherwise each tap requests a code and
				// replaces mRunnable with a new self-reposting instance.
				if (!registerFlag)
				{
					getCode();
					timerView.setVisibility(View.VISIBLE);
					mRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							// The message is queued before the next run is posted, so by the time
							// handleMessage runs, the delayed run already exists and
							// removeCallbacks can cancel it.
							mHandler.sendEmptyMessage(0);
							mHandler.postDelayed(mRunnable, 1000);
						}
					};
					mHandler.post(mRunnable);
				}
			}
		});

		mBtn = (Button) findViewById(R.id.register_btn);
		mBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				updatePassword();
			}
		});
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// For example, with a starting value of 60, the first tick runs at once and shows 59
			// seconds. After 60 ticks the count hits 0, resets to 60 and clears registerFlag.
			mCounter--;
			if (mCounter == 0)
			{
				mCounter = ResourceList.timerCounter;
				registerFlag = false;
				mHandler.removeCallbacks(mRunnable);
				timerView.setText("需新验证码");
			} else
			{
				registerFlag = true;
				timerView.setText("还剩" + mCounter + "秒");
			}
			super.handleMessage(msg);
		}
	};
	
	private void updatePassword()
	{
		// Nothing is sent unless the countdown is active. Stopping the timer leaves registerFlag
		// true, so the button can resubmit; a refused or failed submission starts the countdown
		// again, so that a new code can be requested once it ends.
		if (registerFlag)
		{
			mHandler.removeCallbacks(mRunnable);
			GlobalHelper.setCallBack(new CallbackFunction()
			{
				@Override
				public void onRespSuccess(JSONObject response)
				{
					try
					{
						// The isFinishing check keeps the countdown from restarting on a closing
						// activity. A response code of "00000" leaves the timer stopped.
						if (!isFinishing() && !response.getJSONObject("responseCode").getString("code").equals("00000"))
							mHandler.postDelayed(mRunnable, 1000);
						System.out.println("updatePassword is: "+ response.getJSONArray("list").toString());
						JSONArray resultList = response.getJSONArray("list");
						System.out.println(resultList.toString());
					} catch (Exception ex)
					{
						System.out.println(ex.toString());
					}
				}

				@Override
				public void onRespFail(JSONObject errorResponse)
				{
					if (!isFinishing())
						mHandler.postDelayed(mRunnable, 1000);
				}
			});
			
			String url = getString(R.string.base_url);
			url += getString(R.string.user_password_update_url);
			// The server token is added as a query parameter; the form fields go in the JSON body.
			url += "?token=" + GlobalHelper.getServerToken(this);
			
			try
			{
				JSONObject infoList = new JSONObject();
				infoList.put("mobilePhone", registerView.getText().toString());
				infoList.put("password", passwordView.getText().toString());
				infoList.put("code", validationView.getText().toString());
				
				GlobalHelper.httpServer(this, url, infoList);
			} catch (Exception ex)
			{
				System.out.println(ex.toString());
			}

		}
	}

	private void getCode()
	{
		// The callback is set before the request is sent, replacing the one that updatePassword
		// may have registered.
		registerCallback();

		String url = getString(R.string.base_url);
		url += getString(R.string.get_validation_code);
		url += "?token=" + GlobalHelper.getServerToken(this);

		try
		{
			JSONObject infoList = new JSONObject();
			infoList.put("mobilePhone", registerView.getText().toString());
			GlobalHelper.httpServer(this, url, infoList);
		} catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}

	private void registerCallback()
	{
		GlobalHelper.setCallBack(new CallbackFunction()
		{
			@Override
			public void onRespSuccess(JSONObject response)
			{
				System.out.println("Get validation code successfully !!!!");
			}

			@Override
			public void onRespFail(JSONObject errorResponse)
			{

			}
		});
	}
	
	  protected void onResume() {
	   MobclickAgent.onPageStart("我的密码");
	   MobclickAgent.onResume(this);
	   super.onResume();
	  }
	  
	  protected void onPause() {
	   MobclickAgent.onPageEnd("我的密码");
	   MobclickAgent.onPause(this);
	   super.onPause();
	  }
	  
	  protected void onDestroy() {
	   // This stops the self-reposting runnable, which would otherwise keep posting to the handler
	   // after the activity is gone.
	   mHandler.removeCallbacks(mRunnable);
	   super.onDestroy();
	  }
}
