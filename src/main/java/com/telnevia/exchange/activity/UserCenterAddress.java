/*
 * Lists the locally stored delivery addresses and either hands one back to the caller or opens
 * UserCenterAddressUpdate to add or edit one. The list is built through GeneralItemManager in
 * onCreate and again in each onResume, so changes made in the editor show on return. Both back
 * paths end in back, which sets result code ADDRESS_SELECT with a "PaymentAddressName" extra and
 * finishes. The title-bar back button first posts the full address list to the server; the
 * hardware back key returns without posting.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.utils.GeneralItemManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GlobalHelper.CallbackFunction;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterAddress extends Activity {
	
	/**
	 * Set once in onCreate and read by the row-click listener at tap time.
	 */
	private int actionId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_center_address);
		// The caller must supply the "MyIntentAction" extra; ACTIONINFO_ADDRESS_NEW makes a row tap
		// return that address instead of opening the editor.
		this.actionId = this.getIntent().getExtras().getInt("MyIntentAction");
		// Both helpers look up views, so they must run after setContentView has loaded the layout.
		initView();
		setupAddressList();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		TextView mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mTitleView.setText("\u6536\u8d27\u5730\u5740\u7ba1\u7406");
		mTitleView.setTextSize(16);
		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setText("   ");
		mTextView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back2Center();
			}
		});

		TextView mTextView2 = (TextView) findViewById(R.id.title_bar_confirm);
		mTextView2.setVisibility(View.VISIBLE);
		mTextView2.setText("\u65b0\u589e");
		mTextView2.setTextColor(Color.RED);
		mTextView2.setTextSize(14);
		mTextView2.setCompoundDrawables(null, null, null, null);
		mTextView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action ACTIONINFO_ADDRESS_ADD opens the editor for a new address.
				GlobalHelper.skipIntoActivity(UserCenterAddress.this, UserCenterAddressUpdate.class, IntentActionInfo.ACTIONINFO_ADDRESS_ADD);
			}
		}); 
	}
	private void setupAddressList() {
		ListView mListView = (ListView)findViewById(R.id.address_list);
		// A new manager is created on each call and fills the list from the given row layout
		// through setupChannelView.
		GeneralItemManager mGeneralItem = new GeneralItemManager(this, findViewById(R.id.address_layout_id), R.id.address_list, R.layout.address_general);
		mGeneralItem.setupChannelView();

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored addresses are numbered from 1
				if (actionId == IntentActionInfo.ACTIONINFO_ADDRESS_NEW) {
					try {
						// Row position 2 reads stored item 3; a failed lookup or missing key is
						// only printed and the screen stays open.
						JSONObject object = GlobalHelper.getReceptionAddressItem(UserCenterAddress.this, position+1);
						back(object.getString("receAddress"));
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
				else {
					// Action ACTIONINFO_ADDRESS_EDIT opens the editor on an existing address, passing its
					// 1-based number.
					GlobalHelper.skipIntoActivityWithInt(UserCenterAddress.this, UserCenterAddressUpdate.class, IntentActionInfo.ACTIONINFO_ADDRESS_EDIT, position+1);
				}
			}
		});
	}
	/**
	 * Reads addresses 1 through getAddressNumber, renames the local keys receName, recePhone,
	 * receAddress and receCode to uname, phone, addr and zipCode, and posts them as a
	 * "deliveryAddress" array. Both response handlers only print the reply.
	 */
	private void updateAddress2Server() {
		
		GlobalHelper.setCallBack(new CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(" response is: "+ response.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println(" failure info is: "+ errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
		// The server token is appended as a query parameter after the two string resources.
		String url = this.getString(R.string.base_url) + this.getString(R.string.user_info_update_url)+"?token="+GlobalHelper.getServerToken(UserCenterAddress.this);
		try {
			JSONObject object;
			JSONObject infoList = new JSONObject();
			JSONArray deliveryAddress = new JSONArray();
			
			// With zero stored addresses the loop body never runs and an empty "deliveryAddress"
			// array is still posted.
			int number = GlobalHelper.getAddressNumber(UserCenterAddress.this);
			for (int i=1;i<=number;i++) {
				object = GlobalHelper.getReceptionAddressItem(UserCenterAddress.this, i);
				JSONObject deliveryItem = new JSONObject();
				deliveryItem.put("uname", object.getString("receName"));
				deliveryItem.put("phone", object.getString("recePhone"));
				deliveryItem.put("addr", object.getString("receAddress"));
				deliveryItem.put("zipCode", object.getString("receCode"));
				deliveryAddress.put(deliveryItem);
			}
			
			infoList.put("deliveryAddress", deliveryAddress);
			GlobalHelper.httpServer(UserCenterAddress.this, url, infoList);
		} catch (Exception e) {
			// A missing key in any one stored address aborts the whole upload before httpServer,
			// and the error is only printed.
			System.out.println(e.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns an empty name, so a caller waiting on code ADDRESS_SELECT gets "" rather than an
		// address.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back("");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every exit from this screen comes through here; an empty string marks that no address was
	 * picked.
	 */
	private void back(String data) {
		Intent mIntent = new Intent();
        mIntent.putExtra("PaymentAddressName", data);
        setResult(ReturnCode4Refresh.ADDRESS_SELECT, mIntent);
        finish();
	}
	
	private void back2Center() {
        this.updateAddress2Server();
		this.back("");
	}
	
	@Override
	protected void onResume() {
		// Rebuilding here picks up addresses added, edited or deleted in the editor; since
		// onResume follows onCreate, the first display sets the list up twice.
		this.setupAddressList();
		// The page name must match the one passed to onPageEnd in onPause so the analytics session
		// pairs up.
		MobclickAgent.onPageStart("\u6536\u8d27\u5730\u5740\u7ba1\u7406");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("\u6536\u8d27\u5730\u5740\u7ba1\u7406");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
