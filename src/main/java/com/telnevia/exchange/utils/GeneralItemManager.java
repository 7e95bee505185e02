/*
 * Fills a GridView or ListView with GeneralInfo rows chosen by the row layout id, and lets a
 * logged-in user add comments to the comment list. setupListAdapter picks the view type and the
 * resourceId table from mLayoutId. It then builds a GeneralInfoListAdapter over channelItems and,
 * for list layouts, sizes the ListView and wires item clicks. Clicking the footer row registers
 * mHandler with the application and opens GoodsMessage. A MESSAGE_GOODS_DETAILS message then goes
 * through updateMessage, which appends the comment locally and posts it to the server with
 * goodsId.
 */
package com.telnevia.exchange.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.GoodsMessage;
import com.telnevia.exchange.activity.UserCenterProfile;
import com.telnevia.exchange.adapter.GeneralInfoListAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.GeneralInfo;
import com.telnevia.exchange.entity.LocalUserInfo;
import com.telnevia.exchange.view.MessageDialog;
import com.telnevia.exchange.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class GeneralItemManager {
	/**
	 * Either the GridView itself, for the ticket brand and popular goods layouts, or a container
	 * that holds the ListView with id mlistId.
	 */
	private View mView;
	private View footView;
	
	private GeneralInfoListAdapter channelAdapter;
	private ArrayList<GeneralInfo> channelItems;
	/**
	 * Holds the layout id at index 0 followed by view ids for that layout; filled by
	 * enPackChannelData and reused when updateCommentsData builds a new adapter.
	 */
	private int[] resourceId;
	private GridView mGridView;
	private ListView mListView;
	private TelneViaApplication msgApp;
	private Activity mContext;
	private int mLayoutId;
	private int mlistId;
	/**
	 * Passed to the adapter only for the ticket brand grid; false unless the boolean constructor
	 * is used.
	 */
	private boolean flag ;
	/**
	 * Product id sent with each posted comment; set only by the String constructor, otherwise
	 * null.
	 */
	private String goodsId;
	
	public GeneralItemManager(Activity context, View mView, int listId,int layoutid){
		this.mContext = context;
		this.mView = mView;
		this.mLayoutId = layoutid;
		this.mlistId = listId;
		this.flag = false;
	}
	
	public GeneralItemManager(Activity context, View mView, int listId,int layoutid,boolean flag){
		this(context, mView, listId, layoutid);
		this.flag = flag;
	}

	
	public GeneralItemManager(Activity context, View mView, int listId,int layoutid,String id){
		this(context, mView, listId, layoutid);
		this.goodsId = id;
	}
	
	/**
	 * Only MESSAGE_GOODS_DETAILS is handled, and its obj must be the comment String because
	 * updateMessage casts it.
	 */
	private Handler mHandler = new Handler(){  
		@Override  
		public void handleMessage(final Message msg) {
			switch(msg.what){
			case IntentActionInfo.MESSAGE_GOODS_DETAILS:
				updateMessage(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}  		
	};
	
	private void getGeneralInfoListFromServer(){
		registerCallbackFunc();
		String url = mContext.getString(R.string.base_url)+
					mContext.getString(R.string.get_category_list) + "?token="+GlobalHelper.getServerToken(mContext);
		try {  
            JSONObject infoList = new JSONObject();            
            GlobalHelper.httpServer(mContext, url, infoList); 
        } catch (Exception e) {  
            System.out.println(e.toString());  
        }  
	}
	
	private void registerCallbackFunc(){
		GlobalHelper.CallbackFunction callbackHttpFunc = new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		};
		GlobalHelper.setCallBack(callbackHttpFunc);
	}
	
	/**
	 * Keeps the caller's list itself, so comments added later go into that same list.
	 */
	public void setupChannelView(ArrayList<GeneralInfo> infoList){
		channelItems = infoList;
		setupListAdapter();
	}
	
	/**
	 * Shows one sample entry for the fixed layouts, or all stored addresses for the address
	 * layout.
	 */
	public void setupChannelView(){
			enPackListData(1);
			setupListAdapter();
	}
	
	private void setupListAdapter(){
		// Must run before any adapter is built, since every branch below passes resourceId.
		enPackChannelData();
		if(mLayoutId == R.layout.ticket_brand_item){
			channelAdapter = new GeneralInfoListAdapter(mContext,resourceId,channelItems,flag);
			mGridView=((GridView) mView);
			mGridView.setAdapter(channelAdapter);
		}else{
			channelAdapter = new GeneralInfoListAdapter(mContext,resourceId,channelItems);
			if(mLayoutId == R.layout.goods_popular){
				mGridView=((GridView) mView);
				mGridView.setAdapter(channelAdapter);
			}else{
				mListView = (ListView)mView.findViewById(mlistId);	
				// Height is set from the current item count before the adapter is attached; for
				// example 3 items at width 1080 give (3+1)*120*1.5 = 720.
				updateListViewHeight();
				if(mlistId == R.id.details_note_list){
					footView = LayoutInflater.from(mContext).inflate(R.layout.goods_detail_note,null);
					// The footer is added before setAdapter, which older Android versions require;
					// it sits at position channelItems.size(), one past the last item.
					mListView.addFooterView(footView);
				}
				mListView.setAdapter(channelAdapter);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position equal to the item count is the footer row; any other position
						// opens the profile for the user id kept in infoMesc2. A null list also
						// falls to the footer branch.
						if(channelItems != null && channelItems.size()!=position){
							GlobalHelper.skipIntoGoodsActivity(mContext, UserCenterProfile.class,IntentActionInfo.ACTIONINFO_NONE,channelItems.get(position).infoMesc2);
						}else{
							if (GlobalHelper.isLoginedUserInfo(mContext)) { 
								msgApp = (TelneViaApplication)mContext.getApplication();
								// The handler is given to the application before GoodsMessage
								// opens, so a MESSAGE_GOODS_DETAILS message can reach this
								// manager.
								msgApp.setApplicationHandler(mHandler);
								GlobalHelper.skipIntoActivity(mContext,GoodsMessage.class,IntentActionInfo.MESSAGE_GOODS_DETAILS);
							}else{
								Toast.makeText(mContext,"请先登录",Toast.LENGTH_LONG).show();
								GlobalHelper.skipIntoActivity(mContext, WXEntryActivity.class,IntentActionInfo.USER_LOGIN);
							}
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * A width of exactly 1080 uses weight 1.5, a wider one 1.9, and a narrower one 1.0; one extra
	 * 120-unit row is counted beyond the items, so an empty list still gets 120*weight.
	 */
	private void updateListViewHeight(){
		float weight = 1.0f;
		if(GlobalHelper.getMobileWidthOrHeigth(mContext, "MobileWidth") == 1080){
			weight = 1.5f;
		}else if(GlobalHelper.getMobileWidthOrHeigth(mContext, "MobileWidth") > 1080){
			weight = 1.9f;
		}
		int number = 0;
		if(channelItems != null){
			number = channelItems.size();
		}
		int unitHeight =(int)((number+1)*120*weight);
		setListViewHeight(mListView,unitHeight);
	}
	
	/**
	 * Builds a row from the logged-in user: user type 3 gets a fixed icon name and others their
	 * profile image URL. infoMesc2 holds the server user id that item clicks later open.
	 */
	private void updateCommentsData(String info){
		GeneralInfo mGeneralItem = new GeneralInfo();
		LocalUserInfo userInfo = GlobalHelper.getLoginedUserInfo(mContext); 
		Date  ctime = new Date(); 
		if(userInfo.userType == 3){
			mGeneralItem.infoIcon = "userIcon.png";
		}else{
			mGeneralItem.infoIcon = userInfo.profile_image_url;
		}
		mGeneralItem.infoTitle = userInfo.screen_name;
		mGeneralItem.infoDesc = info;
		mGeneralItem.infoMesc1 = ctime.toLocaleString();  
		mGeneralItem.infoMesc2 = GlobalHelper.getServerUserID(mContext);   
		// With no list yet, a new list and a new adapter are made; otherwise the row is appended
		// and the existing adapter notified. In both cases the height grows by one row first.
		if(channelItems == null){
			channelItems = new ArrayList<GeneralInfo>();
			channelItems.add( mGeneralItem);
			updateListViewHeight();
			channelAdapter = new GeneralInfoListAdapter(mContext,resourceId,channelItems);
			mListView.setAdapter(channelAdapter);
		}else{
			channelItems.add(mGeneralItem);
			updateListViewHeight();
			channelAdapter.notifyDataSetChanged(); 
		}
	}
	
	private void updateMessage(Object info){	
		updateCommentsData((String)info);
		// The global callback is replaced before the request is sent; a success response is only
		// printed.
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println(response.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		});
		String url = mContext.getString(R.string.base_url)+
					mContext.getString(R.string.send_comments_url) + "?token="+GlobalHelper.getServerToken(mContext);
		try {  
			String content = (String)info;
            JSONObject infoList = new JSONObject();
            // The request body carries goodsId as productId together with the comment text.
            infoList.put("productId", goodsId);
            infoList.put("content", content);
            GlobalHelper.httpServer(mContext, url, infoList); 
        } catch (Exception e) {  
            System.out.println(e.toString());  
        }  
		
	}
	
	private void getMessageInfo(String message,Handler mHander){
		MessageDialog mMessageDialog = new MessageDialog(mContext,mHander);
		mMessageDialog.setTitle(message);
		mMessageDialog.show();
	}

	/**
	 * Changes only the height in the ListView's existing layout params; setting them again makes
	 * the view lay out anew.
	 */
	private void setListViewHeight(ListView listView, int totalHeight){
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
	
	private void enPackChannelData(){
		// Layouts not listed leave resourceId as it was.
		switch(mLayoutId){
		case R.layout.general_info:
			resourceId = new int[6]; 
			resourceId[0] = mLayoutId;
			resourceId[1] = R.id.general_icon_id;
			resourceId[2] = R.id.general_name;
			resourceId[3] = R.id.general_distance;
			resourceId[4] = R.id.general_time;
			resourceId[5] = R.id.general_num;
			break;
		case R.layout.address_general:
			resourceId = new int[5]; 
			resourceId[0] = mLayoutId;
			resourceId[1] = R.id.address_owner;
			resourceId[2] = R.id.address_phone;
			resourceId[3] = R.id.address_address;
			resourceId[4] = R.id.address_code;
			break;
		case R.layout.ticket_brand_item:
			resourceId = new int[4]; 
			resourceId[0] = mLayoutId;
			resourceId[1] = R.id.popu_brand_icon;
			resourceId[2] = R.id.popu_brandr_title;
			resourceId[3] = R.id.popu_brand_category;
			break;
		case R.layout.goods_popular:
			resourceId = new int[8]; 
			resourceId[0] = mLayoutId;
			resourceId[1] = R.id.popular_icon;
			resourceId[2] = R.id.popular_title;
			resourceId[3] = R.id.popular_category;
			resourceId[4] = R.id.popular_expire;
			resourceId[5] = R.id.popular_price;
			resourceId[6] = R.id.popular_value;
			resourceId[7] = R.id.popular_distance;
			break;
		default:
			break;
		}
	}
	
	/**
	 * eventCounter sets how many sample rows are built from index 0 of the ResourceList arrays;
	 * the address case ignores it, and other layouts end with an empty list.
	 */
	private void enPackListData(int eventCounter){
		channelItems = new ArrayList<GeneralInfo>();
		switch(mLayoutId){
		case R.layout.general_info:
			for(int i=0;i<eventCounter;i++){
				GeneralInfo mGeneralItem = new GeneralInfo();
				mGeneralItem.infoIcon = ResourceList.ChannelIcon[i];
				mGeneralItem.infoTitle = ResourceList.CHANNELS[i];
				mGeneralItem.infoDesc = ResourceList.SLOGS[i];
				mGeneralItem.infoMesc1 = "28分钟前";
				mGeneralItem.infoMesc2 = "";
				channelItems.add(mGeneralItem);
			}
			break;
		case R.layout.address_general:
			// Addresses are read with 1-based indexes up to the stored count; an entry that fails
			// to load or lacks a key is skipped after the error is printed.
			int number = GlobalHelper.getAddressNumber(mContext);
			for(int i=1;i<= number;i++){
				try {  
					JSONObject addressItem = GlobalHelper.getReceptionAddressItem(mContext, i);
					GeneralInfo mGeneralItem = new GeneralInfo();
					mGeneralItem.infoIcon = "";
					mGeneralItem.infoTitle = addressItem.getString("receName");
					mGeneralItem.infoDesc = addressItem.getString("recePhone");
					mGeneralItem.infoMesc1 = addressItem.getString("receAddress");
					mGeneralItem.infoMesc2 = addressItem.getString("receCode");
					channelItems.add(mGeneralItem);
		        } catch (Exception e) {  
		            System.out.println(e.toString());  
		        }  
				
			}
			break;
		case R.layout.ticket_brand_item:
			for(int i=0;i<eventCounter;i++){
				GeneralInfo mGeneralItem = new GeneralInfo();
				mGeneralItem.infoIcon = ResourceList.GoodsImg[i];
				mGeneralItem.infoTitle = "复仇者联盟";
				mGeneralItem.infoDesc = "2015-07-08 13:00:00";
				channelItems.add(mGeneralItem);
			}
			break;
		case R.layout.goods_popular:
			for(int i=0;i<eventCounter;i++){
				GeneralInfo mGeneralItem = new GeneralInfo();
				mGeneralItem.infoIcon = ResourceList.GoodsImg[i];
				mGeneralItem.infoTitle = "杏花楼月饼";
				mGeneralItem.infoDesc = "月饼券";
				mGeneralItem.infoMesc1 = "1个月后过期";
				mGeneralItem.infoMesc2 = "￥218";
				mGeneralItem.infoMesc3 = "￥288";
				mGeneralItem.infoMesc4 = "1公里以内";
				channelItems.add(mGeneralItem);
			}
			break;
		default:
			break;
		}
	}

}
