/*
 * Shows one goods item loaded from the server and lets the user buy, favorite, share or report it.
 * onCreate reads the item id, initView wires the title and bottom bars and posts a detail request,
 * and the success handler passes the reply to getGoodsData. getGoodsData sets cardFlag and
 * movieFlag, then calls updateView, setupTextView, the comment list and the image slider in that
 * order, so each step can rely on the flags. Each server call registers its own handler with
 * GlobalHelper.setCallBack just before GlobalHelper.httpServer. mPurchaseGoodsItemInfo is built
 * while the views are filled and is the payload for both the purchase screen and every share
 * target.
 */
package com.telnevia.exchange.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.adapter.ImagePagerAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.GeneralInfo;
import com.telnevia.exchange.entity.PurchaseGoodsItemInfo;
import com.telnevia.exchange.utils.GeneralItemManager;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.utils.GlobalHelper.CallbackFunction;
import com.telnevia.exchange.utils.ImagePagerIndicator;
import com.telnevia.exchange.utils.SocialShare;
import com.telnevia.exchange.view.CustomDialog;
import com.telnevia.exchange.view.CustomDialog.OnCustomListener;
import com.telnevia.exchange.view.SelectionPopupWindow;
import com.telnevia.exchange.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * @category 商品详情界面。
 *
 */
@SuppressLint("NewApi")
public class GoodsDetails extends Activity implements OnClickListener, IWeiboHandler.Response{

	/** 滑动最后位置 */
	private float mLastY = 0.0f;
	/**
	 * Whether the buy button opens the purchase screen; setContactInfo clears it when the
	 * product's "type" is 0 and sets it for any other or null type, and setupTextView fills
	 * transport options only while it is true.
	 */
	private boolean buyFlag = true;
	/** 商品ID */
	private String goodsId;
	/** 用户ID */
	private String userId;
	/** 商品图片集合 */
	private ViewPager mViewPager;
	private ImagePagerAdapter mImageAdapter;
	/**
	 * Slider URLs, rebuilt for each response in getGoodsData; ticket items leave out the first
	 * image, which is shown in the ticket icon view instead.
	 */
	private List<String> mImageAddressList;
	/**
	 * Shows one dot per entry of mImageAddressList and follows the selected page.
	 */
	private ImagePagerIndicator indicator;
	/** 用户评论集合 */
	private ArrayList<GeneralInfo> channelItems;
	/** 购买商品数据 */
	private PurchaseGoodsItemInfo mPurchaseGoodsItemInfo;
	/** 底部区域 */
	private RelativeLayout reLayoutView;
	/**
	 * Set by setupTextView to PURCHASE_GOODS_TICKET or PURCHASE_GOODS_CARD and passed as the
	 * action when PurchaseGoods is opened.
	 */
	private int goodsPurchaseType;
	/** 收藏标识 */
	private boolean favoriteFlag;
	/**
	 * True when a ticket item's category name is 电影票; it picks the movie block over the show block
	 * in showOrHiden and setupTextView and matters only while cardFlag is false.
	 */
	private boolean movieFlag;
	/** 分享视图 */
	private SelectionPopupWindow menuWindow;
	/** 举报对话框 */
	private CustomDialog dialog;
	/**
	 * Created only when the Weibo share icon is tapped; onNewIntent hands returning intents to it.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	/**
	 * False selects the ticket layout and true the card layout; getGoodsData sets it before any
	 * view is filled, because showOrHiden and setupTextView both branch on it.
	 */
	private boolean cardFlag;
	private JSONObject movie;
	/**
	 * The response's "card" object when the product ref type is ProductCard, otherwise null.
	 */
	private JSONObject card;
	/**
	 * The response's "show" object, set only for ticket items; setupTextView reads its "show",
	 * "venue" and "seat" children.
	 */
	private JSONObject show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before initView, which finds every view by id.
		setContentView(R.layout.goods_details);
		Bundle bundle = getIntent().getExtras();
		// This id is the only item key sent in the detail, favorite and report requests.
		goodsId = bundle.getString("GoodsDetailID");
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		initTitleView();
		Bundle bundle = getIntent().getExtras();
		// MyIntentAction equal to ACTIONINFO_GOODS selects the owner bar with delete, edit and
		// state buttons; any other value selects the buyer bar with buy, favorite and share.
		int goodsType = bundle.getInt("MyIntentAction");
		initBottomView(goodsType);
		ImageView profileView = (ImageView) findViewById(R.id.goodsdetails_icon_id);
		profileView.setOnClickListener(this);
		// The loading overlay doubles as a retry button: tapping it reposts the detail request,
		// and the success handler hides it once a product arrives.
		RelativeLayout reLayout = (RelativeLayout) findViewById(R.id.goods_detail_layout_id);
		reLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getGoodsDetailFromServer();
			}
		});
		getGoodsDetailFromServer();
	}
	
	@Override
	public void onClick(View v) {
		// Title bar and bottom bar buttons all route here; ids without a case fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.title_bar_confirm:
			showDialog();
			break;
		case R.id.title_bar_favorite:
			sendFavoriteInfo();
			break;
		case R.id.id_layout_bottom_favorite:
			sendFavoriteInfo();
			break;
		case R.id.id_layout_bottom_share:
			toShare();
			break;
		case R.id.id_layout_bottom_accusate:
			showDialog();
			break;
		case R.id.goodsdetails_icon_id:
			// Opening the seller profile needs a login; without one a toast is shown, the login
			// screen opens and this screen stays open.
			if (!GlobalHelper.isLoginedUserInfo(this)) {
				Toast.makeText(GoodsDetails.this, "请先登录", Toast.LENGTH_LONG).show();
				GlobalHelper.skipIntoActivity(GoodsDetails.this, WXEntryActivity.class,
						IntentActionInfo.USER_LOGIN);
				return;
			}
			// userId comes from member.id in setupUserInfo; this screen finishes after the profile
			// opens.
			GlobalHelper.skipIntoGoodsActivity(GoodsDetails.this, UserCenterProfile.class, IntentActionInfo.ACTIONINFO_NONE, userId);
			this.finish();
			break;
		case R.id.id_buynow:
			// With buyFlag false the item is contact-only, so a tap on the buy button does
			// nothing.
			if (buyFlag) {
				if (!GlobalHelper.isLoginedUserInfo(this)) {
					Toast.makeText(GoodsDetails.this, "请先登录", Toast.LENGTH_LONG).show();
					GlobalHelper.skipIntoActivity(GoodsDetails.this, WXEntryActivity.class,
							IntentActionInfo.USER_LOGIN);
					return;
				}
				// Stays null until a detail response has been received, so a tap before loading
				// finishes opens nothing.
				if (mPurchaseGoodsItemInfo != null) {
					GlobalHelper.skipIntoActivityWithSerializable(this, PurchaseGoods.class,
							goodsPurchaseType, mPurchaseGoodsItemInfo);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void initTitleView() {
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("");
		backView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_bar_title);
		title.setText("详情");
		
		TextView reportView = (TextView) findViewById(R.id.title_bar_confirm);
		reportView.setVisibility(View.VISIBLE);
		reportView.setText("");
		// The report icon sits to the right of the empty confirm text; setCompoundDrawables draws
		// nothing unless bounds are set first, so they are set to the drawable's own minimum size.
		Drawable drawable = getResources().getDrawable(R.drawable.haochu_detail_report_off);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		reportView.setCompoundDrawables(null, null, drawable, null);
		reportView.setOnClickListener(this);
	
	}

	private void initBottomView(int goodsType) {
		if (goodsType == IntentActionInfo.ACTIONINFO_GOODS) {
			// reLayoutView is reassigned for both bars and ends up holding whichever bar is
			// visible.
			reLayoutView = (RelativeLayout) findViewById(R.id.goods_bottom);
			reLayoutView.setVisibility(View.GONE);
			reLayoutView = (RelativeLayout) findViewById(R.id.transfer_bottom_id);
			reLayoutView.setVisibility(View.VISIBLE);
			TextView deleteView = (TextView) findViewById(R.id.goods_bottom_delete);
			deleteView.setOnClickListener(this);
			TextView editView = (TextView) findViewById(R.id.goods_bottom_edit);
			editView.setOnClickListener(this);
			TextView stateView = (TextView) findViewById(R.id.goods_bottom_state);
			stateView.setOnClickListener(this);
		} else {
			reLayoutView = (RelativeLayout) findViewById(R.id.transfer_bottom_id);
			reLayoutView.setVisibility(View.GONE);
			reLayoutView = (RelativeLayout) findViewById(R.id.goods_bottom);
			reLayoutView.setVisibility(View.VISIBLE);
			TextView buyView = (TextView) findViewById(R.id.id_buynow);
			buyView.setOnClickListener(this);
			LinearLayout favoriteLayout = (LinearLayout) findViewById(R.id.id_layout_bottom_favorite);
			favoriteLayout.setOnClickListener(this);
			LinearLayout shareLayout = (LinearLayout) findViewById(R.id.id_layout_bottom_share);
			shareLayout.setOnClickListener(this);
		}
	}

	/**
	 * Switches the layout variant for the current cardFlag, then fills the seller block.
	 */
	private void updateView(JSONObject productItem) {
		showOrHiden(cardFlag);
		setupUserInfo(productItem);
	}
	
	private void setupUserInfo(JSONObject productItem) {
		try {
			TextView userNameView = (TextView) findViewById(R.id.goodsdetails_name);
			// A null member name shows 未填写; if "member" itself is missing, the exception skips
			// every remaining field.
			userNameView.setText((productItem.getJSONObject("member").isNull("name"))?  "未填写" : 
				productItem.getJSONObject("member").getString("name"));
			
			TextView distanceView = (TextView) findViewById(R.id.goodsdetailsr_distance);
			// Distance is taken as metres: 1500 shows 1.5公里, while exactly 1000 stays 1000米
			// because only values above 1000 switch units.
			int num = productItem.getInt("distance");
			if (num > 1000) {
				String distance = num / 1000.0f + "公里";
				distanceView.setText(distance);
			} else {
				distanceView.setText(num + "米");
			}
			
			TextView timeView = (TextView)findViewById(R.id.goodsdetails_time);
			// Fixed text; the response supplies no time here.
			timeView.setText("1小时前");
			
			TextView miscView = (TextView) findViewById(R.id.goodsdetailsr_misc);
			// A null message hides the line instead of showing empty text.
			if (productItem.isNull("message")) {
				miscView.setVisibility(View.GONE);
			} else {
				miscView.setText(productItem.getString("message"));
			}
			
			if (!productItem.getJSONObject("member").isNull("head")) {
				GlobalHelper.setUpImage(this, productItem.getJSONObject("member").getString("head"),
						R.id.goodsdetails_icon_id);
			}
			
			if (!productItem.getJSONObject("member").isNull("id")) {
				userId = productItem.getJSONObject("member").getString("id");
			}
			
			// Levels above 7 are clamped to 7 and map to UserRank[level-1], so level 3 uses
			// UserRank[2] and level 9 uses UserRank[6]; a level below 1 throws and ends the method
			// in the catch.
			if (!productItem.getJSONObject("member").isNull("level")) {
				int level = 7;
				if (productItem.getJSONObject("member").getInt("level") <= 7) {
					level = productItem.getJSONObject("member").getInt("level");
				}
				GlobalHelper.setUpImage(this, ResourceList.UserRank[level-1],
						R.id.goodsdetails_rank_id);
			}
		} catch (Exception e) {
			// Any JSON or view error stops filling at that point; fields already set stay as they
			// are.
			Log.e("Haochu", "Exception: " + Log.getStackTraceString(e));
			System.out.println(e.toString());
		}	
	}

	/**
	 * Fills the price, count, time and venue fields and builds mPurchaseGoodsItemInfo for the
	 * purchase and share screens. cardFlag false is the ticket layout, true the card layout.
	 */
	private void setupTextView(JSONObject productItem) {
		try {		
			// Runs first because it sets buyFlag, which the transport block at the end of this
			// method reads.
			setContactInfo(productItem, R.id.goods_ticket_contact, R.id.goods_ticket_contact_id);
			mPurchaseGoodsItemInfo.setGoodsId(productItem.getString("id"));
			mPurchaseGoodsItemInfo.setCounter(productItem.getInt("count"));
			mPurchaseGoodsItemInfo.setCounterLimited(productItem.getInt("countLimit"));
			
			if (!cardFlag) {
				// Without a "show" object the show strip is hidden; the show-branch title fields
				// below are then skipped.
				if (show.isNull("show")) {
					LinearLayout showLinearLayout = (LinearLayout) findViewById(R.id.ticket_layout_show);
					showLinearLayout.setVisibility(View.GONE);
				}
				
				TextView priceView = (TextView) findViewById(R.id.goods_ticket_price);
				// Prices arrive in cents and are divided as floats: 12550 shows ￥125.5.
				priceView.setText("￥"+productItem.getInt("price")/100.0f);
				TextView valueView = (TextView) findViewById(R.id.goods_ticket_value);
				valueView.setText(" ￥"+productItem.getInt("origiPrice")/100.0f);
				TextView lookedView = (TextView) findViewById(R.id.goods_ticket_looked);
				
				// When clickCount is null the view count falls back to 300.
				int clickNum = 300;
				if (!productItem.isNull("clickCount"))clickNum = productItem.getInt("clickCount");
				lookedView.setText(clickNum + "人次浏览");
				TextView maxNumView = (TextView) findViewById(R.id.goods_ticket_maxnum);
				maxNumView.setText(productItem.getInt("count")+"张");
				TextView minNumView = (TextView) findViewById(R.id.goods_ticket_minnum);
				minNumView.setText("  ( " + productItem.getInt("countLimit")+"张起售 )");	
				TextView expireView = (TextView) findViewById(R.id.goods_ticket_expire_value);
				// The ticket layout shows the raw start time string, unlike the card layout, which
				// keeps only the date part.
				String st = productItem.getJSONObject("timeLimit").getString("startTime");
				
				expireView.setText(st);
	
				
				TextView detailsView = (TextView) findViewById(R.id.goods_ticket_details_id);
				// With a venue name, the name goes in the details line and the address below it,
				// hidden if null; without a name the address moves up into the details line and
				// the location line is hidden; with neither, both lines are hidden.
				if (!show.getJSONObject("venue").isNull("name")) {
					detailsView.setText(show.getJSONObject("venue").getString("name"));
					TextView locationView = (TextView) findViewById(R.id.goods_ticket_details_location);
					if (show.getJSONObject("venue").isNull("addr")) {
						locationView.setVisibility(View.INVISIBLE);
					} else 
						locationView.setText(show.getJSONObject("venue").getString("addr"));
				} else {
					if (show.getJSONObject("venue").isNull("addr")) {
						detailsView.setVisibility(View.INVISIBLE);
						TextView locationView = (TextView) findViewById(R.id.goods_ticket_details_location);
						locationView.setVisibility(View.INVISIBLE);
					} else {
						detailsView.setText(show.getJSONObject("venue").getString("addr"));
						TextView locationView = (TextView) findViewById(R.id.goods_ticket_details_location);
						locationView.setVisibility(View.INVISIBLE);
					}
				}
							
				if (movieFlag) {
					TextView titleView = (TextView) findViewById(R.id.goods_unit_title);
					titleView.setText(show.getJSONObject("show").getString("name"));
					TextView scoreView = (TextView) findViewById(R.id.goods_unit_score);
					scoreView.setText(productItem.getString("score"));
					TextView casterView = (TextView) findViewById(R.id.goods_unit_caster);
					casterView.setText(show.getJSONObject("show").getString("actor"));
					TextView directorView = (TextView) findViewById(R.id.goods_unit_director);
					directorView.setText(show.getJSONObject("show").getString("director"));
					TextView durationView = (TextView) findViewById(R.id.goods_unit_duration);
					durationView.setText(String.valueOf(show.getJSONObject("show").getInt("time"))+ "分钟");
					TextView categoryView = (TextView) findViewById(R.id.goods_unit_category);
					TextView timeView = (TextView) findViewById(R.id.goods_unit_time);
					timeView.setText(show.getJSONObject("show").getString("stime"));
					// For movies the purchase description is the venue name and, on a second line,
					// the seat text.
					mPurchaseGoodsItemInfo.setGoodsDesc(show.getJSONObject("venue").getString("name")+"\n"+
							show.getJSONObject("seat").getString("seat"));
				} else {
					TextView titleView = (TextView) findViewById(R.id.show_unit_title);
					if (!show.isNull("show")) {
						titleView.setText(show.getJSONObject("show").getString("name"));
						TextView introduceView = (TextView) findViewById(R.id.show_unit_introduce);
						introduceView.setText(show.getJSONObject("show").getString("inroc"));
						TextView stimeView = (TextView) findViewById(R.id.show_unit_stime_value);
						stimeView.setText(show.getJSONObject("show").getString("stime"));
					}
					TextView locationView = (TextView) findViewById(R.id.show_unit_location_value);
					locationView.setText(show.getJSONObject("venue").isNull("name")? "":
						show.getJSONObject("venue").getString("name"));
					
					// For shows the purchase description is the venue name and, on a second line,
					// the venue address.
					mPurchaseGoodsItemInfo.setGoodsDesc(show.getJSONObject("venue").getString("name") + "\n" +
							show.getJSONObject("venue").getString("addr"));
				}
				
				goodsPurchaseType = IntentActionInfo.PURCHASE_GOODS_TICKET;
				mPurchaseGoodsItemInfo.setGoodsPrice("￥"+productItem.getInt("price")/100.0f);
				mPurchaseGoodsItemInfo.setGoodsTitle(productItem.getString("name"));
				mPurchaseGoodsItemInfo.setGoodsTime(productItem.getJSONObject("timeLimit").getString("startTime"));
				// The discount is divided by 10 and cut to three characters: 85 gives 8.5, shown
				// as 8.5 折, and 100 gives 10.0, cut to 10.
				String discountVal = String.valueOf(productItem.getDouble("discount")/10.0);
				mPurchaseGoodsItemInfo.setGoodsDiscount(discountVal.substring(0, 3) + " 折");
				
				String st2 = productItem.getJSONObject("timeLimit").getString("startTime");
				// When endTime is null the end falls back to today's date in Y-M-D form from
				// getCurrentDate.
				String et = productItem.getJSONObject("timeLimit").isNull("endTime")? getCurrentDate() :
					productItem.getJSONObject("timeLimit").getString("endTime");
				// GlobalHelper.getDateDays receives the start time first and the end second; its
				// result is shown as 还剩N天.
				int days = GlobalHelper.getDateDays(st2, et);
				mPurchaseGoodsItemInfo.setGoodsExpire("还剩" + String.valueOf(days) + "天");
			} else {
				TextView priceView = (TextView) findViewById(R.id.goods_unit_price);
				priceView.setText("￥"+productItem.getInt("price")/100.0f);
				TextView valueView = (TextView) findViewById(R.id.goods_unit_value);
				valueView.setText(" ￥"+productItem.getInt("origiPrice")/100.0f);
				TextView lookedView = (TextView) findViewById(R.id.goods_unit_looked);
				// optInt yields 0 when clickCount is missing or null, so the card layout has no
				// 300 fallback.
				lookedView.setText(productItem.optInt("clickCount")+"人次浏览");
				TextView maxNumView = (TextView) findViewById(R.id.goods_unit_maxnum);
				maxNumView.setText(productItem.getInt("count")+"张");
				TextView minNumView = (TextView) findViewById(R.id.goods_unit_minnum);
				minNumView.setText("  ( " + productItem.getInt("countLimit")+"张起售 )");	
				TextView expireView = (TextView) findViewById(R.id.goods_unit_expire_value);
				// Only the text before the first space of each time is kept, shown as start ---
				// end.
				String st = productItem.getJSONObject("timeLimit").getString("startTime").split(" ")[0];
				String et = productItem.getJSONObject("timeLimit").getString("endTime").split(" ")[0];
				
				expireView.setText(st + " --- " + et);
				
				TextView detailsView = (TextView) findViewById(R.id.goods_unit_details_id);
				detailsView.setText(productItem.getString("desc"));
				TextView buyerIdView = (TextView) findViewById(R.id.goods_unit_buyer_id);
				// A null target hides both the buyer label and its value.
				if (productItem.isNull("target")) {
					buyerIdView.setVisibility(View.GONE);
					buyerIdView = (TextView) findViewById(R.id.goods_unit_buyer);
					buyerIdView.setVisibility(View.GONE);
				} else {
					buyerIdView.setText(productItem.getString("target"));
				}
				// Called a second time with the card contact ids; it reads the same "type" field
				// again, so buyFlag ends with the same value.
				setContactInfo(productItem, R.id.goods_unit_contact, R.id.goods_unit_contact_id);
	
				goodsPurchaseType = IntentActionInfo.PURCHASE_GOODS_CARD;
				mPurchaseGoodsItemInfo.setGoodsPrice("￥"+productItem.getInt("price")/100.0f);
				mPurchaseGoodsItemInfo.setGoodsDesc(productItem.getString("desc"));
				mPurchaseGoodsItemInfo.setGoodsTitle(productItem.getString("name"));
				String discountVal = String.valueOf(productItem.getDouble("discount")/10.0);
				mPurchaseGoodsItemInfo.setGoodsDiscount(discountVal.substring(0, 3) + " 折");
				
				String st2 = productItem.getJSONObject("timeLimit").getString("startTime");
				String et2 = productItem.getJSONObject("timeLimit").getString("endTime");
				// Here the arguments are endTime and today's date, in that order, the reverse of
				// the ticket branch's start-then-end call.
				int days = GlobalHelper.getDateDays(et2, getCurrentDate());
				mPurchaseGoodsItemInfo.setGoodsExpire("还剩" + String.valueOf(days) + "天");
				mPurchaseGoodsItemInfo.setGoodsTime(st2.split(" ")[0] + "至" + et2.split(" ")[0]);
			}
			 // The three arrays are sized to the transport list; id "1" fills the fee (cents to
			 // yuan, 800 gives 8.0) and leaves that address null, and any other id fills the
			 // address and leaves the fee at 0.
			 if (buyFlag) {
				 int nums = productItem.getJSONArray("transport").length();
				 mPurchaseGoodsItemInfo.transportId = new String[nums];
				 mPurchaseGoodsItemInfo.offLineAddress = new String[nums];
				 mPurchaseGoodsItemInfo.transportFee = new float[nums];			
				 for (int i=0;i<nums;i++) {
					 mPurchaseGoodsItemInfo.transportId[i] = productItem.getJSONArray("transport").getJSONObject(i).getString("id");
					 if (mPurchaseGoodsItemInfo.transportId[i].equals("1")) { //代表快递
						 mPurchaseGoodsItemInfo.transportFee[i] = productItem.getJSONArray("transport").getJSONObject(i).getInt("price")/100.0f;
					 } else {
						 mPurchaseGoodsItemInfo.offLineAddress[i] = productItem.getJSONArray("transport").getJSONObject(i).getString("addr");
					 }
				 }
				 
			 }
			 // The favorite icon follows favoriteFlag, which getGoodsData() reads from "collected" first.
			 if (favoriteFlag) {
				ImageButton favoriteButton = (ImageButton) findViewById(R.id.btn_bottom_favorite);
				favoriteButton.setImageResource(R.drawable.haochu_icon_collection_on);
			} else {
				ImageButton favoriteButton = (ImageButton) findViewById(R.id.btn_bottom_favorite);
				favoriteButton.setImageResource(R.drawable.haochu_icon_collection_off);
			}
			
		} catch (Exception e) {
			Log.e("Haochu", "Exception: " + Log.getStackTraceString(e));
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Turns a string of the form "Y年M月D日 time" into "Y-M-D". The text before the first
	 * space must contain 年, 月 and 日, or the split indexing throws.
	 */
	private String setDateString(String dateVal) {
    	
    	String time = dateVal.split(" ")[0];
    	String year = time.split("年")[0];
    	// Month is the text between 年 and 月 and day the text between 月 and 日; digits are copied as
    	// given, with no padding added.
    	String month = time.split("年")[1].split("月")[0];
    	String day = time.split("年")[1].split("月")[1].split("日")[0];
    	
    	
    	return year + "-" + month + "-" + day;
    }
	
	private String getCurrentDate() {
    	java.util.Date time = new java.util.Date();
    	// Formats the current time with the same 年月日 pattern that setDateString splits, so today
    	// comes out as Y-M-D without leading zeros.
    	return setDateString(new SimpleDateFormat("yyyy年M月d日 HH:mm:ss", Locale.CHINA).format(time));
    }
	
	
	private void setContactInfo(JSONObject productItem, int id1, int id2) {
		try {
			// Type 0 is a contact-only listing: buyFlag is cleared, the seller contact is shown as
			// "contact : phone" and the buy button is greyed; any other type or a null type hides
			// both contact rows and sets buyFlag.
			if (!productItem.isNull("type")) {
				if (productItem.getInt("type") == 0) {
					buyFlag = false;
					TextView contactTitleView = (TextView) findViewById(id1);
					contactTitleView.setVisibility(View.VISIBLE);
					TextView contactView = (TextView) findViewById(id2);
					contactView.setVisibility(View.VISIBLE);
					contactView.setText(productItem.getString("contact")+" : " +productItem.getString("contactPhone"));
					TextView buyView = (TextView) findViewById(R.id.id_buynow);
					buyView.setBackgroundColor(0xffefefef);
				} else {
					TextView contactTitleView = (TextView) findViewById(id1);
					contactTitleView.setVisibility(View.GONE);
					TextView contactView = (TextView) findViewById(id2);
					contactView.setVisibility(View.GONE);
					contactView.setBackgroundColor(0xfff20000);
					buyFlag = true;
				}
			} else {
				TextView contactTitleView = (TextView) findViewById(id1);
				contactTitleView.setVisibility(View.GONE);
				TextView contactView = (TextView) findViewById(id2);
				contactView.setVisibility(View.GONE);
				contactView.setBackgroundColor(0xfff20000);
				buyFlag = true;
			}
		} catch (Exception e) {
			// An exception after buyFlag has changed leaves that new value in place.
			System.out.println(e.toString());
		}
	}
	
	
	private void toShare() {
		//实例化SelectionPopupWindow
		View rootView = findViewById(R.id.goods_details_layout_id);
		// A new popup is built on every tap and anchored at the bottom centre of the root layout;
		// itemsOnClick handles the chosen target.
		menuWindow = new SelectionPopupWindow(GoodsDetails.this, itemsOnClick);
		//显示窗口
		menuWindow.showAtLocation(rootView, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}

	 //为弹出窗口实现监听类
    private OnClickListener  itemsOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any share starts, including for unknown ids.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.share_weixin_icon:
				// Each case sets exactly one of the four SocialShare flags, at the position its
				// icon uses, and only the Weibo case passes an API object.
				SocialShare wxShare = new SocialShare(GoodsDetails.this, false, true, false, false, null);
				wxShare.start2ShareGoods(mPurchaseGoodsItemInfo);
				break;
			case R.id.share_friends_icon:
				SocialShare wxFriendsShare = new SocialShare(GoodsDetails.this, false, false, false, true, null);
				wxFriendsShare.start2ShareGoods(mPurchaseGoodsItemInfo);
				break;
			case R.id.share_weibo_icon:
				// The API is kept in mWeiboShareAPI so onNewIntent can route the returning result
				// to onResponse.
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(GoodsDetails.this, "WEIBO_APP_KEY_PLACEHOLDER");
				SocialShare weiboShare = new SocialShare(GoodsDetails.this, false, false, true, false, mWeiboShareAPI);
				weiboShare.start2ShareGoods(mPurchaseGoodsItemInfo);
				break;
			case R.id.share_qq_icon:			
				SocialShare qqShare = new SocialShare(GoodsDetails.this, true, false, false, false, null);
				qqShare.start2ShareGoods(mPurchaseGoodsItemInfo);
				break;
			default:
				break;
			}
		}
    };
	
	
	/**
	 * @category 根据不同的显示构造来设置不同的界面。
	 * @param flag
	 */
	private void showOrHiden(boolean flag) {
		// Looked up once because both branches change its visibility.
		LinearLayout showLinearLayout = (LinearLayout) findViewById(R.id.ticket_layout_show);
		// False shows the ticket layout with either the movie or the show block per movieFlag;
		// true shows the card layout and hides the show strip and the line under the message.
		if (!flag) {
			RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.unit_card_layout);
			cardLayout.setVisibility(View.GONE);
			RelativeLayout ticketLayout = (RelativeLayout) findViewById(R.id.unit_ticket_layout);
			ticketLayout.setVisibility(View.VISIBLE);
			if (movieFlag) {
				RelativeLayout showItem = (RelativeLayout) findViewById(R.id.show_item);
				showItem.setVisibility(View.GONE);
				RelativeLayout movieItem = (RelativeLayout) findViewById(R.id.movie_item);
				movieItem.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout movieItem = (RelativeLayout) findViewById(R.id.movie_item);
				movieItem.setVisibility(View.GONE);
				RelativeLayout showItem = (RelativeLayout) findViewById(R.id.show_item);
				showItem.setVisibility(View.VISIBLE);			
			}
			showLinearLayout.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout ticketLayout = (RelativeLayout) findViewById(R.id.unit_ticket_layout);
			ticketLayout.setVisibility(View.GONE);
			
			RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.unit_card_layout);
			cardLayout.setVisibility(View.VISIBLE);
			
			showLinearLayout.setVisibility(View.GONE);	
			LinearLayout miscLayout = (LinearLayout) findViewById(R.id.goodsdetailsr_misc_blow_line);
			miscLayout.setVisibility(View.GONE);
		}
	}

	private void setupGoodsImgSlide() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The slider height is set to the screen width, so the image area is square.
		int height = display.getWidth();
		RelativeLayout slideLayout = (RelativeLayout) findViewById(R.id.details_slide_layout);
		GlobalHelper.setViewHight(slideLayout, height);	
		mViewPager = (ViewPager) findViewById(R.id.details_viewpager);
		indicator = (ImagePagerIndicator) findViewById(R.id.details_indicator);
		indicator.setCount(mImageAddressList.size());
		indicator.initViews();
		// With a single image the dots are hidden, though the slider still shows.
		if (mImageAddressList.size() == 1) {
			indicator.setVisibility(View.INVISIBLE);
		}
		mImageAdapter = new ImagePagerAdapter(this, mImageAddressList, false);
		mViewPager.setAdapter(mImageAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int index) {
				// The modulo maps the page index onto a dot; with 3 images, page 4 selects dot 1.
				indicator.setCurrentPosition(index%mImageAddressList.size());	
			}

		});
		mViewPager.setCurrentItem(0);
	}
	
	private void getGoodsDetailFromServer() {
		// The detail handler is registered just before the request so its reply reaches
		// getGoodsData.
		registerCallbackFunc();
		// The server token travels in the query string; the item id and location go in the JSON
		// body.
		String url = getString(R.string.base_url)+getString(R.string.get_goods_details_url) +
				"?token=" + GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();
			infoList.put("id", goodsId);
			// Index 0 is sent as longitude and index 1 as latitude.
			infoList.put("lng", GlobalHelper.getLocationLatLong(this, 0));
			infoList.put("lat", GlobalHelper.getLocationLatLong(this, 1));
			GlobalHelper.httpServer(this, url, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 *  @category 注册获取商品详情的回调。
	 */
	private void registerCallbackFunc() {
		GlobalHelper.setCallBack(new CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					// A code other than 00000 shows the server message as a toast; success with a
					// null product is only logged and the loading overlay stays.
					if (!response.getJSONObject("responseCode").getString("code").equals("00000")) {
						Toast.makeText(GoodsDetails.this,
								response.getJSONObject("responseCode").getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						if (response.isNull("product")) {
							System.out.println("got info failed. \n" + response.toString());
						} else {
							
							// Hides the loading overlay, which also ends its tap-to-retry
							// behavior.
							RelativeLayout reLayout = (RelativeLayout) findViewById(R.id.goods_detail_layout_id);
							reLayout.setVisibility(View.GONE);
							System.out.println("get product detials successully !\n"+response.toString());
							getGoodsData(response);
						}
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println("get product detials failed !\n"+errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
	}
	
	/**
	 * 发送举报信息
	 */
	private void accuse2Center() {
		// Only the goods id is sent; success shows 举报成功 and failure is only logged.
		GlobalHelper.setCallBack(new CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println("accuse report successully !\n"+response.toString());
					GlobalHelper.showToast(GoodsDetails.this, "举报成功", Toast.LENGTH_SHORT);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println("accuse report failed ! \n" + errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
		
		String url = getString(R.string.base_url)+getString(R.string.send_accusation_url)+
				 "?token="+GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();
			infoList.put("id", goodsId);
			GlobalHelper.httpServer(GoodsDetails.this, url, infoList);
		} catch (Exception e) {

			System.out.println(e.toString());
		}
	}

	private void sendFavoriteInfo() {
		GlobalHelper.setCallBack(new CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println("favorite goods successully !\n"+response.toString());
					// The reply content is not read: any success reply flips favoriteFlag and
					// swaps the icon to match.
					if (favoriteFlag) {
						ImageButton favoriteButton = (ImageButton) findViewById(R.id.btn_bottom_favorite);
						favoriteButton.setImageResource(R.drawable.haochu_icon_collection_off);
						favoriteFlag = false;
					} else {
						ImageButton favoriteButton = (ImageButton) findViewById(R.id.btn_bottom_favorite);
						favoriteButton.setImageResource(R.drawable.haochu_icon_collection_on);
						favoriteFlag = true;					
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
					
			}
				
			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println("favorite goods failed ! \n"+errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}

			}
		});
		
		String url = getString(R.string.base_url)+getString(R.string.set_goods_favorite_url)+
				 "?token="+GlobalHelper.getServerToken(this);
		try {
			JSONObject infoList = new JSONObject();
			infoList.put("id", goodsId);
			GlobalHelper.httpServer(GoodsDetails.this, url, infoList);
		} catch (Exception e) {

			System.out.println(e.toString());
		}
	}
	
	private void getGoodsData(JSONObject response) {
		// A fresh purchase object for each response, so a retried load does not carry over values
		// from the last one.
		mPurchaseGoodsItemInfo = new PurchaseGoodsItemInfo();
		try {
			JSONObject productItem = response.getJSONObject("product");
			
			// "ProductShow" is a ticket (cardFlag false); "ProductCard" and any other type use the
			// card layout.
			if (productItem.getJSONObject("ref").getString("type").equals("ProductShow")) {
				cardFlag = false;
			} else if (productItem.getJSONObject("ref").getString("type").equals("ProductCard")) {
				cardFlag = true;
				// Reads "card" from the response root, not from the product.
				card = response.getJSONObject("card");
			} else {
				cardFlag = true;
				card = null;
			}
			if (!cardFlag) {
				// Ticket items are split by category name: 电影票 uses the movie block, every other
				// name uses the show block.
				if (productItem.getJSONObject("category").getString("name").equals("电影票")) {
					movieFlag = true;
					if (productItem.getJSONArray("images").length() > 0) {
						// The first image becomes the ticket icon; the slider later takes the
						// remaining ones.
						GlobalHelper.setUpImage(this, productItem.getJSONArray("images").getString(0), R.id.goods_unit_icon);
					}
				} else {
					movieFlag = false;
					if (productItem.getJSONArray("images").length() > 0) {
						GlobalHelper.setUpImage(this, productItem.getJSONArray("images").getString(0), R.id.show_unit_icon);
					}
				}
				// Must be set before updateView and setupTextView, which read venue and show data
				// from it.
				show = response.getJSONObject("show");
			} 
			updateView(productItem);
			favoriteFlag = productItem.getBoolean("collected");
			setupTextView(productItem);
			
			// With no comments channelItems is left as it was, null on a first load, and is still
			// passed to the list manager.
			if (productItem.isNull("comment") || productItem.getJSONArray("comment").length() <= 0) {
			} else {
				channelItems = new ArrayList<GeneralInfo>();		
				for (int i=0;i<productItem.getJSONArray("comment").length(); i++) {
					GeneralInfo mGeneralItem = new GeneralInfo();
					// Each comment maps mhead to icon, mname to title, content to desc, utime to
					// mesc1 and mid to mesc2.
					mGeneralItem.infoIcon = productItem.getJSONArray("comment").getJSONObject(i).getString("mhead");
					mGeneralItem.infoTitle = productItem.getJSONArray("comment").getJSONObject(i).getString("mname");
					mGeneralItem.infoDesc = productItem.getJSONArray("comment").getJSONObject(i).getString("content");
					mGeneralItem.infoMesc1 = productItem.getJSONArray("comment").getJSONObject(i).getString("utime");
					mGeneralItem.infoMesc2 = productItem.getJSONArray("comment").getJSONObject(i).getString("mid");
					channelItems.add(mGeneralItem);
				}
			}
			setupMessageListView();
			
						
			mImageAddressList = new ArrayList<String>();
			// Cards show every image; tickets skip index 0, so 4 images give 3 slides and 1 image
			// gives none.
			if (cardFlag) {
				for (int i=0;i<productItem.getJSONArray("images").length();i++) {
					mImageAddressList.add(productItem.getJSONArray("images").getString(i));
				}
			} else {
				for (int i=0;i<productItem.getJSONArray("images").length()-1;i++) {
					mImageAddressList.add(productItem.getJSONArray("images").getString(i+1));
				}
			}
			
			// The slider is set up only when at least one image remains.
			if (mImageAddressList.size() > 0) {
				setupGoodsImgSlide();
			}
			setupScrollView();

			// The first image, including a ticket's icon image, is the picture passed to purchase
			// and share.
			if (productItem.getJSONArray("images").length() > 0) {
				mPurchaseGoodsItemInfo.setGoodsIcon(productItem.getJSONArray("images").getString(0));
			}
		} catch (Exception e) {
			Log.e("Haochu", "Exception: " + Log.getStackTraceString(e));
			System.out.println(e.toString());
		}
	}
	
	private void setupMessageListView() {
		// Fills details_note_list with general_info rows inside the root layout, keyed by this
		// goods id.
		GeneralItemManager commentManager = new GeneralItemManager(this, findViewById(R.id.goods_details_layout_id),
				R.id.details_note_list, R.layout.general_info, goodsId);
		commentManager.setupChannelView(channelItems);
	}
	
	private void setupScrollView() {
		ScrollView scrollView = (ScrollView) findViewById(R.id.goods_details_scroll);
		// Returns to the top after the content has been filled in.
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnTouchListener(new OnTouchListener() {           
            @Override    
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	// Records the touch-down position in mLastY; returning false leaves scrolling
                	// to the ScrollView itself.
                	mLastY = event.getY();
                    break;
                default:
                    break;
                }
                return false;             
            }     
        });
		
	}
	
	/**
	 * @category 举报信息对话框
	 */
	private void showDialog() {
		// The dialog is kept in a field so its listener can dismiss it; confirm dismisses it and
		// sends the report, cancel only dismisses it.
		dialog = new CustomDialog(this, R.layout.accusation_layout, R.style.MyDialog,
				new OnCustomListener() {
					@Override
					public void onClicked(View view) {
						switch (view.getId()) {
						case R.id.accuse_confirm:
							dialog.dismiss();
							accuse2Center();
							break;
						case R.id.accuse_cancel:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		dialog.show();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes other than these three show nothing.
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
			}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the returning intent to the Weibo SDK, which reports the result through
		// onResponse on this activity.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	protected void onResume() {
		// Page tracking under the name GoodsDetails starts here and ends in onPause, so the two
		// calls stay paired.
		MobclickAgent.onPageStart("GoodsDetails");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("GoodsDetails");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
