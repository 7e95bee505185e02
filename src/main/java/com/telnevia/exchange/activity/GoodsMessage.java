/*
 * Lets the user type a message and passes it to the app-wide Handler obtained from
 * TelneViaApplication, then closes the screen. The message's what is the MyIntentAction extra read
 * in onCreate, and obj is the text. Both the title-bar publish button and the state view call
 * submitMessge. Empty text sends nothing and keeps the screen open.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.TelneViaApplication;
import com.umeng.analytics.MobclickAgent;

public class GoodsMessage extends Activity {

	private Handler mHandler;
	private TelneViaApplication msgApp;
    private int activityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard stays hidden when the screen opens, and when it is shown the layout resizes
		// to make room for it.
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE  | 
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.message_edittext);
		// getExtras() is dereferenced directly, so the starting intent must carry the
		// MyIntentAction int.
		activityId = getIntent().getExtras().getInt("MyIntentAction");

		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {


		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("发布留言");
		titleView.setTextSize(17);
		
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsMessage.this.finish();
			}
		});

		TextView confirmView = (TextView) findViewById(R.id.title_bar_confirm);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setText("发布");
		confirmView.setTextSize(13);
		confirmView.setTextColor(0xFFFE0050);
		confirmView. setCompoundDrawables(null, null, null, null);
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitMessge();
			}
		});
		
		// The handler is fetched here in initView, so it is set before either submit view can be
		// tapped.
		msgApp = (TelneViaApplication) getApplication();
		mHandler = msgApp.getApplicationHandler();
		
		TextView stateView = (TextView) findViewById(R.id.message_state);
		stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMessge();
			}
		});
		
	}
	
	private void submitMessge() {
		EditText messageTV = (EditText) findViewById(R.id.message_id);
		// Sends nothing and leaves the screen open when the field is empty.
		if (messageTV.getText().length() > 0) {
			Message msg = new Message();
			msg.what = activityId;
			msg.obj = messageTV.getText().toString();
			// The message is sent before finish(), so the text is handed off even though this
			// screen then closes.
			mHandler.sendMessage(msg);
			finish();
		}
	}	
	
	@Override
	protected void onResume() {
		// Page tracking for this screen; onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("GoodsMessage");
		MobclickAgent.onResume(this);
		super.onResume();

		
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("GoodsMessage");
		MobclickAgent.onPause(this);
		super.onPause();

	}
}
