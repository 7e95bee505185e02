/*
 * Fills three category grids on a publish screen from a server category list and sends taps on
 * them to the matching publishing or listing screens. The constructor takes the loading layout and
 * the no-network text from the given view. setupFlipperItem must then be called: it collects the
 * three grids and registers a response callback before firing the request. On success, each
 * top-level entry's childs array is parsed into one of three sets of parallel arrays, chosen by
 * the entry's name, and setupAdapter binds that set to the grid with the same index; on failure
 * only the no-network text is shown.
 */
package com.telnevia.exchange.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.PublishCards;
import com.telnevia.exchange.activity.PublishEntranceTickets;
import com.telnevia.exchange.activity.ShowTickets;
import com.telnevia.exchange.adapter.ViewFlipperAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlipperManager {

	private Context mContext;
	private ViewFlipperAdapter mViewFlipperAdapter;
	private RelativeLayout mRelativeLayout;
	private TextView mTextViewShow;
	/**
	 * Screen height from GlobalHelper, used only to size the grids in setupAdapter.
	 */
	private int screenHeight;
	/**
	 * Grids in slot order 0, 1, 2; setupAdapter indexes this list with the same slot number the
	 * category arrays use.
	 */
	private ArrayList<GridView> mGridView;
	private View mView;
	private GridView mGridView1, mGridView2, mGridView3;
	/**
	 * One set of arrays per slot (names, image URLs, ids and whether thirdId is present); within a
	 * set all arrays share one length, and index i describes the same child entry.
	 */
	private String[] categoryPage0, categoryPage1, categoryPage2;
	private String[] categoryImg0, categoryImg1, categoryImg2;
	private String[] categoryId0, categoryId1, categoryId2;
	private boolean[] categoryFlag0, categoryFlag1, categoryFlag2;

	/**
	 * mview must contain both looked-up views, because the response callbacks call setVisibility
	 * on them.
	 */
	public FlipperManager(Context context, View mview) {
		screenHeight = GlobalHelper.getMobileWidthOrHeigth(context, "MobileHeight");
		mContext = context;
		mView = mview;
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.publish_fresh_layout_id);
		mTextViewShow = (TextView) mView.findViewById(R.id.no_network_text_2);
	}

	public void setupFlipperItem() {
		mGridView1 = (GridView) mView.findViewById(R.id.publish_tickets_list);
		mGridView2 = (GridView) mView.findViewById(R.id.publish_cards_list);
		mGridView3 = (GridView) mView.findViewById(R.id.publish_other_list);

		// The list is built before the request is sent so the success callback can reach each grid
		// by slot.
		mGridView = new ArrayList<GridView>();
		mGridView.add(mGridView1);
		mGridView.add(mGridView2);
		mGridView.add(mGridView3);

		getInfoListFromServer();
	}

	private void getInfoListFromServer() {

		// The callback is registered before httpServer is called, so it is in place when the
		// response comes back.
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

			@Override
			public void onRespSuccess(JSONObject response) {
				// Any successful response hides both the loading layout and the no-network text
				// before parsing starts.
				mRelativeLayout.setVisibility(View.GONE);
				mTextViewShow.setVisibility(View.GONE);
				try {
					// Each entry of list is routed by its exact name: the first literal goes to
					// slot 0, the second to slot 1 and any other name to slot 2. If two entries
					// land on the same slot, the later one replaces the earlier arrays and
					// adapter.
					int size = response.getJSONArray("list").length();
					for (int i = 0; i < size; i++) {
						JSONArray mJsonArray = response.getJSONArray("list").getJSONObject(i).getJSONArray("childs");
						System.out.println("publish categroy childs list is: " + mJsonArray.toString() + "\n");
						String mTypeName = response.getJSONArray("list").getJSONObject(i).getString("name");
						if (mTypeName.equals("卡券转让")) {
							getCategoryDataFromServer(mJsonArray, 0);
						} else if (mTypeName.equals("演出赛事")) {
							getCategoryDataFromServer(mJsonArray, 1);
						} else {
							getCategoryDataFromServer(mJsonArray, 2);
						}
					}
				} catch (Exception e) {
					System.out.println("get list info fail !!!" + e.toString());
				}
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
				mTextViewShow.setVisibility(View.VISIBLE);
				try {
					System.out.println(errorResponse.toString());
				} catch (Exception e) {
					System.out.println("errorResponse is: " + e.toString());
				}
			}
		});
		// The token travels as a query parameter, and the request body is an empty JSON object.
		String url = mContext.getString(R.string.base_url) + mContext.getString(R.string.get_publish_list) + "?token="
				+ GlobalHelper.getServerToken(mContext);
		try {
			JSONObject jsonObject = new JSONObject();
			GlobalHelper.httpServer(mContext, url, jsonObject);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Rebuilds one slot's arrays from a childs array, then binds that slot's grid. An mType
	 * outside 0 to 2 fills nothing but still reaches setupAdapter, whose switch ignores it.
	 */
	private void getCategoryDataFromServer(JSONArray mArrayList, int mType) {
		try {
			int size = mArrayList.length();
			switch (mType) {
			case 0:
				categoryPage0 = new String[size];
				categoryImg0 = new String[size];
				categoryId0 = new String[size];
				categoryFlag0 = new boolean[size];
				for (int i = 0; i < size; i++) {
					categoryPage0[i] = mArrayList.getJSONObject(i).getString("name");
					// The icon is read under the exact key iconNomal and turned into a full URL by
					// GlobalHelper.setupImgUrl.
					categoryImg0[i] = GlobalHelper.setupImgUrl(mArrayList.getJSONObject(i).getString("iconNomal"));
					categoryId0[i] = mArrayList.getJSONObject(i).getString("id");
					// The flag is false when thirdId is absent or JSON null, and true otherwise.
					if (mArrayList.getJSONObject(i).isNull("thirdId"))
						categoryFlag0[i] = false;
					else
						categoryFlag0[i] = true;
				}
				break;
			case 1:
				categoryPage1 = new String[size];
				categoryImg1 = new String[size];
				categoryId1 = new String[size];
				categoryFlag1 = new boolean[size];
				for (int i = 0; i < size; i++) {
					categoryPage1[i] = mArrayList.getJSONObject(i).getString("name");
					categoryImg1[i] = GlobalHelper.setupImgUrl(mArrayList.getJSONObject(i).getString("iconNomal"));
					categoryId1[i] = mArrayList.getJSONObject(i).getString("id");
					if (mArrayList.getJSONObject(i).isNull("thirdId"))
						categoryFlag1[i] = false;
					else
						categoryFlag1[i] = true;
				}
				break;
			case 2:
				categoryPage2 = new String[size];
				categoryImg2 = new String[size];
				categoryId2 = new String[size];
				categoryFlag2 = new boolean[size];
				for (int i = 0; i < size; i++) {
					categoryPage2[i] = mArrayList.getJSONObject(i).getString("name");
					categoryImg2[i] = GlobalHelper.setupImgUrl(mArrayList.getJSONObject(i).getString("iconNomal"));
					categoryId2[i] = mArrayList.getJSONObject(i).getString("id");
					if (mArrayList.getJSONObject(i).isNull("thirdId"))
						categoryFlag2[i] = false;
					else
						categoryFlag2[i] = true;
				}
				break;
			default:
				break;
			}
			setupAdapter(mType);
		} catch (Exception e) {
			Log.e("Haochu", "Exception: " + Log.getStackTraceString(e));
		}
	}

	/**
	 * Fills the slots from ResourceList with 8, 8 and 2 entries, taking indices 0 to 7, 8 to 15
	 * and 16 to 17 of CategorySlogs and CategoryIcon. Only slot 0 gets ids, all the same literal,
	 * and no flags are set.
	 */
	private void getCategoryLocalData() {
		mRelativeLayout.setVisibility(View.GONE);
		categoryPage0 = new String[8];
		categoryImg0 = new String[8];
		categoryId0 = new String[8];
		for (int i = 0; i < 8; i++) {
			categoryPage0[i] = ResourceList.CategorySlogs[i];
			categoryImg0[i] = ResourceList.CategoryIcon[i];
			categoryId0[i] = "aaabbbcccddd";
		}

		categoryPage1 = new String[8];
		categoryImg1 = new String[8];
		for (int i = 0; i < 8; i++) {
			categoryPage1[i] = ResourceList.CategorySlogs[i + 8];
			categoryImg1[i] = ResourceList.CategoryIcon[i + 8];
		}

		categoryPage2 = new String[2];
		categoryImg2 = new String[2];
		for (int i = 0; i < 2; i++) {
			categoryPage2[i] = ResourceList.CategorySlogs[i + 16];
			categoryImg2[i] = ResourceList.CategoryIcon[i + 16];
		}

	}

	/**
	 * Binds one slot's names and images to its grid, sets the tap routing and sizes the grid; an
	 * empty slot is left untouched. For slots 0 and 1, a height of 1920 gives density 1.11 and
	 * 1920 * 0.25 * 1.11 = 532.8, cast to 532, while a height of 1280 keeps density 1.0 and gives
	 * 320.
	 */
	@SuppressWarnings("deprecation")
	private void setupAdapter(int mType) {
		// grids are made slightly taller on screens above 1280 px
		float density = 1.0f;
		if (screenHeight > 1280)
			density = 1.11f;
		switch (mType) {
		case 0:
			if (categoryPage0.length > 0) {
				mViewFlipperAdapter = new ViewFlipperAdapter(mContext, categoryPage0, categoryImg0);
				mGridView.get(0).setAdapter(mViewFlipperAdapter);
				// Listeners read the slot's fields at tap time, so a later refill of the slot
				// changes what each position maps to.
				mGridView.get(0).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A logged-out user gets a toast and is sent to the login screen instead
						// of any publish screen.
						if (!GlobalHelper.isLoginedUserInfo(mContext)) {
							Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
							GlobalHelper.skipIntoActivity(mContext, WXEntryActivity.class,
									IntentActionInfo.USER_LOGIN);
						} else
							GlobalHelper.skipIntoTicketSummaryInfoActivity(mContext, PublishCards.class,
									IntentActionInfo.PUBLISH_CARDS, categoryId0[position]);
					}
				});
				GlobalHelper.setViewHight(mGridView.get(0), (int) (screenHeight * 0.25f * density));
			}
			break;
		case 1:
			if (categoryPage1.length > 0) {
				mViewFlipperAdapter = new ViewFlipperAdapter(mContext, categoryPage1, categoryImg1);
				mGridView.get(1).setAdapter(mViewFlipperAdapter);
				mGridView.get(1).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!GlobalHelper.isLoginedUserInfo(mContext)) {
							Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
							GlobalHelper.skipIntoActivity(mContext, WXEntryActivity.class,
									IntentActionInfo.USER_LOGIN);
						} else {
							// Entries with a thirdId open the ticket listing with both id and
							// name; the others open card publishing with the id alone.
							if (categoryFlag1[position])
								GlobalHelper.skipIntoCategoryActivity(mContext, ShowTickets.class, categoryId1[position],
										categoryPage1[position]);
							else
								GlobalHelper.skipIntoTicketSummaryInfoActivity(mContext, PublishCards.class,
										IntentActionInfo.PUBLISH_CARDS, categoryId1[position]);
						}
					}
				});
				GlobalHelper.setViewHight(mGridView.get(1), (int) (screenHeight * 0.25f * density));
			}
			break;
		case 2:
			if (categoryPage2.length > 0) {
				mViewFlipperAdapter = new ViewFlipperAdapter(mContext, categoryPage2, categoryImg2);
				mGridView.get(2).setAdapter(mViewFlipperAdapter);
				mGridView.get(2).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (!GlobalHelper.isLoginedUserInfo(mContext)) {
							Toast.makeText(mContext, "请先登录", Toast.LENGTH_LONG).show();
							GlobalHelper.skipIntoActivity(mContext, WXEntryActivity.class,
									IntentActionInfo.USER_LOGIN);
						} else {
							// Slot 2 always passes both id and name; the flag only chooses between
							// the ticket listing and entrance-ticket publishing.
							if (categoryFlag2[position])
								GlobalHelper.skipIntoCategoryActivity(mContext, ShowTickets.class, categoryId2[position],
										categoryPage2[position]);
							else
								GlobalHelper.skipIntoCategoryActivity(mContext, PublishEntranceTickets.class,
										categoryId2[position], categoryPage2[position]);
						}
					}
				});
				// Slot 2 ignores density and uses integer division: 1920 / 6 gives 320, and 1280 /
				// 6 gives 213.
				GlobalHelper.setViewHight(mGridView.get(2), screenHeight / 6);
			}
			break;
		}

	}
}
