package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.DownloadManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.telnevia.exchange.view.SelectPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/*implement the user profile including photo and user's name on the top with goods list providing summary of the transfer result*/
public class UserCenterProfile extends Activity{
	private String 				userId;
	
	private View		 		headLayout;
	private ImageView           userIcon; //user head icon of a third part user
	private String              headUrl;  //user head icon url of a third part user
	private String              userName; //user name of a third part user
	private int                 level;	
	private SelectPicPopupWindow  menuWindow; //window popup to get photo from camera or album

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_center_profile);
		// The "GoodsDetailID" extra must be present; getExtras() returning null would make this
		// line throw. The same id is used as the profile owner for the server request and for the
		// goods list.
		userId = getIntent().getExtras().getString("GoodsDetailID");
		initView();
		getThirdPardUserInfo();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {
		ImageView imgView = (ImageView) findViewById(R.id.user_profile_back);
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The header is inflated with no parent and is attached to the list only later, in
		// setupGoodsListView, after the server reply arrives.
		headLayout = LayoutInflater.from(this).inflate(R.layout.user_profile_head, null);
		userIcon = (ImageView) headLayout.findViewById(R.id.profile_icon_id);
		// Only the logged-in user's own profile gets a clickable icon for changing the photo.
		if (GlobalHelper.isLocalUserSelf(this, userId)) {
			userIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//implement the menu pop-up window, user chooses camera or gallery changing own photo
					menuWindow = new SelectPicPopupWindow(UserCenterProfile.this, itemsOnClick);
					// The popup is anchored using the activity's own view tree. profile_icon_id
					// lives in the detached header, so this lookup depends on the header being
					// attached by then.
					menuWindow.showAtLocation((View) UserCenterProfile.this.findViewById(R.id.profile_icon_id), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					Toast.makeText(UserCenterProfile.this, "更换照片！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void getThirdPardUserInfo() {
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(response.getJSONObject("data").toString());
					DepackageUserInfo(response.getJSONObject("data"));
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
				setupGoodsListView();
			}
			
		});
		
		String url = getString(R.string.base_url) + getString(R.string.get_thirdpart_user_info_url)
				+ "?token=" + GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList =  new JSONObject();  
			infoList.put("id", userId);
			GlobalHelper.httpServer(this, url, infoList);
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	//parse JSON object from server with third party information including user icon and user name, then show the user's goods
	private void DepackageUserInfo(JSONObject object) {
		try {
			// When "third" is present, each loop pass overwrites the previous one, so the last
			// entry's name and headUrl win. An empty array or a missing field leaves them null.
			if (!object.isNull("third")) {
				JSONArray thirdArray = object.getJSONArray("third");
				for (int i = 0; i < thirdArray.length(); i++) {
					headUrl  = thirdArray.getJSONObject(i).optString("headUrl", null);
					userName = thirdArray.getJSONObject(i).optString("name", null);
				}
			} else {
				userName = object.optString("name", null);
				headUrl  = object.optString("headUrl", null);
			}
			
			if (headUrl != null) {
				DownloadManager imgDownload = new DownloadManager(headUrl, userIcon, false);
				imgDownload.downloadSingleImage();
			}
			if (userName != null) {
				TextView textView = (TextView) headLayout.findViewById(R.id.profile_user_id);
				textView.setText(userName);
			}
			
			// The goods list is built after a reply that is read, or after a failed request. If
			// parsing fails earlier, the header and the list are never shown.
			setupGoodsListView();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GlobalHelper.handleActivityResult(UserCenterProfile.this, userIcon, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setupGoodsListView() {
		ListView listView = (ListView) findViewById(R.id.profile_goods_list);
		// Passing false makes the profile header unselectable. addHeaderView is called on every
		// reply, so a repeated reply would add the header again.
		listView.addHeaderView(headLayout, null, false);
		
		GoodsItemManager mGoodsItem = new GoodsItemManager(this, listView, 
				1, IntentActionInfo.CATEGORY_USER_GOODS, 
				new String[] {userId, null});
		mGoodsItem.setupGoodsItem();
	}
	
	//implement the menu pop-up window, user chooses camera or gallery changing photo of myself
		private OnClickListener itemsOnClick = new OnClickListener(){

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
                GlobalHelper.getPhoto(UserCenterProfile.this, v.getId());//get user photo from camera or gallery
           }	
		};
	
	@Override
    protected void onResume() {
		MobclickAgent.onPageStart("第三人的转让");
		MobclickAgent.onResume(this);
		super.onResume();
    }
    
    @Override
    protected void onPause() {
		MobclickAgent.onPageEnd("第三人的转让");
		MobclickAgent.onPause(this);
		super.onPause();
    }
}
