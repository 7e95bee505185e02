/*
 * Form for one delivery address with four fields (name, phone, postcode, detail), opened in add or
 * edit mode. onCreate reads the mode and, for edit, the 1-based address number; initView then sets
 * the title-bar buttons for that mode, and initEditView wires the field rows and fills the fields
 * from the stored address. In add mode the right button saves a new address and the left one only
 * closes; in edit mode the right button deletes and the left one saves changes in place. Saves go
 * through saveAddress, which stops at the first empty field and finishes only when GlobalHelper
 * reports success.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserCenterAddressUpdate extends Activity implements OnClickListener {
	
	/**
	 * Read by the title-bar listeners at click time, not only during setup.
	 */
	private int actionId;
	/**
	 * Assigned only in edit mode, so it stays 0 when adding a new address.
	 */
	private int numberId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_address_update);
	
		// ACTIONINFO_ADDRESS_ADD means a new address; ACTIONINFO_ADDRESS_EDIT means editing the one
		// numbered by the "AddressId" extra.
		this.actionId = this.getIntent().getExtras().getInt("MyIntentAction");
		if (this.actionId == IntentActionInfo.ACTIONINFO_ADDRESS_EDIT) {
			this.numberId = this.getIntent().getExtras().getInt("AddressId");
		}
		// initView must run before initEditView only in that both need the layout; initView
		// receives the mode as a parameter that matches actionId.
		initView(actionId);
		initEditView();
		super.onCreate(savedInstanceState);
	}
	/**
	 * Tapping anywhere on a field's row moves focus into that field through onClick.
	 */
	private void initEditView() {
		LinearLayout mLayout;
		
		mLayout = (LinearLayout) findViewById(R.id.address_name_layout_id);
		mLayout.setOnClickListener(this);
		
		mLayout = (LinearLayout) findViewById(R.id.address_phone_layout_id);
		mLayout.setOnClickListener(this);
		
		mLayout = (LinearLayout) findViewById(R.id.address_postcode_layout_id);
		mLayout.setOnClickListener(this);
		
		mLayout = (LinearLayout) findViewById(R.id.address_detail_layout_id);
		mLayout.setOnClickListener(this);
		
		
		if (this.actionId == IntentActionInfo.ACTIONINFO_ADDRESS_EDIT) {
			try {
				// Fields are filled in the order name, phone, postcode, detail; a missing key
				// stops the filling there, leaving later fields empty, and the error is only
				// printed.
				JSONObject object = GlobalHelper.getReceptionAddressItem(UserCenterAddressUpdate.this, this.numberId);
				
				EditText mEditText = (EditText)this.findViewById(R.id.address_name_value);
				mEditText.setText(object.getString("receName"));
				
				mEditText = (EditText)this.findViewById(R.id.address_phone_value);
				mEditText.setText(object.getString("recePhone"));
				
				mEditText = (EditText)this.findViewById(R.id.address_postcode_value);
				mEditText.setText(object.getString("receCode"));
				
				mEditText = (EditText)this.findViewById(R.id.address_detail_value);
				mEditText.setText(object.getString("receAddress"));
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		EditText mEditorText;
		switch (v.getId()) {
		case R.id.address_name_layout_id:
			mEditorText = (EditText) findViewById(R.id.address_name_value);
			mEditorText.setCursorVisible(true);
			mEditorText.requestFocus();
			break;
		case R.id.address_phone_layout_id:
			mEditorText = (EditText) findViewById(R.id.address_phone_value);
			mEditorText.setCursorVisible(true);
			mEditorText.requestFocus();
			break;
		case R.id.address_postcode_layout_id:
			mEditorText = (EditText) findViewById(R.id.address_postcode_value);
			mEditorText.setCursorVisible(true);
			mEditorText.requestFocus();
			break;
		case R.id.address_detail_layout_id:
			mEditorText = (EditText) findViewById(R.id.address_detail_value);
			mEditorText.setCursorVisible(true);
			mEditorText.requestFocus();
			break;
		}
	}
	
	/**
	 * Removes the stored address with this 1-based number through GlobalHelper.
	 */
	private void delAddress(int index){
		GlobalHelper.delAddressItem(this, index);
	}
	
	/**
	 * Edit-mode save: overwrites the stored address numbered index.
	 */
	private void updateAddress(int index) {
		saveAddress(false, index);
	}
	
	/**
	 * Example: name and phone filled but postcode empty puts the cursor in postcode and never
	 * checks the detail field. Only a truly empty string counts as empty, so a field holding a
	 * single space passes.
	 */
	private void saveAddress(boolean addAddress, int index) {
		GlobalHelper.getAddressNumber(this);
		try {
			JSONObject addressItem = new JSONObject();
			
			// An empty field gets the focus and stops the save
			EditText mEditorText = (EditText) findViewById(R.id.address_name_value);
			if (mEditorText.getText().toString().equals("")) {
				mEditorText.setCursorVisible(true);
				mEditorText.requestFocus();
				return;
			}
			else {
				addressItem.put("receName", mEditorText.getText().toString());
			}
			
			mEditorText = (EditText) findViewById(R.id.address_phone_value);
			if (mEditorText.getText().toString().equals("")) {
				mEditorText.setCursorVisible(true);
				mEditorText.requestFocus();
				return;
			}
			else {
				addressItem.put("recePhone", mEditorText.getText().toString());
			}
			
			mEditorText = (EditText) findViewById(R.id.address_postcode_value);
			if (mEditorText.getText().toString().equals("")) {
				mEditorText.setCursorVisible(true);
				mEditorText.requestFocus();
				return;
			}
			else {
				addressItem.put("receCode", mEditorText.getText().toString());
			}
			
			mEditorText = (EditText) findViewById(R.id.address_detail_value);
			if (mEditorText.getText().toString().equals("")) {
				mEditorText.setCursorVisible(true);
				mEditorText.requestFocus();
				return;
			}
			else {
				addressItem.put("receAddress", mEditorText.getText().toString());
			}
			
			System.out.println(addressItem.toString());
			
			// The append path does not use index; only the overwrite path passes it to
			// GlobalHelper.
			if (addAddress) {
				// When the helper returns false the screen stays open with no message.
				if (GlobalHelper.saveReceptionAddresses(this, addressItem)) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else {
				if (GlobalHelper.updateReceptionAddress(this, addressItem, index)) {
					Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		} 
	}
	
	private void initView(final int id) {
		TextView mTextView2 = (TextView) findViewById(R.id.title_bar_confirm);
		mTextView2.setVisibility(View.VISIBLE);
		mTextView2.setTextSize(14);
		mTextView2.setCompoundDrawables(null, null, null, null);
		mTextView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode deletes the address numbered numberId, shows a toast and closes the
				// screen.
				if (actionId == IntentActionInfo.ACTIONINFO_ADDRESS_ADD) {
					saveAddress(true, 65535);
				}
				else {
					delAddress(numberId);
					Toast.makeText(UserCenterAddressUpdate.this, "删除成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
		TextView mTitleView = (TextView) findViewById(R.id.title_bar_title);
		TextView mTextView0 = (TextView) findViewById(R.id.address_default);
		// In add mode the address_default view is hidden; in edit mode tapping it only shows a
		// toast.
		if (id == IntentActionInfo.ACTIONINFO_ADDRESS_ADD) {
			mTextView2.setText("\u4fdd\u5b58");
			mTitleView.setText("\u65b0\u589e\u6536\u8d27\u5730\u5740");
			mTextView0.setVisibility(View.GONE);
		}
		else {
			mTextView2.setText("\u5220\u9664");
			mTitleView.setText("\u7f16\u8f91\u6536\u8d27\u5730\u5740");
			TextView editTextView = (TextView)findViewById(R.id.address_default);
			editTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(UserCenterAddressUpdate.this, "set default done !", Toast.LENGTH_SHORT).show();
				}
			});
		}
		mTitleView.setTextSize(16);
		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		if (id == IntentActionInfo.ACTIONINFO_ADDRESS_ADD) {
			mTextView1.setText("   ");
		}
		else {
			mTextView1.setText("\u66f4\u65b0");
		}
	
		// In edit mode the left button saves, and saveAddress closes the screen only on success, so
		// an empty field gets the focus and the screen stays open.
		mTextView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// id is the final parameter captured by this listener, the same value as actionId.
				if (id == IntentActionInfo.ACTIONINFO_ADDRESS_ADD) {
					// Don't update, only finish the update activity
					finish();
				}
				else {
					updateAddress(numberId);
				}
			}
		});

	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("\u5730\u5740\u66f4\u65b0");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("\u5730\u5740\u66f4\u65b0");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
