/*
 * Shows the signed-in user's stored profile on one screen and collects edits before sending them
 * to the server. Name, sex, email and phone are each edited in a separate activity started for a
 * result and keyed by the row's view id. The birthday is set through a date picker. The photo
 * comes from the camera or gallery and is uploaded right away, and only the returned URL is kept
 * in headUrl. Nothing is sent until the back control is pressed: the displayed texts are then
 * posted, and only a successful reply copies them into the local store and closes the screen.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.utils.DateTimePickDialogUtil;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

//Display the login users' info and give oppotunities to change them 
public class UserCenterInfo extends Activity implements OnClickListener{

	private EditText              birthdayDate;  //user info for display and change
	private ImageView             userIcon;  //user info for user photo icon to display
	private SelectPicPopupWindow  menuWindow; //window popup to get photo from camera or album
	
	private int 	             actionId; 
	/**
	 * Profile image URL sent as headUrl on save. It is filled from the stored user unless userType
	 * is 3, and replaced by the first url in the upload reply after a successful upload; otherwise
	 * it stays null.
	 */
	private String               headUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView so that every findViewById call in it resolves against
		// this screen.
		setContentView(R.layout.user_center_info);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.title_bar_title);
		titleView.setText("我的资料");
		
		View iconView = findViewById(R.id.user_icon);
		iconView.setOnClickListener(this);
		
		LinearLayout userName = (LinearLayout) findViewById(R.id.user_linearlayout_name);
		userName.setOnClickListener(this);
		
		LinearLayout userIconLinear = (LinearLayout) findViewById(R.id.user_linearlayout_icon);
		userIconLinear.setOnClickListener(this);
		
		LinearLayout userSex = (LinearLayout) findViewById(R.id.user_linearlayout_sex);
		userSex.setOnClickListener(this);
		
		LinearLayout userBirthday = (LinearLayout) findViewById(R.id.user_linearlayout_birthday);
		userBirthday.setOnClickListener(this);
		
		LinearLayout userEmail = (LinearLayout) findViewById(R.id.user_linearlayout_email);
		userEmail.setOnClickListener(this);
		
		LinearLayout userContact = (LinearLayout) findViewById(R.id.user_linearlayout_contact);
		userContact.setOnClickListener(this);

		/*if on click  user photo icon(ImageView) to update, call back the image view to be update*/
		userIcon = (ImageView) findViewById(R.id.user_icon_photo);
		
		/*update the info of date of birth without using input keyboard but with calendar to pick date*/
		birthdayDate = (EditText)findViewById(R.id.user_birthday_info);
		// TYPE_NULL keeps the soft keyboard from opening, so the birthday is only changed through
		// the date picker opened by a click on the row or on the field.
		birthdayDate.setInputType(InputType.TYPE_NULL);
		birthdayDate.setOnClickListener(this);
		
		// Runs last, after userIcon has been bound, because it loads the photo into that view.
		updateUserInfo();
	}
	
	private void updateUserInfo() {
		// Fields are filled only for a signed-in user; otherwise the layout's default texts
		// remain.
		if (GlobalHelper.isLoginedUserInfo(this)) {
			LocalUserInfo userInfo = GlobalHelper.getLoginedUserInfo(this);
			
			TextView textView = (TextView) findViewById(R.id.user_name_info);
			textView.setText(userInfo.screen_name);
			
			textView = (TextView) findViewById(R.id.user_sex_info);
			textView.setText(userInfo.gender);
			
			EditText birthdayView = (EditText) findViewById(R.id.user_birthday_info);
			birthdayView.setText(userInfo.birthday);
			
			textView = (TextView) findViewById(R.id.user_email_info);
			textView.setText(userInfo.email);
			
			textView = (TextView) findViewById(R.id.user_contact_info);
			textView.setText(userInfo.phone);
			
			// userType 3 loads the photo from a local file name. Every other type loads the stored
			// URL and also keeps it in headUrl, so a later save sends it back unchanged.
			if (userInfo.userType == 3) {
				GlobalHelper.setUserPhoto(userIcon, "userIcon.png");
			} else {
				GlobalHelper.setUpImage(this, userInfo.profile_image_url, userIcon.getId());
				headUrl = userInfo.profile_image_url;
			}
		}
	}
	
	/**
	 * Copies the texts now on screen back into the stored user object and saves it, also copying
	 * screen_name into userName. It is called only from the save success callback, so local data
	 * changes only after the server has accepted the same values.
	 */
	private void updateUserInfoLocal() {
		LocalUserInfo userInfo = GlobalHelper.getLoginedUserInfo(this);
		
		TextView textView = (TextView)findViewById(R.id.user_name_info);
		userInfo.screen_name = textView.getText().toString();
		userInfo.userName    = userInfo.screen_name;
		
		textView = (TextView)findViewById(R.id.user_sex_info);
		userInfo.gender = textView.getText().toString();
		
		EditText birthdayView = (EditText) findViewById(R.id.user_birthday_info);
		userInfo.birthday = birthdayView.getText().toString();
		
		textView = (TextView)findViewById(R.id.user_email_info);
		userInfo.email   =  textView.getText().toString();
		
		textView = (TextView)findViewById(R.id.user_contact_info);
		userInfo.phone   =  textView.getText().toString();
		
		GlobalHelper.saveLoginedUserInfo(this, userInfo);
	}
	
	private void getUserInfoFromServer() {
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				System.out.println("get user info successfully : "+ response.toString());
			}
			
			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println("get failure info: "+ errorResponse.toString());
					updateUserInfo();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
		String url = getString(R.string.base_url) + getString(R.string.get_user_info_url)
				+ "?token=" + GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList =  new JSONObject();  
			infoList.put("id", GlobalHelper.getServerUserID(this));
			GlobalHelper.httpServer(this, url, infoList);
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back does not close the screen directly. It posts the edits, and finish runs only from
		// the success callback, so a failed save leaves the user on this screen with the edits
		// still shown.
		case R.id.title_bar_back:
			updateUserInfo2Server();
			break;
		case R.id.user_linearlayout_name:
			actionId = ReturnCode4Refresh.USERNAMEUPDATE;
			skipIntoActivity(R.id.user_linearlayout_name,actionId);
			break;
		case R.id.user_linearlayout_icon:
		case R.id.user_icon:
			// The popup's item listener is itemsOnClick, which closes the popup and starts the
			// camera or gallery request.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) this.findViewById(R.id.view_id), Gravity.BOTTOM
												| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.user_linearlayout_sex:
			actionId = ReturnCode4Refresh.USERSEXUPDATE;
			skipIntoActivity(R.id.user_linearlayout_sex,actionId);
			break;
		case R.id.user_birthday_info:
		case R.id.user_linearlayout_birthday:
			/*add a date picker to show*/
			String initEndDateTime = "2011年1月1日"; // 初始化设置时间为：2011年1月1日
		    DateTimePickDialogUtil dateTimePicKDialog =new DateTimePickDialogUtil( UserCenterInfo.this,
		    		initEndDateTime);
		    dateTimePicKDialog.datePicKDialog(birthdayDate);

			break;
		case R.id.user_linearlayout_email:
			actionId = ReturnCode4Refresh.USEREMAILUPATE;
			skipIntoActivity(R.id.user_linearlayout_email,actionId);
			break;
		case R.id.user_linearlayout_contact:
			actionId = ReturnCode4Refresh.USERPHONEUPDATE;
			skipIntoActivity(R.id.user_linearlayout_contact,actionId);
			break;
		default:
			break;
		}
	}
	
	/**
	 * mode is the clicked row's view id. It goes into the intent as userInfoType and is also the
	 * request code, which lets onActivityResult switch on it to choose which field receives the
	 * returned text.
	 */
	private void skipIntoActivity(int mode, int actionId) {
		Intent mIntent = new Intent();
		mIntent.putExtra("userInfoType", mode);
		mIntent.setClass(UserCenterInfo.this,UserInfoUpdate.class);
		startActivityForResult(mIntent, mode);
	}

	private void updateUserInfo2Server() {
		// The handlers are set before httpServer is called, so they are in place when the reply
		// arrives.
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				System.out.println("update user info successfully : "+ response.toString());
				// updateUserInfoLocal reads the same on-screen texts that were just posted, so the
				// stored values match the ones sent.
				updateUserInfoLocal();
				finish();
			}
			
			@Override
			public void onRespFail(JSONObject errorResponse) {
				// On failure nothing is saved and the screen stays open. The catch also covers a
				// null errorResponse, whose toString would throw.
				try {
					System.out.println("update user info fail : "+ errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
		String url = getString(R.string.base_url) + getString(R.string.user_info_update_url)
				+ "?token=" + GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList =  new JSONObject();  
			TextView textView = (TextView) findViewById(R.id.user_name_info);
			infoList.put("name", textView.getText().toString());
			textView = (TextView) findViewById(R.id.user_email_info);
			infoList.put("email", textView.getText().toString());
			// If headUrl is still null, org.json's put removes the key, so the request then
			// carries no headUrl field.
			infoList.put("headUrl", headUrl);
			
			textView = (TextView) findViewById(R.id.user_sex_info);
			// sex is 1 only when the displayed text equals this literal exactly; any other text,
			// including an empty one, sends 0.
			int sex = textView.getText().toString().equals("男")? 1 : 0;
			infoList.put("sex", sex);
			
			textView = (TextView)findViewById(R.id.user_birthday_info);
			String dateTimeStr = textView.getText().toString();
			// The birthday is stored on screen with the picker's markers and is reformatted by
			// dateConfig before sending.
			infoList.put("birthDay", dateConfig(dateTimeStr));
			
			textView = (TextView)findViewById(R.id.user_contact_info);
			infoList.put("mobilePhone", textView.getText().toString());
			GlobalHelper.httpServer(this, url, infoList);
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Calls DateTimePickDialogUtil.spliteString with the day, year and month markers to take out
	 * the year, month and day parts. It then joins them with hyphens in year-month-day order.
	 */
	private String dateConfig(String initDateTime){

	    String date = DateTimePickDialogUtil.spliteString(initDateTime, "日",
				"index", "front"); // 日期
	    String yearStr = DateTimePickDialogUtil.spliteString(date, "年",
				"index", "front"); //年份
	    String monthDayStr = 	DateTimePickDialogUtil.spliteString(date, "年",
				"index", "back");   //月日

	    String monthStr =  DateTimePickDialogUtil.spliteString(monthDayStr, "月",
				"index", "front");  //月份
	    String dayOfMonthStr = DateTimePickDialogUtil.spliteString(monthDayStr, "月",
				"index", "back");  //日期
	    return yearStr +"-"+ monthStr +"-"+ dayOfMonthStr ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code USERDETAILUPDATE is treated as a returned text edit, with the new value under
		// "USERINFOUPDATE". Every other result, including a cancel, falls through to the image
		// handling branch.
		if (resultCode == ReturnCode4Refresh.USERDETAILUPDATE) {
			// requestCode is the row id that skipIntoActivity passed to startActivityForResult, so
			// each case matches the row that opened the editor.
			switch (requestCode) {
			case R.id.user_linearlayout_name:
				TextView textView = (TextView) findViewById(R.id.user_name_info);
				textView.setText(data.getExtras().getString("USERINFOUPDATE"));
				break;
			case R.id.user_linearlayout_sex:
				textView = (TextView) findViewById(R.id.user_sex_info);
				textView.setText(data.getExtras().getString("USERINFOUPDATE"));
				break;
			case R.id.user_linearlayout_email:
				textView = (TextView) findViewById(R.id.user_email_info);
				textView.setText(data.getExtras().getString("USERINFOUPDATE"));
				break;
			case R.id.user_linearlayout_contact:
				textView = (TextView) findViewById(R.id.user_contact_info);
				textView.setText(data.getExtras().getString("USERINFOUPDATE"));
				break;
			default:
				break;
			}
		} else {
			// The upload callback is registered before handleActivityResult runs, so it is already
			// set when the shared handler reports a file name.
			GlobalHelper.setUploadImageCallback(new GlobalHelper.UploadImageCallback() {
				@Override
				public void onUploadImage(String fileName) {
					GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
						
						@Override
						public void onRespSuccess(JSONObject response) {
							try {
								System.out.println("upload image file successfully with list is: @!!!!!!\n" + response.getJSONArray("list").toString());
								// Only the first entry's url in the reply's list is kept. It is
								// not sent on its own but goes out with the other fields on the
								// next save.
								headUrl = response.getJSONArray("list").getJSONObject(0).getString("url");
							} catch (JSONException e) {
								System.out.println(e.toString());
								Toast.makeText(UserCenterInfo.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							}
							
						}
						
						@Override
						public void onRespFail(JSONObject errorResponse) {
							Toast.makeText(UserCenterInfo.this, "图片上传失败", Toast.LENGTH_SHORT).show();
							try {
								System.out.println("upload image file successfully with list is: @!!!!!!\n" + errorResponse.toString());
							} catch (Exception e) {
								System.out.println(e.toString());
							}
						}
					});
					
					String url = getString(R.string.upload_url)
							+ "?token=" + GlobalHelper.getServerToken(UserCenterInfo.this);
					// fileName is resolved relative to the external storage root.
					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
					System.out.println("Image file to post Server ::: " + file.toString() + "with url is :### " + url);
					GlobalHelper.uploadServer(UserCenterInfo.this, url, file);
				}
			});
			GlobalHelper.handleActivityResult(UserCenterInfo.this, userIcon, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//implement the menu pop-up window, user chooses camera or gallery changing photo of myself
	private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is closed first. The tapped item's view id tells getPhoto where to take
			// the photo from, and the result comes back through the else branch of
			// onActivityResult.
			menuWindow.dismiss();
			GlobalHelper.getPhoto(UserCenterInfo.this, v.getId());//get user photo from camera or gallery
        }	
	};
	
	@Override
    protected void onResume() {
		// The page name here matches the one ended in onPause, so each visit is reported as a
		// paired start and end.
		MobclickAgent.onPageStart("我的资料");
		MobclickAgent.onResume(this);
		super.onResume();
    }
    
    @Override
    protected void onPause() {
		// Ending the page before super.onPause mirrors onResume, where the page is started before
		// super.onResume.
		MobclickAgent.onPageEnd("我的资料");
		MobclickAgent.onPause(this);
		super.onPause();
    }
}
