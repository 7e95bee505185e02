/*
 * Fills a ListView, found inside the given view, with six blank TopicsItemInfo rows drawn with the
 * general_info layout. setupTopicsView first fills the id table and the item list and then binds
 * them, so the list has no adapter until it is called.
 */
package com.telnevia.exchange.utils;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.adapter.TopicsInfoListAdapter;
import com.telnevia.exchange.entity.TopicsItemInfo;

import java.util.ArrayList;

public class TopicsItemManager {
	private Context mContext;
	private ListView mListView;
	private View mView;

	private ArrayList<TopicsItemInfo> topicItems;
	private int[] resourceId;
	
	public TopicsItemManager(Context mActivity,
			View mView, int ListId) {
		mContext = mActivity;
		this.mView = mView;
		// The view found by ListId is cast to ListView, so the id must name a ListView inside
		// mView.
		mListView = (ListView) mView.findViewById(ListId);	
	}
		

	public void setupTopicsView() {
		enPackChannelData();
		//set up the Adapter
		TopicsInfoListAdapter channelAdapter = new TopicsInfoListAdapter(mContext,
		        resourceId, topicItems);
		mListView.setAdapter(channelAdapter);
	}
	
	private void enPackChannelData() {
		// Index 0 is the row layout and indexes 1 to 5 are the view ids inside it.
		resourceId = new int[6];
		resourceId[0] = R.layout.general_info;
		resourceId[1] = R.id.general_icon_id;                
		resourceId[2] = R.id.general_name;
		resourceId[3] = R.id.general_distance;
		resourceId[4] = R.id.general_time;
		resourceId[5] = R.id.general_num;
		enPackListData(6);
	}
	
	private void enPackListData(int eventCounter) {
        topicItems = new ArrayList<TopicsItemInfo>();
        for (int ii = 0; ii < eventCounter; ii++) {
        	TopicsItemInfo mTopicItem = new TopicsItemInfo(); 
        	topicItems.add(mTopicItem);
        }
	}
}
