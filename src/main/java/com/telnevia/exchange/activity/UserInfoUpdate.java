/*
 * Edits one field of the locally stored user profile, chosen by the view id passed in the
 * "userInfoType" extra. onCreate reads that id, and initTitleView sets up the title bar and the
 * shared text, edit and icon views for that mode. getUserInfo then fills those views from the JSON
 * string kept under "userInfo" in the default SharedPreferences. Text fields switch to an EditText
 * seeded from the loaded value, while the sex mode tracks the choice in sexId and femaleSelected.
 * The back arrow and the save button both call back, which turns the current value into a string
 * and hands it to GlobalHelper.backUpdate.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUpdate extends Activity {

	/**
	 * Holds one of the R.id.user_linearlayout_* ids, and every switch in this class branches on
	 * it.
	 */
	private int mInfoType;
	private ImageView cancelImgView;
	private LinearLayout dividerView;
	private TextView femaleTextView;
	/**
	 * Shows the current value in the text modes and is the male option in the sex mode.
	 */
	private TextView nameMaleTextView;
	private EditText infoEditView;
	/**
	 * Female tick in the sex mode; cancelImgView serves as the male tick there and as the clear
	 * button in the other modes.
	 */
	private ImageView sexSelectView;
	private boolean femaleSelected;
	/**
	 * 1 means male and 2 means female; it stays 0 only while no sex mode has set it.
	 */
	private int sexId = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getInt returns 0 when the key is absent, and 0 matches no case, so the views keep
		// their layout defaults and back passes null.
		mInfoType=this.getIntent().getExtras().getInt("userInfoType"); 
		
		setContentView(R.layout.usercenter_infoupdate);
		// Must follow setContentView, because every findViewById below needs the inflated layout.
		initTitleView(mInfoType);
		
	}
	
	private void initTitleView(int mode) {
		// back view
		TextView mBackView = (TextView) this.findViewById(R.id.title_bar_back);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setText("    ");
		mBackView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				back(mInfoType);
			}
		});
		
		// title view
		TextView titleView = (TextView) this.findViewById(R.id.title_bar_title);

		// menu view
		TextView saveView = (TextView) this.findViewById(R.id.title_bar_confirm);
		saveView.setText("保存");
		saveView.setTextSize(14);
		saveView.setTextColor(Color.rgb(254, 0, 80));
		saveView.setCompoundDrawables(null, null, null, null);
		saveView.setVisibility(View.VISIBLE);
		// Save takes the same path as the back arrow: both report the current value through back.
		saveView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				back(mInfoType);
			}
		});
		
		// sex select view
		sexSelectView = (ImageView) this.findViewById(R.id.select_btn_id);
		sexSelectView.setImageResource(R.drawable.sex_select);
		sexSelectView.setVisibility(View.GONE);
		// The female tick stays hidden until the sex mode loads female or the user taps the female
		// option.
		femaleSelected = false;
		
		cancelImgView = (ImageView) this.findViewById(R.id.cancel_btn_id);
		// In the sex mode cancelImgView is the male tick, so it gets no clear listener.
		if(mode != R.id.user_linearlayout_sex){
			cancelImgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelImgView.setVisibility(View.GONE);
					infoEditView.setText("");
				}
			});
		}
		
		switch(mode){
			case R.id.user_linearlayout_name:{
				titleView.setText("用户名");
				
				nameMaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_text);
				nameMaleTextView.setText("卡票帮");
				// getUserInfo must run before editInfoClick, because the EditText copies
				// nameMaleTextView's text; in the other order the box would show the placeholder.
				getUserInfo(R.id.user_linearlayout_name);
				editInfoClick(1);
				
				dividerView = (LinearLayout) this.findViewById(R.id.infoupdate_divider_id);
				dividerView.setVisibility(View.GONE);
				
				femaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_female);
				femaleTextView.setVisibility(View.GONE);
			}
			break;
			case R.id.user_linearlayout_sex:{
				titleView.setText("性别");
				
				nameMaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_text);
				nameMaleTextView.setText("男");
				nameMaleTextView.setVisibility(View.VISIBLE);
				nameMaleTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only with female selected does this branch change state,
						// switching from female to male.
						if(femaleSelected){
							cancelImgView.setImageResource(R.drawable.sex_select);
							cancelImgView.setVisibility(View.VISIBLE);
							sexSelectView.setImageResource(R.drawable.sex_select);
							// INVISIBLE rather than GONE keeps the icon's space in the layout.
							sexSelectView.setVisibility(View.INVISIBLE);
							sexId = 1;
							femaleSelected = false;
						}
					}
				});
				
				dividerView = (LinearLayout) this.findViewById(R.id.infoupdate_divider_id);
				dividerView.setVisibility(View.VISIBLE);
				
				femaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_female);
				femaleTextView.setVisibility(View.VISIBLE);
				femaleTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!femaleSelected){
							cancelImgView.setImageResource(R.drawable.sex_select);
							cancelImgView.setVisibility(View.INVISIBLE);
							
							sexSelectView.setImageResource(R.drawable.sex_select);
							sexSelectView.setVisibility(View.VISIBLE);
							sexId = 2;
							femaleSelected = true;
						}
					}
				});
				
				
				// Shows male before loading, so if getUserInfo fails the screen still shows a
				// choice that matches sexId 1.
				cancelImgView.setImageResource(R.drawable.sex_select);
				cancelImgView.setVisibility(View.VISIBLE);
				sexId = 1;
				getUserInfo(R.id.user_linearlayout_sex);
				
			}
			break;
			// Only the title is set here; no view is prepared, and back has no birthday case, so
			// it passes null.
			case R.id.user_linearlayout_birthday:{
				titleView.setText("出生日期");
			}
			break;
			case R.id.user_linearlayout_email:{
				titleView.setText("邮箱");
				
				nameMaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_text);
				nameMaleTextView.setText("xxx@xxxx.com");
				getUserInfo(R.id.user_linearlayout_email);
				editInfoClick(4);
				
				dividerView = (LinearLayout) this.findViewById(R.id.infoupdate_divider_id);
				dividerView.setVisibility(View.GONE);
				
				femaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_female);
				femaleTextView.setVisibility(View.GONE);
			}
			break;
			case R.id.user_linearlayout_contact:{
				titleView.setText("手机号");
				
				nameMaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_text);
				nameMaleTextView.setText("13912345678");
				getUserInfo(R.id.user_linearlayout_contact);
				editInfoClick(3);
				
				dividerView = (LinearLayout) this.findViewById(R.id.infoupdate_divider_id);
				dividerView.setVisibility(View.GONE);
				
				femaleTextView = (TextView) this.findViewById(R.id.infoupdate_user_private_female);
				femaleTextView.setVisibility(View.GONE);
			}
			break;
		}

	}
	
	/**
	 * Maps the mode to the string reported; in the sex mode any sexId other than 1 yields "女".
	 */
	private void back(int mode){
		String info = null;
		switch(mode){
		case R.id.user_linearlayout_name:
			info = infoEditView.getText().toString();
			break;
		case R.id.user_linearlayout_sex:
			if(sexId == 1)
				info = "男";
			else
				info = "女";
			break;
		case R.id.user_linearlayout_email:
			info = infoEditView.getText().toString();
			break;
		case R.id.user_linearlayout_contact:
			info = infoEditView.getText().toString();
			break;
		}
		GlobalHelper.backUpdate(this, info);
	}
	
	/**
	 * Hides the label, shows the EditText prefilled with the label's text and puts the cursor at
	 * the end. back reads infoEditView in the text modes, so it depends on this having run.
	 */
	private void editInfoClick(int mode){
		
		//将TextView隐藏，换成EditText
		nameMaleTextView.setVisibility(View.GONE);
		infoEditView = (EditText) this.findViewById(R.id.infoupdate_user_private_edit);
		infoEditView.setVisibility(View.VISIBLE);
		infoEditView.setText(nameMaleTextView.getText().toString());
		infoEditView.setFocusable(true);
		// The selection index equals the text length, so for an 11-digit number the cursor lands
		// at 11, after the last digit.
		infoEditView.setSelection(infoEditView.getText().toString().length());
	
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * A stored string that does not parse, or a missing key, raises JSONException. It is caught
	 * and printed, and the view keeps the placeholder set by initTitleView.
	 */
	private void getUserInfo(int mode){
		try{
			SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			JSONObject userInfo = new JSONObject(mSharedPerferences.getString("userInfo", ""));
			
			switch(mode){
				case R.id.user_linearlayout_name:{
					// org.json returns the text "null" for a JSON null, which is shown as empty;
					// the contact case below has no such check.
					if(userInfo.getString("name").equals("null")){
						nameMaleTextView.setText("");
					}	
					else{
						nameMaleTextView.setText(userInfo.getString("name"));
					}
				}
				break;
				case R.id.user_linearlayout_sex:{
					// 2 selects female; any other stored value counts as male, as the default icons
					// show. femaleSelected follows, so a tap on the other option switches.
					sexId = userInfo.getInt("sex") == 2 ? 2 : 1;
					if(sexId == 1){
						cancelImgView.setImageResource(R.drawable.sex_select);
						cancelImgView.setVisibility(View.VISIBLE);
						sexSelectView.setImageResource(R.drawable.sex_select);
						sexSelectView.setVisibility(View.INVISIBLE);
					}	
					else if(sexId == 2){
						cancelImgView.setImageResource(R.drawable.sex_select);
						cancelImgView.setVisibility(View.INVISIBLE);
						sexSelectView.setImageResource(R.drawable.sex_select);
						sexSelectView.setVisibility(View.VISIBLE);
						// With femaleSelected true, a later tap on the male option switches the
						// selection back.
						femaleSelected = true;
					}
				}
				break;
				case R.id.user_linearlayout_birthday:{
					
				}
				break;
				case R.id.user_linearlayout_email:{
					if(userInfo.getString("email").equals("null")){
						nameMaleTextView.setText("");
					}	
					else{
						nameMaleTextView.setText(userInfo.getString("email"));
					}
				}
				break;
				case R.id.user_linearlayout_contact:{
					nameMaleTextView.setText(userInfo.getString("mobilePhone"));
				}
				break;
			}	
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the edited value of the current mode into the stored JSON, saves it and closes the
	 * screen. On JSONException nothing is saved and the screen stays open.
	 */
	private void saveUserInfoChanges(int mode){
		try{
			SharedPreferences mSharedPerferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			JSONObject userInfo = new JSONObject(mSharedPerferences.getString("userInfo", ""));
			
			switch(mode){
				case R.id.user_linearlayout_name:{
					userInfo.put("name",infoEditView.getText().toString());
				}
				break;
				case R.id.user_linearlayout_sex:{
					userInfo.put("sex", sexId);
				}
				break;
				case R.id.user_linearlayout_birthday:{
					
				}
				break;
				case R.id.user_linearlayout_email:{
					userInfo.put("email", infoEditView.getText().toString());
				}
				break;
				case R.id.user_linearlayout_contact:{
					userInfo.put("mobilePhone", infoEditView.getText().toString());
				}
				break;
			}	
			
			SharedPreferences.Editor mEditor = mSharedPerferences.edit(); 
			mEditor.putString("userInfo", userInfo.toString());
			// commit writes before it returns, so the data is stored before finish runs.
			mEditor.commit();
			
			this.finish();
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onResume() {
		// The page name must match the one given to onPageEnd in onPause so that the analytics can
		// pair the two calls.
		MobclickAgent.onPageStart("我的资料更新");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("我的资料更新");
		MobclickAgent.onPause(this);
		super.onPause();
	}	
}
