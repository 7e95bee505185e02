/*
 * Builds the home screen: a title bar with city, search and date buttons, a paged grid of category
 * channels in a ViewFlipper with a page indicator, three filter bars that open drop-down popups,
 * and a goods list inside an outer scroll view. On startup it first shows category arrays cached
 * through GlobalHelper, then requests fresh data; the reply's "list" fills the flipper pages and
 * its "tree" fills the filter category tree, and both are saved back to the cache. A filter tap
 * records its touch position, scrolls the bar under the title, then posts a delayed message to
 * mHandler, which builds SelectCategoryPopWin. Popup choices return through categoryHandler or
 * itemsOnClick, and both reload the goods list via setupQuryGoodsListView.
 */
package com.telnevia.exchange.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.CityListShow;
import com.telnevia.exchange.activity.FinderByDate;
import com.telnevia.exchange.activity.FinderChannels;
import com.telnevia.exchange.activity.Search;
import com.telnevia.exchange.adapter.ViewFlipperAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.telnevia.exchange.utils.ImagePagerIndicator;
import com.telnevia.exchange.view.InnerListView;
import com.telnevia.exchange.view.OuterScrollView;
import com.telnevia.exchange.view.SelectCategoryPopWin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main home view fragment.
 */
public class MainTabHome extends Fragment implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Title bar view; its measured height feeds moveHeight in getViewSize.
	 */
	private View mView;
	
	/**
	 * Display size read once in initView; used for bar, search box and grid column widths.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Grid for the page being shown; addGridView replaces it with a new instance on each page
	 * change.
	 */
	private GridView channelView;
	private ViewFlipper mViewFlipper;
	private EditText titleSear;
	private OuterScrollView mScrollView;
	private InnerListView mListView;
	private RelativeLayout mRelativeLayout;
	private TextView mTextViewShow;
	private TextView locationView;
	private GestureDetector gestureDetector = null;	//viewFlipper滑动事件
	private ViewFlipperAdapter mViewFlipperAdapter;
	private RelativeLayout hideLayout;
	private SelectCategoryPopWin menuWindow;
	/**
	 * Only 0 or 1 is ever set; grid item clicks choose the page-0 or page-1 arrays by this value.
	 */
	private int viewFlipperNo = 0;  //记录当前的viewFlipper页面序号
	/**
	 * Toggled on each showCityList call to switch between the right and down triangle icons.
	 */
	private boolean cityShowFlag = false;
	/**
	 * rawY and topY are recorded on ACTION_UP over a filter bar; rawY minus topY is that bar's top
	 * edge in screen coordinates.
	 */
	private float rawY = 0;
	private float topY = 0;
	/**
	 * Title bar height plus status bar height, set on the first pre-draw; it stays 0 until the
	 * title bar is measured.
	 */
	private int moveHeight = 0;
	private int viewStatueBarHeight = 0;
	/**
	 * Number of items in the server "list" array, capped at 16.
	 */
	private int categoryListLength = 0;
	/**
	 * Number of flipper pages given to the indicator; enterNext and enterPrevious do nothing while
	 * it is 1.
	 */
	private int count = 0;
	private ImagePagerIndicator indicator0;
	/**
	 * Grid rows for the flipper height: 2 when there are more than 4 categories, otherwise 1.
	 */
	private int viewFlipperLines = 0;
	/**
	 * Parallel arrays: index i of the name, image and id arrays describes one category; page 0
	 * holds up to 8 categories and page 1 holds the rest.
	 */
	private String[] categoryPage0, categoryPage1, categoryImg0, categoryImg1, categoryId0, categoryId1;
	/**
	 * Slots 0 and 1 are fixed entries; slots 2 to 4 hold tree groups. The child name and id arrays
	 * use the same slot index, and slots 0 and 1 hold one-element arrays with null inside.
	 */
	private String[] categoryMainList;
	private String[][] categoryChildNameList, categoryChildIdList;
	/**
	 * Last delayed popup opener posted by openPopWindow; each tap overwrites it.
	 */
	private Runnable popWindowRunnable;
	
	/**
	 * popupWindow回调刷新
	 */
	private Handler categoryHandler = new Handler(){
		// msg.what is the slot in categoryMainList and msg.arg1 is the child index in that slot.
		// Example: what 3 and arg1 1 label the bar with categoryChildNameList[3][1] and query with
		// categoryChildIdList[3][1].
		@Override
		public void handleMessage(Message msg) {
			// The category bar's arrow goes back down once a choice arrives.
			ImageView img = (ImageView)getView().findViewById(R.id.home_img2);
			img.setImageResource(R.drawable.filter__down);
			TextView categoryText = (TextView)getView().findViewById(R.id.home_text2);
			// Only element 0 is filled, and only for slots 2 to 4; the other element stays null.
			String[] cateGoryId = new String[2];
			// Hides the dimming overlay that mHandler showed with the popup.
			hideLayout.setVisibility(View.GONE);
			switch(msg.what){
			case 0:
				categoryText.setText("全部");
				break;
			case 1:
				categoryText.setText("优惠");
				break;
			case 2:
				categoryText.setText(categoryChildNameList[2][msg.arg1]);
				cateGoryId[0] = categoryChildIdList[2][msg.arg1];
				break;
			case 3:
				categoryText.setText(categoryChildNameList[3][msg.arg1]);
				cateGoryId[0] = categoryChildIdList[3][msg.arg1];
				break;
			case 4:
				categoryText.setText(categoryChildNameList[4][msg.arg1]);
				cateGoryId[0] = categoryChildIdList[4][msg.arg1];
				break;
			}
			// Slots above 1 query by child id; slot 0 loads everything; slot 1 loads the discount
			// list.
			if(msg.what > 1)	//点了分类列表
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_NOG, cateGoryId);	//加载数据
			else if(msg.what == 0)	//全部
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_ALL, null);	//全部
			else	//优惠
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_DIS, null);
			super.handleMessage(msg);
		}

	};
	
	/**
	 * popupWindow产生事件
	 */
	private Handler mHandler = new Handler(){

		// msg.arg1 carries the tapped bar's view id and msg.obj the anchor view, both set by the
		// runnable in openPopWindow.
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			// The category bar needs the tree from the cache or the server; without it no popup
			// opens and only the arrow is reset.
			if(msg.arg1 == R.id.home_ticketcard){
				if(categoryMainList != null){
					try{
						//实例化SelectCategoryPopWin
						menuWindow = new SelectCategoryPopWin(getActivity(), categoryHandler, categoryMainList, categoryChildNameList);
						//设置popupWindow外部点击关闭
						setTouchAction();
						//显示窗口
						menuWindow.showAsDropDown((View)msg.obj, 0, 4, Gravity.RIGHT | Gravity.TOP);
						super.handleMessage(msg);
					}catch(Exception e){
						// On failure menuWindow keeps whatever popup it held before.
						System.out.println(e.toString());
					}
				}else
					((ImageView)getView().findViewById(R.id.home_img2)).setImageResource(R.drawable.filter__down);
			}else{
				// The city-range and sort bars get a popup built from the bar id, and their item
				// clicks go to itemsOnClick.
				try{
					//实例化SelectCategoryPopWin
					menuWindow = new SelectCategoryPopWin(getActivity(), itemsOnClick, msg.arg1);
					//设置popupWindow外部点击关闭
					setTouchAction();
					//显示窗口
					menuWindow.showAsDropDown((View)msg.obj, 0, 4, Gravity.RIGHT | Gravity.TOP);
					super.handleMessage(msg);
				}catch(Exception e){
					System.out.println(e.toString());
				}
			}
			// The overlay is shown only while a popup is actually showing, so a failed build
			// leaves it hidden.
			hideLayout.setVisibility(menuWindow != null && menuWindow.isShowing() ? View.VISIBLE : View.GONE);
		}
	};
	
	/**
	 * 设置popupWindow外部点击关闭及关闭后的回调.
	 */
	private void setTouchAction(){
        //设置弹出窗体外部可点击  
        menuWindow.setOutsideTouchable(true);  
          
        //触屏位置在弹出框外面则销毁弹出框  
        menuWindow.setTouchInterceptor(new View.OnTouchListener() {  
              
            // Only ACTION_OUTSIDE is consumed: it dismisses the popup and hides the overlay.
            // Returning false for every other event lets the popup handle touches inside it
            // normally.
            public boolean onTouch(View v, MotionEvent event) {  
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {  
                    menuWindow.dismiss();  
                    hideLayout.setVisibility(View.GONE);
                    flag = true;
                }  
                return flag;  
            }  
        });  
          
        //弹出框关闭时恢复箭头图标  
        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            // All three arrows are reset, whichever bar opened the popup.
            public void onDismiss() {  
            	hideLayout.setVisibility(View.GONE);
            	ImageView img = (ImageView)getView().findViewById(R.id.home_img1);
    			img.setImageResource(R.drawable.filter__down);
    			img = (ImageView)getView().findViewById(R.id.home_img2);
    			img.setImageResource(R.drawable.filter__down);
    			img = (ImageView)getView().findViewById(R.id.home_img3);
    			img.setImageResource(R.drawable.filter__down);
            }  
        });  
	}

	/**
	 * Only inflates, without attaching to the container; the views are wired in onActivityCreated,
	 * where getActivity() is available to initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_home, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Wires every view and starts the cache load and server request before the superclass
		// call.
		initView(getView());
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		// Stops any automatic flipping so it does not keep running after the fragment leaves its
		// activity.
		if(mViewFlipper != null)
			mViewFlipper.stopFlipping();
		super.onDetach();
	}
	
	/**
	 * 初始化界面.
	 * @param view 根view.
	 */
	private void initView(View view){
		// Uses the deprecated Display getWidth and getHeight, which return pixel sizes.
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The status bar height is used for moveHeight and also as the scale unit for the flipper
		// height and grid spacing.
		viewStatueBarHeight = GlobalHelper.getStatusBarHeight(getActivity());
		
		mView = view.findViewById(R.id.title_bar_layout_id);
		// The title bar height is read later in a pre-draw callback, because it is not measured
		// yet at this point.
		getViewSize();
		
		TextView mTextView = (TextView)view.findViewById(R.id.title_bar_title);
		mTextView.setVisibility(View.GONE);
		
		mTextView = (TextView)view.findViewById(R.id.title_bar_confirm);
		mTextView.setVisibility(View.VISIBLE);
		// Blank text leaves room for the calendar icon drawn to its right; tapping it opens
		// FinderByDate through onClick.
		mTextView.setText("   ");
		
		Drawable drawable = getResources().getDrawable(R.drawable.kpb_icon_alendar);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
		        .getMinimumHeight());
		mTextView.setCompoundDrawables(null, null, drawable, null);
		mTextView.setOnClickListener(this);
		
		titleSear = (EditText)view.findViewById(R.id.title_bar_search);
		titleSear.setVisibility(View.VISIBLE);
		titleSear.setOnClickListener(this);
		// Not focusable, so a tap gives no keyboard and the click reaches onClick, which opens the
		// Search screen.
		titleSear.setFocusable(false);
		// The search box takes 60% of the screen width, e.g. 432 px on a 720 px screen.
		GlobalHelper.setViewWidth(titleSear, (int)(screenWidth * 0.6));
		
		// Retry area: a tap rebinds the filter bars and resends the server request.
		mRelativeLayout = (RelativeLayout)view.findViewById(R.id.home_fresh_layout_id);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				setupCategoryQuery(getView());
				getInfoListFromServer();
			}
		});
		
		mTextViewShow = (TextView)view.findViewById(R.id.no_network_text);
		
		// Dimming overlay shown behind open popups; tapping it only hides the overlay.
		hideLayout = (RelativeLayout)view.findViewById(R.id.home_background_layout_id);
		hideLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				hideLayout.setVisibility(View.GONE);
			}
		});
		
		mListView = (InnerListView)view.findViewById(R.id.home_goods_list);
		mScrollView = (OuterScrollView)view.findViewById(R.id.home_tab_scrollview);
		locationView = (TextView)view.findViewById(R.id.title_bar_back);
		
		// Also makes the city label clickable, which leads to showCityList.
		updateLocationInfo(GlobalHelper.getAddressCity(getActivity()));
		
		setupCategoryQuery(view);
		
		// Each call fills the page arrays only if the cache flag is set and that page's stored
		// name list is non-empty; otherwise the fields stay null.
		getCategoryList(0);
		getCategoryList(1);
		if(categoryPage0 != null){
			// The cached pages get the same rows and page count a reply of that size would.
			viewFlipperLines = categoryPage0.length > 4 ? 2 : 1;
			count = categoryPage1 == null ? 1 : 2;
			setupViewFlipper(view);
		}
		// The cached filter tree is loaded first; a successful server reply later overwrites it
		// and the category pages.
		getCategoryQueryList();
		getInfoListFromServer();
	}
	
	/**
	 * 初始化category查询界面
	 * @param v 根view
	 */
	private void setupCategoryQuery(View v){
		// Each bar gets a touch listener and a click listener; the touch listener's ACTION_UP
		// records the position that openPopWindow later uses to scroll.
		RelativeLayout textCity = (RelativeLayout)v.findViewById(R.id.home_city);
		textCity.setOnTouchListener(this);
		textCity.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(textCity, screenWidth);
		
		RelativeLayout textGoods = (RelativeLayout)v.findViewById(R.id.home_ticketcard);
		textGoods.setOnTouchListener(this);
		textGoods.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(textGoods, screenWidth);
		
		RelativeLayout textOrder = (RelativeLayout)v.findViewById(R.id.home_order);
		textOrder.setOnTouchListener(this);
		textOrder.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(textOrder, screenWidth);
	}

	/**
	 * Returning false leaves the event unconsumed, so the click on the same bar is still
	 * delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//记录抬起时的位置，用于弹出框前滚动
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        	rawY = event.getRawY();
        	topY = event.getY();
            break;
        }
		return false;
	}
	
	/**
	 * Each filter bar opens its popup and turns its arrow up; onDismiss turns the arrows back
	 * down.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_city:
			openPopWindow(v, R.id.home_city);
			ImageView img = (ImageView)getView().findViewById(R.id.home_img1);
			img.setImageResource(R.drawable.filter__up);
			break;
		case R.id.home_ticketcard:
			openPopWindow(v, R.id.home_ticketcard);
			img = (ImageView)getView().findViewById(R.id.home_img2);
			img.setImageResource(R.drawable.filter__up);
			break;
		case R.id.home_order:
			openPopWindow(v, R.id.home_order);
			img = (ImageView)getView().findViewById(R.id.home_img3);
			img.setImageResource(R.drawable.filter__up);
			break;
		case R.id.title_bar_back:
			showCityList();
			break;
		case R.id.title_bar_search:
			GlobalHelper.skipIntoActivity(getActivity(), Search.class, IntentActionInfo.ACTIONINFO_SEARCH_GOODS);
			break;
		case R.id.title_bar_confirm:
			GlobalHelper.skipIntoActivity(getActivity(), FinderByDate.class, IntentActionInfo.ACTIONINFO_NONE);
			break;
		}
	}
	
	/**
	 * 点击分类image打开pop
	 * @param v 父view
	 * @param cateGoryId 分类编号
	 */
	@SuppressLint("NewApi")
	private void openPopWindow(View v, int cateGoryId){
		// Scroll distance is the bar's screen top (rawY minus topY) minus the status and title bar
		// height minus 2, which brings the bar just below the title. Example: rawY 900, topY 20,
		// moveHeight 150 scrolls by 728 px.
		final View anchor = v;
        final int barId = cateGoryId;
        
    	mScrollView.smoothScrollBy(0, (int)(rawY - topY - moveHeight - 2));
        // The popup is opened 100 ms later through mHandler, after the scroll has started moving
        // the anchor.
        popWindowRunnable = new Runnable() {  
            public void run() {  
            	Message msg = new Message();
            	msg.arg1 = barId;
            	msg.obj = anchor;
            	mHandler.sendMessage(msg);
            }  
        };  
        mHandler.postDelayed(popWindowRunnable, 100); 
	}
	
	/**
	 * Registers a one-time pre-draw listener that computes moveHeight from the title bar's
	 * measured height.
	 */
	private void getViewSize(){
		ViewTreeObserver vto = mView.getViewTreeObserver();  
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() 
		{  
            @SuppressWarnings("deprecation")  
			public boolean onPreDraw()
            {  
            	// Removes itself first so the height is read only once; returning true lets the
            	// frame draw.
            	mView.getViewTreeObserver().removeOnPreDrawListener(this); 
                int UItitleHeight = mView.getMeasuredHeight();
                moveHeight = UItitleHeight + viewStatueBarHeight;
                return true;  
            }  
        });  
	}
	
	/**
	 * 获取服务器列表
	 */
	private void getInfoListFromServer(){
		//设置监听
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			
			// The callback is registered with GlobalHelper before the request is sent. On success
			// it hides the retry area and no-network text, then parses "list", then "tree", then
			// sets up the goods list; a missing key throws and skips every later step.
			public void onRespSuccess(JSONObject response) {
        		mRelativeLayout.setVisibility(View.GONE);
        		mTextViewShow.setVisibility(View.GONE);
        		try {
					JSONArray mList = response.getJSONArray("list");
					getCategoryServerData(mList);
					
					JSONArray treeList = response.getJSONArray("tree");
					getCategoryQueryServer(treeList);
					
					setupChoiceGoodsListView();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			
			public void onRespFail(JSONObject errorResponse) {
				// Failure only shows the no-network text; the retry area keeps its current
				// visibility.
				mTextViewShow.setVisibility(View.VISIBLE);
				try {
					System.out.println("home category list fail:::: " + errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				
			}
		});
		// The request URL is the base URL plus the category path, with the server token as a query
		// parameter; an empty JSON object is posted.
		String url = getString(R.string.base_url) + getString(R.string.get_category_list) + "?token=" + GlobalHelper.getServerToken(getActivity());
		try {
			JSONObject infoList = new JSONObject();
			GlobalHelper.httpServer(getActivity(), url, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * 加载首页默认内容.
	 */
	private void setupChoiceGoodsListView(){
		// Mode 0 with no action loads the default goods list. The outer scroll view is then reset
		// to the top and linked to the inner list.
		GoodsItemManager mGoodsItem = new GoodsItemManager(getActivity(), mListView, 0);
        mGoodsItem.setupGoodsItem();
        mScrollView.smoothScrollTo(0, 0);
        // When the outer scroll view reaches its bottom, the inner list gets its bottom flag set.
        mScrollView.setBottomListener(new OuterScrollView.OnGetBottomListener(){

			@Override
			public void onBottom() {
				mListView.setBottomFlag(true);
			}
        });
        mListView.setParentScrollView(mScrollView);
        mListView.setFocusable(false);
	}
	
	/**
	 * 加载首页查询内容.
	 */
	public void setupQuryGoodsListView(int actionId, String[] cateGoryId){
		// Builds a new GoodsItemManager on every call; cateGoryId is null except for
		// child-category queries from categoryHandler.
		GoodsItemManager mGoodsItem = new GoodsItemManager(getActivity(), mListView, 0, actionId, cateGoryId);
		mGoodsItem.setupGoodsItem();
	}
	
	/**
	 * 更新位置信息.
	 * @param city 地址
	 */
	public void updateLocationInfo(String city){
		// Shows the city at 14 sp with a down triangle; clicks go to onClick as title_bar_back,
		// which calls showCityList.
		locationView.setVisibility(View.VISIBLE);
		locationView.setText(city);
		locationView.setTextSize(14);
		Drawable drawable = getResources().getDrawable(R.drawable.kpb_triangle_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
		        .getMinimumHeight());
		locationView.setCompoundDrawables(null, null, drawable, null);
		locationView.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so any result of the city list, whatever its
		// resultCode, rereads the stored city and loads the same-city list.
		if(requestCode == ReturnCode4Refresh.CITYLIST2LOCATE){
			updateLocationInfo(GlobalHelper.getAddressCity(getActivity()));
			setupQuryGoodsListView(IntentActionInfo.CATEGORY_SAMECITY, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 同城 1公里 5公里 10公里 popWindows实现器
	 */
	@SuppressLint("NewApi")
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		// Shared by the city-range popup and the sort popup. It closes the popup and overlay,
		// resets arrows 1 and 3, and uses the tapped item id to choose the query action and the
		// label for bar 1 or bar 3.
		public void onClick(View v) {
			// An item id not listed below keeps ACTIONINFO_NONE, and the list is still reloaded
			// with it.
			int actionId = IntentActionInfo.ACTIONINFO_NONE;
			menuWindow.dismiss();
			hideLayout.setVisibility(View.GONE);
			
			ImageView img = (ImageView)getView().findViewById(R.id.home_img1);
			img.setImageResource(R.drawable.filter__down);
			img = (ImageView)getView().findViewById(R.id.home_img3);
			img.setImageResource(R.drawable.filter__down);
			switch(v.getId()){
			case R.id.same_city:
				actionId = IntentActionInfo.CATEGORY_SAMECITY;
				((TextView)getView().findViewById(R.id.home_text1)).setText("同城");
				break;
			case R.id.city_1000:
				actionId = IntentActionInfo.CATEGORY_1000MI;
				((TextView)getView().findViewById(R.id.home_text1)).setText("1公里内");
				break;
			case R.id.city_5000:
				actionId = IntentActionInfo.CATEGORY_5000MI;
				((TextView)getView().findViewById(R.id.home_text1)).setText("5公里内");
				break;
			case R.id.city_10000:
				actionId = IntentActionInfo.CATEGORY_10000MI;
				((TextView)getView().findViewById(R.id.home_text1)).setText("10公里内");
				break;
			case R.id.default_id:
				actionId = IntentActionInfo.CATEGORY_DEFAULT;
				((TextView)getView().findViewById(R.id.home_text3)).setText("默认排序");
				break;
			case R.id.distance_id:
				actionId = IntentActionInfo.CATEGORY_DISTANCE;
				((TextView)getView().findViewById(R.id.home_text3)).setText("离我最近");
				break;
			case R.id.date_id:
				actionId = IntentActionInfo.CATEGORY_PUBLISH;
				((TextView)getView().findViewById(R.id.home_text3)).setText("最新发布");
				break;
			case R.id.price_id:
				actionId = IntentActionInfo.CATEGORY_PRICE;
				((TextView)getView().findViewById(R.id.home_text3)).setText("最大折扣");
				break;
			case R.id.hot_id:
				actionId = IntentActionInfo.CATEGORY_POPULAR;
				((TextView)getView().findViewById(R.id.home_text3)).setText("最热门");
				break;
			}
			setupQuryGoodsListView(actionId, null);
		}
		
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 选择城市界面
	 */
	private void showCityList(){
		// The triangle toggles on each call, from right to down and back, before the city list
		// opens.
		Drawable drawable;
		if(!cityShowFlag)
			drawable	= getResources().getDrawable(R.drawable.kpb_triangle_right);
		else
			drawable = getResources().getDrawable(R.drawable.kpb_triangle_down);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
		        .getMinimumHeight());
		locationView.setCompoundDrawables(null, null, drawable, null);
		cityShowFlag = !cityShowFlag;
		
		Intent mIntent = new Intent(getActivity(), CityListShow.class);
		// Passes the label's current text as "CityName"; the result returns to onActivityResult
		// under CITYLIST2LOCATE.
		mIntent.putExtra("CityName", locationView.getText());
		startActivityForResult(mIntent, ReturnCode4Refresh.CITYLIST2LOCATE);
	}
	
	/**
	 * 页面滑动监听.
	 */
	private class ViewFlipperGestureListener extends GestureDetector.SimpleOnGestureListener{
		
        /**
         * onScroll fires repeatedly during one drag, and e1 is always the drag's first touch. Once
         * the total horizontal travel passes 60 px (left means next, right means previous), enter
         * switches pages; its current-page check stops later events in the same drag from
         * switching again.
         */
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = true;
            if((e1.getX() - e2.getX()) > 60){
                enterNext();
            }else if((e1.getX() - e2.getX()) < -60){
                enterPrevious();
            }else{
            	result = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return result;
        }
    }
	
	/**
	 * Requires categoryPage0 and categoryImg0 to be set; it is called from the cache path in
	 * initView and after server parsing. The gesture detector is created before addGridView
	 * because the grid's touch listener uses it.
	 */
	private void setupViewFlipper(View view){
		gestureDetector = new GestureDetector(getActivity(), new ViewFlipperGestureListener());
		
		addGridView(getActivity());
		mViewFlipperAdapter = new ViewFlipperAdapter(getActivity(), categoryPage0, categoryImg0);
		channelView.setAdapter(mViewFlipperAdapter);
		mViewFlipper = (ViewFlipper)view.findViewById(R.id.home_category_list);
		mViewFlipper.removeAllViews();
		// Height is status bar height times 150 per row over 50, plus 20. Example: a 50 px status
		// bar with 2 rows gives 50 * 150 * 2 / 50 + 20 = 320 px.
		float tmp = viewStatueBarHeight * 150f * viewFlipperLines / 50f + 20f;
		int viewFlipperHeight = (int) tmp;
		GlobalHelper.setViewHight(mViewFlipper, viewFlipperHeight);
		mViewFlipper.addView(channelView, 0);
        
        indicator0 = (ImagePagerIndicator)view.findViewById(R.id.home_category_indicator);
        // The indicator shows count dots and starts on page 0, matching viewFlipperNo.
        indicator0.setCount(count);
        indicator0.initViews();
        viewFlipperNo = 0;
	}
	
	/**
	 * 解析服务器发回的分类数据.
	 * @param arrayList json数组
	 */
	private void getCategoryServerData(JSONArray arrayList){
		// Up to 8 items go on page 0; items 9 to 16 go on page 1; anything after the 16th is
		// dropped. Example: 11 items give 2 rows, 8 names on page 0, 3 on page 1, and count 2.
		try{
			categoryListLength = arrayList.length();
			if(categoryListLength > 4)
				viewFlipperLines = 2;
			else 
				viewFlipperLines = 1;
			if(categoryListLength > 16)
				categoryListLength = 16;
			if(categoryListLength <= 8){
				categoryPage0 = new String[categoryListLength];
				categoryImg0 = new String[categoryListLength];
				categoryId0 = new String[categoryListLength];
				for(int i = 0; i < categoryListLength; i++){
					categoryPage0[i] = arrayList.getJSONObject(i).getString("name");
					// The image URL is built from the item's "iconNomal" field by
					// GlobalHelper.setupImgUrl.
					categoryImg0[i] = GlobalHelper.setupImgUrl(arrayList.getJSONObject(i).getString("iconNomal"));
					categoryId0[i] = arrayList.getJSONObject(i).getString("id");
				}
				count = 1;
			}else if((categoryListLength > 8) && (categoryListLength <= 16)){
				categoryPage0 = new String[8];
				categoryImg0 = new String[8];
				categoryId0 = new String[8];
				for(int i = 0; i < 8; i++){
					categoryPage0[i] = arrayList.getJSONObject(i).getString("name");
					categoryImg0[i] = GlobalHelper.setupImgUrl(arrayList.getJSONObject(i).getString("iconNomal"));
					categoryId0[i] = arrayList.getJSONObject(i).getString("id");
				}
				
				categoryPage1 = new String[categoryListLength - 8];
				categoryImg1 = new String[categoryListLength - 8];
				categoryId1 = new String[categoryListLength - 8];
				for(int i = 0; i < (categoryListLength - 8); i++){
					categoryPage1[i] = arrayList.getJSONObject(i + 8).getString("name");
					categoryImg1[i] = GlobalHelper.setupImgUrl(arrayList.getJSONObject(i + 8).getString("iconNomal"));
					categoryId1[i] = arrayList.getJSONObject(i + 8).getString("id");
				}
				count = 2;
			}else
				count = 3;
			
			// Caching comes before the flipper rebuild; an exception anywhere above skips both
			// steps.
			saveCategoryList(); //缓存分类列表
			
			setupViewFlipper(getView());
		}catch(Exception e){
			System.out.println("解封装 Home category list 失败：" + e.toString());
		}
	}
	
	/**
	 * 解析服务器发回的查询分类数据.
	 * @param treeList json数组
	 */
	private void getCategoryQueryServer(JSONArray treeList){
		// Builds arrays two longer than the tree, with fixed slots 0 and 1. Each group is placed
		// by name: "卡券转让" goes to slot 2, "度假休闲及其他" to slot 4, and any other name to slot 3.
		try{
			int length = treeList.length();
			categoryMainList = new String[length + 2];
			categoryChildNameList = new String[length + 2][];
			categoryChildIdList = new String[length + 2][];
			categoryMainList[0] = "全部";
			categoryMainList[1] = "信用卡优惠";
			categoryChildNameList[0] = new String[1];
			categoryChildNameList[1] = new String[1];
			categoryChildIdList[0] = new String[1];
			categoryChildIdList[1] = new String[1];
			for(int i = 0; i < length; i++){
				JSONArray childList = treeList.getJSONObject(i).getJSONArray("childs");
				String name = treeList.getJSONObject(i).getString("name");
				if(name.equals("卡券转让")){
					getCategoryNameFromServer(childList, 2);
					categoryMainList[2] = name;
				}else if(name.equals("度假休闲及其他")){
					getCategoryNameFromServer(childList, 4);
					categoryMainList[4] = name;
				}else{
					getCategoryNameFromServer(childList, 3);
					categoryMainList[3] = name;
				}
			}
			
			// Runs only if every group parsed, since any exception jumps to the catch.
			saveCategoryQueryList();
		}catch(Exception e){
			System.out.println("get search list info fail !!!" + e.toString());
		}
	}
	
	/**
	 * 保存查询分类列表
	 */
	private void saveCategoryQueryList(){
		// The main list is stored with saveCategoryMainList. Each child list from slot 2 on is
		// stored under its group name plus "-Name" or "-Id", and the flag is set after all of
		// these writes.
		GlobalHelper.saveCategoryMainList(getActivity(), "categoryMainList", categoryMainList);
		for(int i = 2; i < categoryMainList.length; i++){
			GlobalHelper.saveCategoryList(getActivity(), categoryMainList[i] + "-Name", categoryChildNameList[i]);
			GlobalHelper.saveCategoryList(getActivity(), categoryMainList[i] + "-Id", categoryChildIdList[i]);
		}
		GlobalHelper.setupFlag(getActivity(), "HomeQueryBackupFlag");
	}
	
	/**
	 * 保存分类列表数据
	 */
	private void saveCategoryList(){
		// Null arrays are skipped, so a list with 8 or fewer items writes no new page-1 keys.
		if(categoryPage0 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryPage0", categoryPage0);
		if(categoryPage1 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryPage1", categoryPage1);
		if(categoryImg0 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryImg0", categoryImg0);
		if(categoryImg1 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryImg1", categoryImg1);
		if(categoryId0 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryId0", categoryId0);
		if(categoryId1 != null)
			GlobalHelper.saveCategoryList(getActivity(), "categoryId1", categoryId1);
		GlobalHelper.setupFlag(getActivity(), "HomeCategoryBackupFlag");
	}
	
	/**
	 * 获取分类列表数据
	 */
	private void getCategoryList(int flag){
		// flag 0 loads page 0 and flag 1 loads page 1, but only when the backup flag is set. The
		// stored name list's length decides whether anything is read; the image and id arrays are
		// then read from their own keys.
		if(GlobalHelper.isHomeCategoryBackup(getActivity())){
			String[] tmpList;
			switch(flag){
			case 0:
				tmpList = GlobalHelper.getCategoryList(getActivity(), "categoryPage0");
				if(tmpList.length > 0){
					categoryPage0 = new String[tmpList.length];
					categoryImg0 = new String[tmpList.length];
					categoryId0 = new String[tmpList.length];
					categoryPage0 = GlobalHelper.getCategoryList(getActivity(), "categoryPage0");
					categoryImg0 = GlobalHelper.getCategoryList(getActivity(), "categoryImg0");
					categoryId0 = GlobalHelper.getCategoryList(getActivity(), "categoryId0");
				}
				break;
			case 1:
				tmpList = GlobalHelper.getCategoryList(getActivity(), "categoryPage1");
				if(tmpList.length > 0){
					categoryPage1 = new String[tmpList.length];
					categoryImg1 = new String[tmpList.length];
					categoryId1 = new String[tmpList.length];
					categoryPage1 = GlobalHelper.getCategoryList(getActivity(), "categoryPage1");
					categoryImg1 = GlobalHelper.getCategoryList(getActivity(), "categoryImg1");
					categoryId1 = GlobalHelper.getCategoryList(getActivity(), "categoryId1");
				}
				break;
			}
		}
	}
	
	/**
	 * 获取缓存的查询列表
	 */
	private void getCategoryQueryList(){
		// Rebuilds the same layout as getCategoryQueryServer from the cache. Stored group names go
		// in slots 2 onward, each followed by its child names and ids from the name plus "-Name"
		// and "-Id" keys, copied element by element.
		if(GlobalHelper.isHomeQueryBackup(getActivity())){
			String[] tmpList = GlobalHelper.getCategoryList(getActivity(), "categoryMainList");
			int length = tmpList.length;
			categoryMainList = new String[length + 2];
			categoryChildNameList = new String[length + 2][];
			categoryChildIdList = new String[length + 2][];
			categoryMainList[0] = "全部";
			categoryMainList[1] = "信用卡优惠";
			categoryChildNameList[0] = new String[1];
			categoryChildNameList[1] = new String[1];
			categoryChildIdList[0] = new String[1];
			categoryChildIdList[1] = new String[1];
			for(int i = 0; i < length; i++)
				categoryMainList[i + 2] = tmpList[i]; 
			for(int i = 0; i < length; i++){
				tmpList = GlobalHelper.getCategoryList(getActivity(), categoryMainList[i + 2] + "-Name");
				categoryChildNameList[i + 2] = new String[tmpList.length];
				for(int j = 0; j < tmpList.length; j++)
					categoryChildNameList[i + 2][j] = tmpList[j];
				
				tmpList = GlobalHelper.getCategoryList(getActivity(), categoryMainList[i + 2] + "-Id");
				categoryChildIdList[i + 2] = new String[tmpList.length];
				for(int j = 0; j < tmpList.length; j++)
					categoryChildIdList[i + 2][j] = tmpList[j];
			}
		}
	}
	
	/**
	 * 解析服务器发回的分类名称.
	 * @param arrayList json数组
	 * @param flag 表示第几个分类
	 */
	private void getCategoryNameFromServer(JSONArray arrayList, int flag){
		// flag selects slot 2, 3 or 4; any other value changes nothing. index records the last
		// item reached, so a parse failure prints where it stopped, while the earlier entries stay
		// filled and the later ones stay null.
		int index = -1;
		try{
			int listLength = arrayList.length();
			
			switch(flag){
			case 2:
				categoryChildNameList[2] = new String[listLength];
				categoryChildIdList[2] = new String[listLength];
				for(int i = 0; i < listLength; i++){
					index = i;
					categoryChildNameList[2][i] = arrayList.getJSONObject(i).getString("name");
					categoryChildIdList[2][i] = arrayList.getJSONObject(i).getString("id");
				}
				break;
			case 3:
				categoryChildNameList[3] = new String[listLength];
				categoryChildIdList[3] = new String[listLength];
				for(int i = 0; i < listLength; i++){
					index = i;
					categoryChildNameList[3][i] = arrayList.getJSONObject(i).getString("name");
					categoryChildIdList[3][i] = arrayList.getJSONObject(i).getString("id");
				}
				break;
			case 4:
				categoryChildNameList[4] = new String[listLength];
				categoryChildIdList[4] = new String[listLength];
				for(int i = 0; i < listLength; i++){
					index = i;
					categoryChildNameList[4][i] = arrayList.getJSONObject(i).getString("name");
					categoryChildIdList[4][i] = arrayList.getJSONObject(i).getString("id");
				}
				break;
			}
		}catch(Exception e){
			System.out.println("解封装 publish category list failed ! at index is: " + index + "\n errorinfo is: " + e.toString());
		}
	}
	
	/**
	 * 页面切换到后一页.
	 */
	private void enterNext(){
		// With a single page there is nothing to swipe to.
		if(count != 1)
			enter(1);
	}
	
	/**
	 * flag is the target page, 0 or 1, and nothing happens if it is already showing. A new grid
	 * for the target is added behind the current one and animated in from the swipe's side; the
	 * old page at index 0 is then removed, so the flipper holds a single child after each switch.
	 */
	private void enter(int flag){
		if(flag != viewFlipperNo){
			addGridView(getActivity());
			if(flag == 0){
				mViewFlipperAdapter = new ViewFlipperAdapter(getActivity(), categoryPage0, categoryImg0);
				channelView.setAdapter(mViewFlipperAdapter);
				mViewFlipper.addView(channelView, 1);	//新页面放在旧页面之后，随后移除旧页面
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
				mViewFlipper.showPrevious();
				indicator0.setCurrentPosition(0);
				viewFlipperNo = 0;
			}else{
				mViewFlipperAdapter = new ViewFlipperAdapter(getActivity(), categoryPage1, categoryImg1);
				channelView.setAdapter(mViewFlipperAdapter);
				mViewFlipper.addView(channelView, 1);	//新页面放在旧页面之后，随后移除旧页面
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
				mViewFlipper.showNext();
				// The indicator and viewFlipperNo are updated together; item clicks use
				// viewFlipperNo to choose page-1 ids.
				indicator0.setCurrentPosition(1);
				viewFlipperNo = 1;
			}
			mViewFlipper.removeViewAt(0);
		}
	}
	
	/**
	 * 页面切换到前一页.
	 */
	private void enterPrevious(){
		// With a single page there is nothing to swipe to.
		if(count != 1)
			enter(0);
	}
	
	/**
	 * 动态添加GrideView
	 * @param mContext 父Context
	 */
	private void addGridView(Context mContext){
		// Creates a new four-column grid on each call and stores it in channelView; the caller
		// then sets its adapter and adds it to the flipper.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		channelView = new GridView(getActivity());
		channelView.setNumColumns(4);
		// A 720x1280 screen gets 180 px columns; other screens get screenWidth * 160 / 720 in
		// integer math, e.g. 1080 gives 240 and 480 gives 106.
		if(screenWidth == 720 && screenHeight == 1280)
			channelView.setColumnWidth(180);
		else{
			float temp = screenWidth * 160 / 720;
			channelView.setColumnWidth((int)temp);
		}
		channelView.setGravity(Gravity.CENTER_HORIZONTAL);
		channelView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Vertical spacing scales with the status bar: a 50 px status bar gives 30 px.
		channelView.setVerticalSpacing(viewStatueBarHeight * 30 / 50); 
		channelView.setHorizontalSpacing(5);
		channelView.setBackgroundColor(Color.WHITE);
		channelView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
                // Touches go to the swipe detector, and its result decides whether the grid
                // consumes them.
                return gestureDetector.onTouchEvent(event);
            }
        });
		channelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String id, name;
				// Ids and names come from the page shown now; FinderChannels opens with the tapped
				// category's id and name.
				if(viewFlipperNo == 0){
					id = categoryId0[position];
					name = categoryPage0[position];
				}else{
					id = categoryId1[position];
					name = categoryPage1[position];
				}
				GlobalHelper.skipIntoCategoryActivity(getActivity(), FinderChannels.class, id, name);
			}
        	
        });
        channelView.setLayoutParams(params);
	}
}
