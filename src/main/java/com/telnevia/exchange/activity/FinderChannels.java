/*
 * Shows a goods list filtered by the category named in the intent extras, with three filter bars
 * for distance, category and sort order, each opening a popup. A tap on a bar goes through
 * openPopWindow, which posts a delayed message to mHandler; mHandler builds a SelectCategoryPopWin
 * and shows it under the bar. Category picks come back as messages to categoryHandler, and
 * distance and sort picks come to itemsOnClick. Both rebuild the list through
 * setupQuryGoodsListView with an action id and a category-id array. The categoryId field is
 * shared: it is set from the intent, replaced by each category pick, and reused by every distance
 * or sort pick.
 */
package com.telnevia.exchange.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GoodsItemManager;
import com.telnevia.exchange.view.SelectCategoryPopWin;
import com.umeng.analytics.MobclickAgent;

public class FinderChannels extends Activity implements View.OnClickListener {

	private RelativeLayout mCityView;
	private RelativeLayout mTickeCardView;
	private RelativeLayout mOrderView;
	/**
	 * Background layer shown while a popup is open; it is hidden on dismiss, on an outside touch,
	 * on a pick, or on a tap on the layer itself.
	 */
	private RelativeLayout hideLayout;

	private SelectCategoryPopWin menuWindow;
	private ListView mListView;
	/**
	 * Current category id. It starts from the "CategoryId" extra and is overwritten by every
	 * category pick in categoryHandler, with null for main entries 0 and 1.
	 */
	private String categoryId;
	private String categoryName;
	private int screenWidth;
	private View mView;
	/**
	 * Set by the pre-draw listener in getViewHeight to mView's measured height.
	 */
	private int viewHeight = 0;
	
	/**
	 * Built by getCategoryMainList. Indexes 0 and 1 are fixed entries, and index i+2 holds stored
	 * main category i, with its child names and ids at the same index in the two child tables. All
	 * three stay null when GlobalHelper reports no stored copy.
	 */
	private String[]  categoryMainList;
	private String[][]  categoryChildNameList;
	private String[][]  categoryChildIdList;
	
	/**
	 * Receives a category pick: what is the main-category index and arg1 the child index. Example:
	 * what 3 with arg1 0 shows categoryChildNameList[3][0] on the second bar and queries with
	 * categoryChildIdList[3][0].
	 */
	private Handler categoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Turns the category bar's arrow back down now that a pick has been made.
			ImageView imgView = (ImageView) findViewById(R.id.home_img2);
			imgView.setImageResource(R.drawable.filter__down);

			TextView infoView = (TextView) findViewById(R.id.home_text2);
			// Both slots start as null; only slot 0 is ever filled, and the array is passed
			// through unchanged to GoodsItemManager. Slot 0 is kept in the field below for
			// itemsOnClick.
			String[]  categoryIds = new String[2];
			// The pick closes the choice, so the background layer is hidden before the list is
			// rebuilt.
			hideLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0: 
				infoView.setText("全部");
				break;
			case 1: 
				infoView.setText("优惠");
				break;
			// Cases 2, 3 and 4 do the same as default. Any what of 2 or more reads both child
			// tables at [what][arg1], so arg1 must be within that row.
			case 2: 
				infoView.setText(categoryChildNameList[2][msg.arg1]);
				categoryIds[0] = categoryChildIdList[2][msg.arg1];
				break;
			case 3: 
				infoView.setText(categoryChildNameList[3][msg.arg1]);
				categoryIds[0] = categoryChildIdList[3][msg.arg1];
				break;
			case 4: 
				infoView.setText(categoryChildNameList[4][msg.arg1]);
				categoryIds[0] = categoryChildIdList[4][msg.arg1];
				break;
			default:
				infoView.setText(categoryChildNameList[msg.what][msg.arg1]);
				categoryIds[0] = categoryChildIdList[msg.what][msg.arg1];
				break;
			}
			// Stored even when it is null (what 0 or 1), so a later distance or sort pick then
			// also queries without a category.
			FinderChannels.this.categoryId = categoryIds[0];
			// Values of what above 1 are child categories and query with action CATEGORY_NOG; what 0
			// ("全部") uses CATEGORY_ALL; what 1 ("优惠") uses CATEGORY_DIS. In cases 0 and 1,
			// categoryIds[0] stays null.
			if (msg.what > 1) 
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_NOG, categoryIds);
			else  if (msg.what == 0) 
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_ALL, categoryIds);
			else
				setupQuryGoodsListView(IntentActionInfo.CATEGORY_DIS, categoryIds);
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the main thread after the delay set in openPopWindow; arg1 holds the id of the
	 * tapped bar and obj the bar view used as the anchor. The category bar gets the two-level
	 * popup fed by the category tables, which reports to categoryHandler. The other two bars get a
	 * popup that reports to itemsOnClick, with arg1 passed on to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			if (msg.arg1 == R.id.home_ticketcard) {
				
				// Without stored category tables no popup is built, and the arrow that onClick
				// turned up is turned back down.
				if (categoryMainList==null) {
					ImageView imgView = (ImageView) findViewById(R.id.home_img2);
					imgView.setImageResource(R.drawable.filter__down);
				}
				else {
					try {
						menuWindow = new SelectCategoryPopWin(FinderChannels.this, categoryHandler,
								categoryMainList, categoryChildNameList);
						setTouchAction();
						// The four-argument showAsDropDown with a gravity needs API level 19,
						// which is why NewApi is suppressed on this method.
						menuWindow.showAsDropDown((View) msg.obj, 0, 4,
								Gravity.RIGHT | Gravity.TOP);
						super.handleMessage(msg);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			} else {
				try {
					menuWindow = new SelectCategoryPopWin(FinderChannels.this, itemsOnClick,
							msg.arg1);
					// Touch and dismiss handling must be attached to each new popup before it is
					// shown, because menuWindow is replaced on every open.
					setTouchAction();
					menuWindow.showAsDropDown((View) msg.obj, 0, 4,
							Gravity.RIGHT | Gravity.TOP);
					super.handleMessage(msg);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			// Reached on every path, including when building the popup threw.
			hideLayout.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * An outside touch dismisses the popup, hides the background and returns true so the touch is
	 * consumed; other touches pass through. Any dismissal, by any route, resets all three bar
	 * arrows to down.
	 */
	private void setTouchAction() {
		menuWindow.setOutsideTouchable(true);
		menuWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches this interceptor because the popup was made
				// outside-touchable just above.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menuWindow.dismiss();
					hideLayout.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});

		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				hideLayout.setVisibility(View.GONE);
				ImageView imgView = (ImageView) findViewById(R.id.home_img1);
				imgView.setImageResource(R.drawable.filter__down);
				imgView = (ImageView) findViewById(R.id.home_img2);
				imgView.setImageResource(R.drawable.filter__down);
				imgView = (ImageView) findViewById(R.id.home_img3);
				imgView.setImageResource(R.drawable.filter__down);
			}
		});
	}

	/**
	 * Handles a distance or sort pick. Each case sets the action id and the label on the matching
	 * bar: distance choices go on the first bar and sort choices on the third. Calling dismiss
	 * first also fires the dismiss listener set in setTouchAction.
	 */
	@SuppressLint("NewApi")
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			hideLayout.setVisibility(View.GONE);
			TextView infoView;
			ImageView imgView = (ImageView) findViewById(R.id.home_img1);
			imgView.setImageResource(R.drawable.filter__down);
			imgView = (ImageView) findViewById(R.id.home_img3);
			imgView.setImageResource(R.drawable.filter__down);
			
			// An id that matches no case leaves ACTIONINFO_NONE, and the list is still rebuilt
			// with it.
			int iAction = IntentActionInfo.ACTIONINFO_NONE;
			switch (v.getId()) {

			case R.id.same_city: {
				iAction = IntentActionInfo.CATEGORY_SAMECITY;
				infoView = (TextView) findViewById(R.id.home_text1);
				infoView.setText("同城");
				break;
			}
			case R.id.city_1000: {
				iAction = IntentActionInfo.CATEGORY_1000MI;
				infoView = (TextView) findViewById(R.id.home_text1);
				infoView.setText("1公里内");
				break;
			}
			case R.id.city_5000: {
				iAction = IntentActionInfo.CATEGORY_5000MI;
				infoView = (TextView) findViewById(R.id.home_text1);
				infoView.setText("5公里内");
				break;
			}
			case R.id.city_10000: {
				iAction = IntentActionInfo.CATEGORY_10000MI;
				infoView = (TextView) findViewById(R.id.home_text1);
				infoView.setText("10公里内");
				break;
			}
			case R.id.default_id: {
				iAction = IntentActionInfo.CATEGORY_DEFAULT;
				infoView = (TextView) findViewById(R.id.home_text3);
				infoView.setText("默认排序");
				break;
			}
			case R.id.distance_id: {
				iAction = IntentActionInfo.CATEGORY_DISTANCE;
				infoView = (TextView) findViewById(R.id.home_text3);
				infoView.setText("离我最近");
				break;
			}
			case R.id.date_id: {
				iAction = IntentActionInfo.CATEGORY_PUBLISH;
				infoView = (TextView) findViewById(R.id.home_text3);
				infoView.setText("最新发布");
				break;
			}
			case R.id.price_id: {
				iAction = IntentActionInfo.CATEGORY_PRICE;
				infoView = (TextView) findViewById(R.id.home_text3);
				infoView.setText("最大折扣");
				break;
			}
			case R.id.hot_id: {
				iAction = IntentActionInfo.CATEGORY_POPULAR;
				infoView = (TextView) findViewById(R.id.home_text3);
				infoView.setText("最热门");
				break;
			}


			default:
				break;
			}
			String[]  categoryIds = new String[2];
			// The sort and distance filters keep the category last chosen: the one from the
			// intent, or the one picked in categoryHandler.
			categoryIds[0] = FinderChannels.this.categoryId;
			setupQuryGoodsListView(iAction, categoryIds);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.finder_channels);
		// getExtras() is dereferenced directly, so the starting intent must carry a bundle.
		// CategoryId drives the first query and CategoryName becomes the title and the category
		// bar's label.
		categoryId = getIntent().getExtras().getString("CategoryId");
		categoryName = getIntent().getExtras().getString("CategoryName");
		// mView must be found before getViewHeight, which registers its listener on this view.
		mView = findViewById(R.id.layout_drawer_info);
		getViewHeight();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Screen width in pixels, read before setupChoiceGoodsListView so that the three filter
		// bars can be sized from it.
		screenWidth = display.getWidth();

		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FinderChannels.this.finish();
			}
		});

		TextView titleViewName = (TextView) findViewById(R.id.title_bar_title);
		titleViewName.setText(categoryName);
		titleViewName.setVisibility(View.VISIBLE);
		
		TextView infoView = (TextView) findViewById(R.id.home_text2);
		infoView.setText(categoryName);

		hideLayout = (RelativeLayout) findViewById(R.id.finder_channel_background_layout_id);
		hideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout.setVisibility(View.GONE);
			}
		});

		// Loads the category tables that mHandler checks before it opens the category popup.
		getCategoryMainList();
		viewHeight += GlobalHelper.getStatusBarHeight(this);
		setupChoiceGoodsListView();
	}


    /**
     * Returns early and leaves the tables null when GlobalHelper reports no stored home query.
     * Otherwise it reads the stored main list, then reads the "<name>-Name" and "<name>-Id" lists
     * for each main name. Example: a stored list {"A","B"} gives five... rather, four main entries
     * (the two fixed ones, then "A" and "B"), with the child lists of "A" at index 2 and those of
     * "B" at index 3.
     */
    private void getCategoryMainList(){

    	if (!GlobalHelper.isHomeQueryBackup(this)) return;
    	
    	String[]  tmpList = GlobalHelper.getCategoryList(this, "categoryMainList");
    	int length = tmpList.length;
    	categoryMainList = new String[length + 2];
    	categoryChildNameList = new String[length + 2][];
    	categoryChildIdList = new String[length + 2][];

    	categoryMainList[0] = "全部";
    	categoryMainList[1] = "信用卡优惠";
    	// Slots 0 and 1 get one-element child arrays whose element stays null; categoryHandler
    	// handles what 0 and 1 without reading them.
    	categoryChildNameList[0] = new String[1];
    	categoryChildNameList[1] = new String[1];

    	categoryChildIdList[0] = new String[1];
    	categoryChildIdList[1] = new String[1];

		for (int i = 0; i < length; i++)	
		 	categoryMainList[i + 2] = tmpList[i];


    	for (int i = 0; i < length; i++) {
    		tmpList = GlobalHelper.getCategoryList(this, categoryMainList[i + 2] + "-Name");
    		categoryChildNameList[i + 2] = new String[tmpList.length];
        	for (int j = 0; j < tmpList.length;  j ++)	
        		categoryChildNameList[i + 2][j] = tmpList[j];
    		tmpList = GlobalHelper.getCategoryList(this, categoryMainList[i + 2] + "-Id");
    		categoryChildIdList[i + 2] = new String[tmpList.length];
        	for (int j = 0; j < tmpList.length;  j ++)	
        		categoryChildIdList[i + 2][j] = tmpList[j];
    	}
    }	

	
	/**
	 * Creates a new GoodsItemManager for each query, bound to the same mListView. showId is 0 on
	 * every call, and data carries the category id in slot 0.
	 */
	private void setupQuryGoodsListView(int actionId, String[] data) {
				
		int showId = 0;
		GoodsItemManager mGoodsItem = new GoodsItemManager(this, mListView, showId, actionId, data);
		mGoodsItem.setupGoodsItem();
	}
	
	private void setupChoiceGoodsListView() {

		// The bars are wired and sized first; mListView must then be assigned before the first
		// query, which binds to it.
		setupCategoryQuery();
		mListView = (ListView) findViewById(R.id.finder_channels_list);
		
		String[]  categoryIds = new String[2];
		categoryIds[0] = this.categoryId;
		// The first query uses CATEGORY_NOG with the category id taken from the intent.
		setupQuryGoodsListView(IntentActionInfo.CATEGORY_NOG, categoryIds);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(FinderChannels.this,
						"position is: " + position, Toast.LENGTH_LONG).show();
				// Every item tap opens GoodsDetails with ACTIONINFO_NONE, whatever the position.
				GlobalHelper.skipIntoActivity(FinderChannels.this,
						GoodsDetails.class, IntentActionInfo.ACTIONINFO_NONE);
			}
		});

	}

	private void setupCategoryQuery() {

		mCityView = (RelativeLayout) findViewById(R.id.home_city);
		mCityView.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(mCityView, screenWidth);

		mTickeCardView = (RelativeLayout) findViewById(R.id.home_ticketcard);
		mTickeCardView.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(mTickeCardView, screenWidth);

		mOrderView = (RelativeLayout) findViewById(R.id.home_order);
		mOrderView.setOnClickListener(this);
		GlobalHelper.setTextViewWidth(mOrderView, screenWidth);
	}

	/**
	 * Turns the tapped bar's arrow up at once, while the popup itself opens 100 ms later through
	 * openPopWindow.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_city: {
			openPopWindow(v, R.id.home_city);
			ImageView imgView = (ImageView) findViewById(R.id.home_img1);
			imgView.setImageResource(R.drawable.filter__up);
			break;
		}
		case R.id.home_ticketcard: {
			openPopWindow(v, R.id.home_ticketcard);
			ImageView imgView = (ImageView) findViewById(R.id.home_img2);
			imgView.setImageResource(R.drawable.filter__up);
			break;
		}
		case R.id.home_order: {
			openPopWindow(v, R.id.home_order);
			ImageView imgView = (ImageView) findViewById(R.id.home_img3);
			imgView.setImageResource(R.drawable.filter__up);
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Holds the most recently posted open-popup runnable; each tap replaces it.
	 */
	private Runnable showPopRunnable;

	@SuppressLint("NewApi")
	private void openPopWindow(View v, final int flag) {
		final View anchor = v;
		showPopRunnable = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = flag;
				msg.obj = anchor;
				mHandler.sendMessage(msg);
			}
		};
		mHandler.postDelayed(showPopRunnable, 100);
	}

	private void getViewHeight() {

		// The listener removes itself on the first pre-draw, so the height is measured once.
		// Returning true lets that draw go ahead.
		ViewTreeObserver vto = mView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mView.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				viewHeight = mView.getMeasuredHeight();
				return true;
			}
		});

	}
	
	@Override
	protected void onResume() {
		// Page tracking for this screen; onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("FinderChannels");
		MobclickAgent.onResume(this);
		super.onResume();

		
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("FinderChannels");
		MobclickAgent.onPause(this);
		super.onPause();

	}
}
