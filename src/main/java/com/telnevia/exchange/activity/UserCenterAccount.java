/*
 * Shows the user's balance and payment-binding state and handles cash withdrawals. getUserInfo
 * runs on every onResume; it sets totalMoney and account and updates the balance and binding
 * views. A withdrawal goes through four steps: the button opens a MessageDialog with mHandler, a
 * what==1 message carries the typed amount into cashWithDraw, a CustomDialog asks for
 * confirmation, and confirming calls takeMoney. Each request registers its callback with
 * GlobalHelper.setCallBack before calling httpServer, and each sends the server token as a query
 * parameter.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GlobalHelper.CallbackFunction;
import com.telnevia.exchange.view.CustomDialog;
import com.telnevia.exchange.view.CustomDialog.OnCustomListener;
import com.telnevia.exchange.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 我的账户
 */

public class UserCenterAccount extends Activity{
	
	/**
	 * The Alipay account from the last user-info response; it is null when unbound. It is passed
	 * to UserPaymentBind and shown in the confirmation text.
	 */
	private String account;
	/**
	 * Both are in the units shown after "￥", which is the server's hundredths divided by 100.
	 * cashWithDraw holds the last amount parsed from the dialog.
	 */
	private float totalMoney,cashWithDraw;
	/**
	 * Kept in a field so the dialog's listener can dismiss it; each confirmation replaces it.
	 */
	private CustomDialog dialog;
	
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only what==1 is acted on; every message, handled or not, still reaches
			// super.handleMessage.
			switch(msg.what){
			case 1:// 提现金额输入结果
				
				// msg.obj must be a String, or this cast throws.
				String	resultMoney=(String)(msg.obj);
				// Empty or non-numeric input is refused with a hint, and no confirmation is shown.
				try {
					cashWithDraw=Float.valueOf(resultMoney);
				} catch (NumberFormatException e) {
					Toast.makeText(UserCenterAccount.this,"请输入正确的提现金额",Toast.LENGTH_SHORT).show();
					break;
				}
				// The text shows the amount as typed, not as parsed; "2.10" stays "2.10" although
				// cashWithDraw holds 2.1.
				infoConfirm("确认：提取现金 ￥"+resultMoney+" 到你的支付宝帐号："+account+"中");
				
				break;
			}
			super.handleMessage(msg);
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView so its findViewById calls find the inflated views.
		setContentView(R.layout.user_center_account);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("我的账户");
		titleView.setTextSize(16f);
		TextView titleView1 = (TextView) findViewById(R.id.title_bar_confirm);
		titleView1.setVisibility(View.VISIBLE);
		titleView1.setText("提现记录");
		titleView1.setTextSize(13f);
		titleView1.setCompoundDrawables(null, null, null, null);
		titleView1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				GlobalHelper.skipIntoActivity(UserCenterAccount.this, TakeCashRecord.class, IntentActionInfo.ACTIONINFO_NONE);	
			}
		});
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.account_bind_layout);
		layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// account may be null here when no payment account is bound.
				GlobalHelper.skipIntoGoodsActivity(UserCenterAccount.this, UserPaymentBind.class, IntentActionInfo.ACTIONINFO_NONE, account);
			}
		});
		
		Button mBtn=(Button) findViewById(R.id.account_button_take);
		mBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getMessageInfo("输入提现金额",mHandler);
			}
		});
	}
	
	private void getMessageInfo(String message,Handler mHander){
		// The dialog gets the handler; the entered amount is expected back on it as a what==1
		// message.
		MessageDialog mMessageDialog=new MessageDialog (this,mHander);
		mMessageDialog.setTitle(message);
		mMessageDialog.show();
	}
	
	private void infoConfirm(String info){
		dialog=new CustomDialog(this, R.layout.accusation_layout,R.style.MyDialog, info,
				new OnCustomListener() {
					@Override
					public void onClicked(View view) {
						switch (view.getId()) {
						// Confirm closes the dialog and then sends the withdrawal; cancel only
						// closes it.
						case R.id.accuse_confirm:
							// 关闭对话框
							dialog.dismiss();
							takeMoney();
							break;
						case R.id.accuse_cancel:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		dialog.show();
	}
	
	private void takeMoney(){
		CallbackFunction mCallbackFunction =new CallbackFunction() {
			
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(response.toString());
					// Only the code "00000" counts as success. The shown balance is then reduced
					// locally without a refetch, for example 50.0 - 12.5 shows "￥37.5". Any other
					// code shows the server's message in a long toast.
					if(response.getJSONObject("responseCode").getString("code").equals("00000")){
						totalMoney=totalMoney-cashWithDraw;
						((TextView)findViewById(R.id.account_number)).setText("￥"+totalMoney);
					}else {
						Toast.makeText(UserCenterAccount.this,response.getJSONObject("responseCode").getString("message"),Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		};
		
		GlobalHelper.setCallBack(mCallbackFunction);
		
		String mUrl = getString(R.string.base_url)
				+ getString(R.string.take_cash_url) + "?token="
				+ GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();
			// Sent in hundredths, rounded: 2.1, whose float times 100 is 209.99998, becomes 210.
			infoList.put("amount", Math.round(cashWithDraw*100));
			// The payout type is always "alipay", matching the bound account shown in the
			// confirmation.
			infoList.put("type", "alipay");
			GlobalHelper.httpServer(this, mUrl, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private void getUserInfo(){
		CallbackFunction mCallbackFunction =new CallbackFunction() {
			
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(response.toString());
					// Only account entries whose type is "01" set the balance, and if several
					// match, the last one wins. The balance is in hundredths, so 3750 is shown as
					// "￥37.5".
					if(!response.isNull("data")&&!response.getJSONObject("data").isNull("account")){
						for(int i=0;i<response.getJSONObject("data").getJSONArray("account").length();i++){
							if(response.getJSONObject("data").getJSONArray("account").getJSONObject(i).getString("type").equals("01")){							
								totalMoney=response.getJSONObject("data").getJSONArray("account").getJSONObject(i).getInt("balance")/100f;
								((TextView)findViewById(R.id.account_number)).setText("￥"+totalMoney);
							}
						}
					}
					// The screen counts as unbound when data is missing or alipayAccount is
					// missing, null or empty. In that case the label turns grey and account is
					// cleared; otherwise the label turns green and the account is kept.
					if(response.isNull("data")||response.getJSONObject("data").isNull("alipayAccount")||response.getJSONObject("data").getString("alipayAccount").equals("")){
						((TextView)findViewById(R.id.account_bind_state)).setText("未绑定");
						((TextView)findViewById(R.id.account_bind_state)).setTextColor(0xff595757);
						account=null;
					}else{
						((TextView)findViewById(R.id.account_bind_state)).setText("已绑定");
						((TextView)findViewById(R.id.account_bind_state)).setTextColor(0xff22ac38);
						account=response.getJSONObject("data").getString("alipayAccount");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		};
		GlobalHelper.setCallBack(mCallbackFunction);
		
		String mUrl = getString(R.string.base_url)+ getString(R.string.get_user_info_url)+ "?token="+ GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();//无须参数
			GlobalHelper.httpServer(this, mUrl, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	@Override
	protected void onResume() {
		// Fetching on every resume refreshes the balance and binding after returning from
		// UserPaymentBind or TakeCashRecord.
		getUserInfo();
		MobclickAgent.onPageStart("CashWithdraw Record"); //统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("CashWithdraw Record"); 
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
