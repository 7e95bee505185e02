/*
 * Shows a discount detail screen with a title bar, a note list and a detail button, and lets the
 * user share it from a bottom popup. initView wires the title-bar views and the button to onClick,
 * and setupListView fills the note list through GeneralItemManager. itemsOnClick turns the popup
 * choice into a SocialShare call. mWeiboShareAPI is built only when the Weibo option is picked;
 * onNewIntent later hands the returning intent to that same object, which reports the result back
 * through onResponse.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GeneralItemManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.SocialShare;
import com.telnevia.exchange.view.SelectionPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse in onNewIntent can call back into
 * onResponse with the share result.
 */
public class DiscountDetails extends Activity  implements View.OnClickListener, IWeiboHandler.Response {
	
	ImageLoader imageLoader;
	
	private SelectionPopupWindow menuWindow;
    /**
     * Stays null until the Weibo share icon is picked in itemsOnClick; onNewIntent dereferences
     * it, so it is relied on only after a Weibo share has started.
     */
    private IWeiboShareAPI  mWeiboShareAPI = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView and setupListView run, because both look their
		// views up by id.
		setContentView(R.layout.discount_details);
		initView();
		setupListView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {

		TextView backView = (TextView) findViewById(R.id.title_bar_back);
        backView.setVisibility(View.VISIBLE);
        backView.setText("    ");
        backView.setOnClickListener(this);

        TextView titleViewName = (TextView) findViewById(R.id.title_bar_title);
        titleViewName.setText("优惠详情");
		
        // The confirm slot of the title bar is reused as the share button: its text is cleared and
        // an icon is drawn on its right side.
        TextView shareView = (TextView) findViewById(R.id.title_bar_confirm);
        shareView.setVisibility(View.VISIBLE);
        shareView.setText("");
        Drawable shareDrawable = getResources().getDrawable(R.drawable.haochu_icon_share_off);
        // setCompoundDrawables draws the drawable within its own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
        shareView.setCompoundDrawables(null, null, shareDrawable, null);
        shareView.setOnClickListener(this);
        
        TextView  favoriteView= (TextView) findViewById(R.id.title_bar_favorite);
        favoriteView.setVisibility(View.VISIBLE);
        favoriteView.setOnClickListener(this);
        
        Button detailButton = (Button)findViewById(R.id.discount_detail_button);
        detailButton.setOnClickListener(this);
        
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.title_bar_back: {
			finish();
			break;
		}
		case R.id.title_bar_confirm: {
			// A new popup is built on every press and kept in menuWindow so that itemsOnClick can
			// dismiss it.
			menuWindow = new SelectionPopupWindow(DiscountDetails.this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.discount_layout_view_id), 
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
			break;
		}
		case R.id.title_bar_favorite: {
			Toast.makeText(this, "favorite !!!", Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.discount_detail_button: {
			GlobalHelper.skipIntoActivity(this, GoodsSummary.class, IntentActionInfo.DETAILS_SUMMARY_DISCOUNT);
			break;
		}
	
		default:
			break;
		}
	}
	
	/**
	 * The footer is added to the list before GeneralItemManager sets the list up;
	 * GeneralItemManager gets the root layout plus the list id and the item layout to work from.
	 */
	private void setupListView() {
		ListView noteListView = (ListView) findViewById(R.id.discount_details_note_list);
        View footView = LayoutInflater.from(this).inflate(R.layout.goods_detail_note, null);
        noteListView.addFooterView(footView);
        
        GeneralItemManager mGeneralItem = new GeneralItemManager(this, 
				findViewById(R.id.discount_layout_view_id), R.id.discount_details_note_list, R.layout.general_info);
        mGeneralItem.setupChannelView();
        
        noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(DiscountDetails.this, "note clicked at position: !" + position, Toast.LENGTH_LONG).show();
			}
		});
        
        // Moves the outer ScrollView back to its top once the list is filled, so the page starts
        // at its head.
        ScrollView  mScroll = (ScrollView) findViewById(R.id.discount_details_scroll);
        mScroll.smoothScrollTo(0, 0);
		
	}
	
	
  //为弹出窗口实现监听类
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			// The popup is dismissed first, whichever icon was hit. Each case then sets one of the
			// four SocialShare flags: the QQ case sets the first, weixin the second, weibo the
			// third and friends the fourth. Only the Weibo case passes an API object; the others
			// pass null.
			menuWindow.dismiss();
			switch (v.getId()) {
			
			case R.id.share_weixin_icon:
				new SocialShare(DiscountDetails.this, false, true, false,  false, null);
				break;
			case R.id.share_friends_icon:
				new SocialShare(DiscountDetails.this, false, false, false,  true, null);
				break;
			case R.id.share_weibo_icon:
				// The Weibo API is created on demand and stored in the field so that onNewIntent
				// can route the client's reply to onResponse.
				mWeiboShareAPI =  WeiboShareSDK.createWeiboAPI(DiscountDetails.this, "YOUR_WEIBO_APP_KEY");
				new SocialShare(DiscountDetails.this, false, false, true,  false, mWeiboShareAPI);
				break;
			case R.id.share_qq_icon:
				new SocialShare(DiscountDetails.this, true, false, false,  false, null);
				break;
		    default:
				break;
			}
		}
    };
    
	@Override
	public void onResponse(BaseResponse baseResp) {
		    // Maps the Weibo result code to a toast for success, cancel, or failure with errMsg
		    // appended; any other code shows nothing.
		    switch (baseResp.errCode) {
		    case WBConstants.ErrorCode.ERR_OK:
		        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
		        break;
		    case WBConstants.ErrorCode.ERR_CANCEL:
		        Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
		        break;
		    case WBConstants.ErrorCode.ERR_FAIL:
		        Toast.makeText(this, "分享失败！失败信息："+baseResp.errMsg, Toast.LENGTH_LONG).show();
		        break;
		    default:
		        break;
		    }
	}
    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    
 	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
