/*
 * Loads ticket items from the server, either as a category listing or as a keyword search, turns
 * each JSON entry into a TicketShowUnitInfo and shows the results in the given ListView. Both
 * public entry points first fill the resourceId table, then register a response callback with
 * GlobalHelper and only after that send the request, so the callback is in place before any reply
 * can come back. The callback replaces ticketItemsList and rebinds the adapter. mHandle and the
 * row click listener both read that list by position: one opens the summary screen and the other
 * opens the publish screen.
 */
package com.telnevia.exchange.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.activity.GoodsSummary;
import com.telnevia.exchange.activity.PublishTickets;
import com.telnevia.exchange.adapter.TicketShowListAdapter;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.TicketShowUnitInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketShowUnitManager {
	/**
	 * Passed to the adapter; on EVENT_TICKETSHOW_DESC_CLICKED it takes the row position from arg1
	 * and opens GoodsSummary with that item's summary.
	 */
	private Handler mHandle;
	
	private Activity mContext;
	private ListView mListView;

	/**
	 * Replaced by a new list on every reply or local fill, so a position read by mHandle or the
	 * click listener is looked up in whichever list is current at that moment.
	 */
	private ArrayList<TicketShowUnitInfo> ticketItemsList;
	/**
	 * Layout and view ids handed to each adapter: index 0 is the row layout and the rest are view
	 * ids in a fixed order, filled by enPackTicketsResource.
	 */
	private int[] resourceId;
	
	private String categoryId;
	/**
	 * Chooses the request: only ACTIONINFO_SEARCH_MOVIE or ACTIONINFO_SEARCH_SHOW use the show
	 * search URL, send categoryId and have their replies parsed; any other value uses the product
	 * search URL.
	 */
	private int searchId;
	
	/**
	 * Set only by the five-argument constructor; back2Search sends it a message with what set to
	 * 1.
	 */
	private Handler backHandler;
	
	public TicketShowUnitManager(Activity mActivity, ListView listView) {
		mContext = mActivity;
		mListView = listView;
		
		// Created without a Looper argument, so it is bound to the Looper of the thread that runs
		// this constructor.
		mHandle = new Handler() {
        	@Override  
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case IntentActionInfo.EVENT_TICKETSHOW_DESC_CLICKED:
        			GlobalHelper.skipIntoTicketSummaryInfoActivity(mContext, GoodsSummary.class,
        					IntentActionInfo.DETAILS_SUMMARY_GOODS, ticketItemsList.get(msg.arg1).getSummary());
        			break;
        		default:
        			break;
        		}
        	}  
        };
	}
	
	/**
	 * Each wider constructor chains to the next narrower one and sets one more field.
	 */
	public TicketShowUnitManager(Activity mActivity,
			ListView listView, String mCategoryId) {
		this(mActivity, listView);
		categoryId = mCategoryId;
	}
	
	 public TicketShowUnitManager(Activity mActivity,
				ListView listView, String mCategoryId, int search_id) {
		 this(mActivity, listView, mCategoryId);
		 searchId = search_id;
	}
	 
	 public TicketShowUnitManager(Activity mActivity,
				ListView listView, String mCategoryId, int search_id, Handler mHandler) {
		 this(mActivity, listView, mCategoryId, search_id);
		 backHandler = mHandler;
	}
	
	/**
	 * Registers a search callback, then sends city, the search key and, for show or movie
	 * searches, categoryId to the URL chosen by searchId.
	 */
	private void getSearchShowListFromServer(String searchInfo) {
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject respInfo) {
				try {
					System.out.println(respInfo.toString());
					// Replies to a product search are printed but not parsed, so the list stays as
					// it was.
					if (searchId != IntentActionInfo.ACTIONINFO_SEARCH_MOVIE && searchId != IntentActionInfo.ACTIONINFO_SEARCH_SHOW) {
						return;
					}
					getShowDataFromServer(respInfo.getJSONArray("list"));
					// An empty list still goes through getShowDataFromServer, which clears the
					// rows, and back2Search is then called to tell the caller that nothing
					// matched.
					if (respInfo.getJSONArray("list").length() == 0) {
						back2Search(); 
					}
				} catch(Exception e) {
					System.out.println(e.toString());
				}
			}
			
			@Override
			public void onRespFail(JSONObject respInfo) {
			}
		});
		try {
			String url;
			JSONObject infoList = new JSONObject();
			if (searchId != IntentActionInfo.ACTIONINFO_SEARCH_MOVIE && searchId != IntentActionInfo.ACTIONINFO_SEARCH_SHOW) {
				url = mContext.getString(R.string.base_url) + mContext.getString(R.string.get_product_search_url)
						+ "?token=" + GlobalHelper.getServerToken(mContext);
			} else {
				url = mContext.getString(R.string.base_url) + mContext.getString(R.string.get_show_search_url)
						+ "?token=" + GlobalHelper.getServerToken(mContext);
				infoList.put("categoryId", categoryId);
			}
			
			String cityName = GlobalHelper.getAddressCity(mContext);
			infoList.put("city", cityName);
			infoList.put("key", searchInfo);
			GlobalHelper.httpServer(mContext, url, infoList);
		} catch(Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Sends what 1 to backHandler; the receiving side decides what to do with it.
	 */
	private void back2Search() {
		Message msg = new Message();
		msg.what = 1;
		backHandler.sendMessage(msg);
	}
	
	/**
	 * Category listing: registers the plain list callback, then sends city and categoryId to the
	 * ticket list URL.
	 */
	private void getShowListFromServer() {
		//register the call back function
		registerCallbackFunc();
		
		String cityName;
		String url = mContext.getString(R.string.base_url) + mContext.getString(R.string.get_show_ticket_list)
			+ "?token=" + GlobalHelper.getServerToken(mContext);
		try {
			JSONObject infoList = new JSONObject();
			cityName = GlobalHelper.getAddressCity(mContext);
			infoList.put("city", cityName);
			infoList.put("categoryId", categoryId);
			GlobalHelper.httpServer(mContext, url, infoList);
		} catch(Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private void registerCallbackFunc() {
		//register the call back function
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
			@Override
			public void onRespSuccess(JSONObject respInfo) {
				try {
					System.out.println("show tickets list is: " + respInfo.getJSONArray("list").toString() + "....\n");
					getShowDataFromServer(respInfo.getJSONArray("list"));
				} catch(Exception e) {
					System.out.println(e.toString());
				}
			}
			
			@Override
			public void onRespFail(JSONObject respInfo) {
			}
		});
	}
	
	/**
	 * The ids are filled before the request because every setupAdapter call built from a reply
	 * passes resourceId to the adapter.
	 */
	public void setupSearchTicketItems(String searchInfo) {
	    enPackTicketsResource();
		getSearchShowListFromServer(searchInfo);
	}
	public void setupTicketsItem() {
		enPackTicketsResource();
		getShowListFromServer();
	}
	
	/**
	 * Binds five locally built items without making a request.
	 */
	private void getShowListLocal() {
		enPackListData(5); ///<just test
		setupAdapter();
	}
	
	/**
	 * Builds a new adapter over the current list each time, so it always shows the list reference
	 * that exists at call time; clicking a row opens PublishTickets with that item and finishes
	 * the current activity.
	 */
	private void setupAdapter() {
	    final TicketShowListAdapter goodsAdapter = new TicketShowListAdapter(mContext,
		        resourceId, ticketItemsList, mHandle);
		mListView.setAdapter(goodsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		    	GlobalHelper.skipIntoActivityWithSerializable(mContext, PublishTickets.class, 
		    			IntentActionInfo.PUBLISH_CARDS, ticketItemsList.get(position));
				mContext.finish();
			}});
		// setDividerHeight takes pixels, so the gap is 15 px whatever the screen density.
		mListView.setDividerHeight(15);
	}
	
	private void enPackTicketsResource() {
		// Seventeen slots, indexes 0 to 16. Indexes 1 to 9 hold goods_unit views, 10 to 12
		// show_unit values, 13 and 14 the movie and show item views, and 15 and 16 the show icon
		// and title.
		resourceId = new int[17];
		resourceId[0] = R.layout.goods_detail_item;
		resourceId[1] = R.id.goods_unit_icon;
		resourceId[2] = R.id.goods_unit_title;
		resourceId[3] = R.id.goods_unit_score;
		resourceId[4] = R.id.goods_unit_caster;
		resourceId[5] = R.id.goods_unit_director;
		resourceId[6] = R.id.goods_unit_duration;
		resourceId[7] = R.id.goods_unit_category;
		resourceId[8] = R.id.goods_unit_time;
		resourceId[9] = R.id.goods_unit_summary;
		
		resourceId[10] = R.id.show_unit_stime_value;
		resourceId[11] = R.id.show_unit_location_value;
		resourceId[12] = R.id.show_unit_introduce;
		
		resourceId[13] = R.id.movie_item;
		resourceId[14] = R.id.show_item;
		resourceId[15] = R.id.show_unit_icon;
		resourceId[16] = R.id.show_unit_title;
	}
	
	/**
	 * For each entry it reads type, image, id, name, inroc and category.id. Entries of type
	 * "movie" also read genre, actor, director, score, time and stime; every other type reads
	 * stime and venue.name.
	 */
	private void getShowDataFromServer(JSONArray m_jsonArray) {
		// Stays at -1 if the failure happens before the loop starts; otherwise it records which
		// entry failed, for the log line in the catch.
		int tickeItemIndex = -1;
		try {
			int itemCount = m_jsonArray.length();
			ticketItemsList = new ArrayList<TicketShowUnitInfo>();
			// The adapter takes the new list at once, so an empty reply leaves no old rows.
			setupAdapter();
			for (int ii = 0; ii < itemCount; ii++) {
				tickeItemIndex = ii;
				TicketShowUnitInfo mGoodsItem = new TicketShowUnitInfo(); 
				mGoodsItem.setType(m_jsonArray.getJSONObject(ii).getString("type"));
				mGoodsItem.setTicke_imgUrl(m_jsonArray.getJSONObject(ii).getString("image"));
				mGoodsItem.setId(m_jsonArray.getJSONObject(ii).getString("id"));
				mGoodsItem.setTicketTitle(m_jsonArray.getJSONObject(ii).getString("name"));
				mGoodsItem.setSummary(m_jsonArray.getJSONObject(ii).getString("inroc"));
				mGoodsItem.setCategoryId(m_jsonArray.getJSONObject(ii).getJSONObject("category").getString("id"));
				
				if(mGoodsItem.getType().equals("movie")) {
		           ///<set the movie category
					JSONArray tmp = m_jsonArray.getJSONObject(ii).
		            		getJSONArray("genre");
					String tmpStr = new String();
	            	// Keeps at most the first three genres, each followed by a space; for example
	            	// ["a","b","c","d"] gives "a b c ".
	            	for (int jj = 0; jj < ((tmp.length() >= 3) ? 3:tmp.length()); jj++) {
	            		tmpStr = tmpStr + tmp.getString(jj) + " ";
	            	}
		            mGoodsItem.setCategory(tmpStr);
		            
		           ///<set the movie cast
		            tmp = m_jsonArray.getJSONObject(ii).
		            		getJSONArray("actor");
		            tmpStr = new String();
	            	// Keeps at most the first four actors, joined the same way.
	            	for (int jj = 0; jj < ((tmp.length() >= 4) ? 4:tmp.length()); jj++) {
	            		tmpStr = tmpStr + tmp.getString(jj) + " ";
	            	}
		            mGoodsItem.setHead_cast(tmpStr);
		            
		           ///<set the movie director 
		            JSONArray tmp1 = m_jsonArray.getJSONObject(ii).
		            		getJSONArray("director");
		            tmpStr = new String();
	            	for (int jj = 0; jj < ((tmp1.length() >= 3) ? 3:tmp1.length()); jj++) {
	            		tmpStr = tmpStr + tmp1.getString(jj) + " ";
	            	}
					mGoodsItem.setDirector(tmpStr);
					
		            // The integer score is divided by 100, so 856 becomes 8.56 before the unit is
		            // appended.
		            float tmpScore = m_jsonArray.getJSONObject(ii).getInt("score")/100f;
		            mGoodsItem.setTicketScore(tmpScore + "分");
		            mGoodsItem.setDuration(m_jsonArray.getJSONObject(ii).
		            		getString("time") + "分钟");
		            mGoodsItem.setPremiere(m_jsonArray.getJSONObject(ii).
		            		getString("stime"));
		           
		        } else { 
		           ///<set the show start time
		        	mGoodsItem.setStartTime(m_jsonArray.getJSONObject(ii).
		        			getString("stime"));
		        	
		           ///<set the show location
		        	mGoodsItem.setLocation(m_jsonArray.getJSONObject(ii).
		        			getJSONObject("venue").getString("name"));
		        }
				ticketItemsList.add(mGoodsItem);
				// The adapter is rebuilt after each entry. If a later entry throws, the catch ends
				// the loop and the entries already added stay on screen.
				setupAdapter();
			}
		} catch (Exception e){
			System.out.println("tickeItem index is: " + tickeItemIndex + "\n exception info is: "
					+e.toString());
		}
	}
	
	/**
	 * Image URLs are taken from ResourceList.GoodsImg by index, so eventCounter must not be larger
	 * than that array; items at even indexes are shows and items at odd indexes are movies.
	 */
	private void enPackListData(int eventCounter) {
        ticketItemsList = new ArrayList<TicketShowUnitInfo>();
        for (int ii = 0; ii < eventCounter; ii++) {
        	TicketShowUnitInfo mGoodsItem = new TicketShowUnitInfo(); 
        	mGoodsItem.setTicke_imgUrl(ResourceList.GoodsImg[ii]);
        	mGoodsItem.setType((ii % 2) == 0 ? "show" : "movie");
        	mGoodsItem.setDuration("分钟");
        	ticketItemsList.add(mGoodsItem);
        }
	}
}
