/*
 * Binds TopicsItemInfo rows to a layout and view ids supplied by the caller, so one adapter can
 * serve different row layouts. Each bind sets the four texts and, when the topic has an icon
 * address, starts a DownloadManager download into the icon view.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevia.exchange.entity.TopicsItemInfo;
import com.telnevia.exchange.utils.DownloadManager;

import java.util.ArrayList;

/**
 * Topic rows. resourceId[0] is the row layout and resourceId[1..5] the views for icon, title,
 * owner, time and looked count, in that order.
 */
public class TopicsInfoListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must hold at least six entries: index 0 is the row layout and indexes 1 to 5 are the view
	 * ids.
	 */
	private int[] resourceId;
	private ArrayList<TopicsItemInfo> mTopicItems;
	
	public TopicsInfoListAdapter(Context context, int[] id, ArrayList<TopicsItemInfo> items) {
		mContext = context;
		resourceId = id;
		mTopicItems = items;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mTopicItems == null ? 0 : mTopicItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mTopicItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is inflated only when no recycled view is offered; the views are looked
			// up again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(resourceId[0], parent, false);
		}
		TopicsItemInfo item = mTopicItems.get(position);
		// A blank topic keeps the layout's own icon.
		if (item.topicIcon != null)
			new DownloadManager(item.topicIcon, (ImageView) convertView.findViewById(resourceId[1]), false)
					.downloadSingleImage();
		((TextView) convertView.findViewById(resourceId[2])).setText(item.topicTitle);
		((TextView) convertView.findViewById(resourceId[3])).setText(item.topicOwner);
		((TextView) convertView.findViewById(resourceId[4])).setText(item.topicTime);
		((TextView) convertView.findViewById(resourceId[5])).setText(item.topicLooked);
		// All four texts are set on every bind, so a recycled row shows the current topic's texts.
		return convertView;
	}
}
