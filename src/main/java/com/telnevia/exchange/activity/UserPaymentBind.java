/*
 * Binds or unbinds the user's payment account. onCreate reads the bound account from the
 * "GoodsDetailID" extra. initView shows that account read-only with an unbind action, or, when
 * there is none, a focused empty field with a bind action. Either action calls updateAccount,
 * which registers a GlobalHelper callback and posts the new "alipayAccount" value to the user info
 * update URL. The screen closes only when the server reports success.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserPaymentBind extends Activity {

	/**
	 * null means no account is bound yet, which selects the bind layout in initView.
	 */
	private String account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout resizes for the keyboard, and the keyboard stays hidden on entry even though
		// the empty field requests focus below.
		getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.user_payment_bind);
		
		// getString returns null when the key is absent, which leads to the bind branch.
		account = this.getIntent().getExtras().getString("GoodsDetailID");
		
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView(){
		
        TextView mTitleView = (TextView) this.findViewById(R.id.title_bar_title);
        mTitleView.setText("绑定支付宝帐号");
        mTitleView.setTextSize(16);
        
        TextView mTextView1 = (TextView) this.findViewById(R.id.title_bar_back);
        mTextView1.setVisibility(View.VISIBLE);
        mTextView1.setText("   ");
        mTextView1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        if(account != null){
        	EditText mEditText = (EditText) this.findViewById(R.id.payment_account_value);
        	mEditText.setText(account);
        	
        	// Not focusable, so the bound account cannot be edited; it can only be unbound.
        	mEditText.setFocusable(false);
        	
        	
        	TextView mTextView = (TextView) this.findViewById(R.id.order_exchange_state);
        	mTextView.setText("解除绑定");
        	mTextView.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				updateAccount(true);
    			}
    		});
        
        }else{
        	EditText mEditText = (EditText) this.findViewById(R.id.payment_account_value);
        	mEditText.requestFocus();
        	mEditText.setCursorVisible(true);
        	mEditText.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				
    			}
    		});
        	
        	TextView mTextView = (TextView) this.findViewById(R.id.order_exchange_state);
        	mTextView.setText("绑定");
        	mTextView.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				updateAccount(false);
    			}
    		});
        	
        }
        
        
	}
	
	/**
	 * unbind true clears the binding by sending an empty "alipayAccount"; false sends the typed text
	 * unchanged, even if it is empty.
	 */
	private void updateAccount(boolean unbind) {
		// Only success closes the screen. onRespFail is empty, so on failure the screen stays open
		// with no message.
		GlobalHelper.CallbackFunction update = new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(response.toString());
					finish();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {

			}
		};
		
		// The callback is set before httpServer sends the request, so the reply can reach it.
		GlobalHelper.setCallBack(update);
		
		// The URL is the base URL, then the update path, then "?token=" followed by the server
		// token.
		String url = this.getString(R.string.base_url)
				+ this.getString(R.string.user_info_update_url) + "?token="
				+ GlobalHelper.getServerToken(this);
		
		try {
			JSONObject infoList = new JSONObject();

			if (unbind) {
				// 解除绑定：
				infoList.put("alipayAccount", "");
			}else {
				// 更新绑定、新增绑定
				EditText mEditText = (EditText) this.findViewById(R.id.payment_account_value);
				infoList.put("alipayAccount", mEditText.getText().toString());
			}

			GlobalHelper.httpServer(this, url, infoList);

		} catch (Exception e) {
			System.out.println(e.toString());
		}		
	}
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("绑定支付宝帐号"); 
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("绑定支付宝帐号"); 
		MobclickAgent.onPause(this);
		super.onPause();
	}	
}
