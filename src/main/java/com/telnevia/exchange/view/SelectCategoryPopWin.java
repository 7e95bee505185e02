/*
 * A PopupWindow with two modes. The first shows a two-level category picker. Tapping a main entry
 * either reports it at once or slides in a child list, and picks go to a Handler as what = main
 * position and arg1 = child position. The second is selected by flag and shows a city or
 * sort-order section of one layout, with its TextViews wired to the caller's click listener. Both
 * modes end in setupPopWin, which dismisses on touches outside the window or above the list area.
 */
package com.telnevia.exchange.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.adapter.LeftViewAdapter;
import com.telnevia.exchange.adapter.RightListAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.utils.AnimationSildingLayout;

public class SelectCategoryPopWin extends PopupWindow{

	private Context mContext;
	private View mMenuView, mView;
	public ListView mLeftList, mRightList;
	private RightListAdapter childAdapter;
	private LeftViewAdapter parentAdapter;
	private TextView hotView,dateView,distanceView,priceView,defaultView;
	private Handler mHandler;
	/**
	 * Stays 0 until the left list's first pre-draw, and is then used as the child list's height.
	 */
	public int rightViewHeight = 0;
	public int itemPosition;
	/**
	 * Chooses which view's top setupPopWin's touch check compares against; the category
	 * constructor uses home_ticketcard.
	 */
	private int mFlag;
	private LinearLayout layoutView;
	/**
	 * Passed to LeftViewAdapter as given and never changed in this class.
	 */
	private int last_item = -1;
	
    private String[] categoryMainList;
    private String[][] categoryChildNameList;
	
	/**
	 * mainList and childNameList are expected to line up by main position, since the child adapter
	 * gets the clicked main index.
	 */
	public SelectCategoryPopWin(Activity context,Handler handler,String mainList[],String childNameList[][]) {
		super(context);
		mContext = context;
		mHandler = handler;
		mFlag = R.id.home_ticketcard;
		categoryMainList = mainList;
		categoryChildNameList = childNameList;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selection, null);
		mLeftList = (ListView)mMenuView.findViewById(R.id.selection_list);
		mRightList = (ListView)mMenuView.findViewById(R.id.selection_child_list);
		
		AnimationSildingLayout layout = (AnimationSildingLayout)mMenuView.findViewById(R.id.main_slayout);
		layout.initLayout(mLeftList, mRightList);
		layout.setOnSildingFinishListener(new AnimationSildingLayout.OnSildingFinishListener(){
        	@Override
            public void onSildingFinish() {
            }
        }); 
		
		parentAdapter = new LeftViewAdapter(context,categoryMainList,null,last_item);
		mLeftList.setAdapter(parentAdapter);
		
		// The left list's measured height is saved so the child list can match it.
		mView = mLeftList;
		getViewSize();
		
		mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Kept in a field because the child list's click handler needs the main position.
				itemPosition = position;
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();
				// These two top-level entries have no children: the choice is sent at once, with
				// ACTIONINFO_NONE as the child position, and the popup closes.
				if(categoryMainList[itemPosition].equals("全部") || categoryMainList[itemPosition].equals("信用卡优惠"))
				{
					sendMsgToHandler(itemPosition,IntentActionInfo.ACTIONINFO_NONE);
					dismiss();
				}else{
					// A new child adapter is built on each main click. If clicked before the first
					// draw, the height is still 0.
					childAdapter = new RightListAdapter(mMenuView.getContext(), categoryChildNameList,itemPosition);
					mRightList.setAdapter(childAdapter);
					ViewGroup.LayoutParams params = mRightList.getLayoutParams();
	    			params.height = rightViewHeight;
	    			mRightList.setLayoutParams(params);
					layout.startSildingInAnimation(mContext,position);
				}
			}
		});
		
		mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				childAdapter.setSelectedPosition(position);
				childAdapter.notifyDataSetChanged();
				// Reports the main and child positions together, then closes.
				sendMsgToHandler(itemPosition,position);
				dismiss();
			}
		});
		
		setupPopWin();
	}
	
	/**
	 * Only home_city and home_order inflate a layout; any other flag leaves mMenuView null. No
	 * Handler is set here.
	 */
	public SelectCategoryPopWin(Activity context, View.OnClickListener itemsOnClick, int flag) {
		super(context);
		mContext = context;
		mFlag = flag;
		if (flag == R.id.home_city) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.selection_city_order, null);
			
			// Both flags use selection_city_order and show one of its two sections, hiding the
			// other.
			layoutView = (LinearLayout)mMenuView.findViewById(R.id.order_by_id);
			layoutView.setVisibility(View.GONE);
			layoutView = (LinearLayout)mMenuView.findViewById(R.id.same_city_id);
			layoutView.setVisibility(View.VISIBLE);
			
			hotView = (TextView) mMenuView.findViewById(R.id.same_city);
			hotView.setOnClickListener(itemsOnClick);

			dateView = (TextView) mMenuView.findViewById(R.id.city_1000);
			dateView.setOnClickListener(itemsOnClick);

			distanceView = (TextView) mMenuView.findViewById(R.id.city_5000);
			distanceView.setOnClickListener(itemsOnClick);

			priceView = (TextView) mMenuView.findViewById(R.id.city_10000);
			priceView.setOnClickListener(itemsOnClick);
		}else if(flag == R.id.home_order){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.selection_city_order, null);
			
			layoutView = (LinearLayout)mMenuView.findViewById(R.id.same_city_id);
			layoutView.setVisibility(View.GONE);
			layoutView = (LinearLayout)mMenuView.findViewById(R.id.order_by_id);
			layoutView.setVisibility(View.VISIBLE);
			
			hotView = (TextView) mMenuView.findViewById(R.id.hot_id);
			hotView.setOnClickListener(itemsOnClick);

			dateView = (TextView) mMenuView.findViewById(R.id.date_id);
			dateView.setOnClickListener(itemsOnClick);

			priceView = (TextView) mMenuView.findViewById(R.id.price_id);
			priceView.setOnClickListener(itemsOnClick);

			defaultView = (TextView) mMenuView.findViewById(R.id.default_id);
			defaultView.setOnClickListener(itemsOnClick);
			
			distanceView = (TextView) mMenuView.findViewById(R.id.distance_id);
			distanceView.setOnClickListener(itemsOnClick);
		}
		
		setupPopWin();
	}
	
	/**
	 * Needs mHandler, which only the category constructor sets.
	 */
	private void sendMsgToHandler(int itemPosition,int childPosition)
	{
		Message msg = new Message();
		msg.what = itemPosition;
		msg.arg1 = childPosition;
	    mHandler.sendMessage(msg);
	}

	 @SuppressWarnings("deprecation")
	 private void setupPopWin() {
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimTop1);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Outside touches reach the interceptor, which dismisses on ACTION_OUTSIDE.
		this.setOutsideTouchable(true);
		// 点击弹出窗体外部时关闭弹出框
		this.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				/*
				 * 获取选择列表所在触屏区域的顶部位置，如果抬起点在选择列表之上则关闭菜单
				 */
				int height = 0;
				// The picker checks against selection_layout_id and the other layouts against
				// selection_pop_layout. A release above that view's top counts as a tap on the
				// translucent area and dismisses. Returning true consumes every touch on the root.
				if (mFlag != R.id.home_ticketcard)
					height = mMenuView.findViewById(R.id.selection_pop_layout)
							.getTop();
				else
					height = mMenuView.findViewById(R.id.selection_layout_id)
							.getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	 }
	 
	/**
	 * The listener removes itself on first use, so the height is measured only once, and returns
	 * true so that frame still draws.
	 */
	private void getViewSize() {
		ViewTreeObserver vto = mView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mView.getViewTreeObserver().removeOnPreDrawListener(this);
				rightViewHeight = mView.getMeasuredHeight();
				return true;
			}
		});
	}

}
