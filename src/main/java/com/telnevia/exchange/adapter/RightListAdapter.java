/*
 * Adapts one row of a two-dimensional array of child names, chosen when the adapter is built. The
 * child at selectedPosition is drawn in the selected red and the others in dark grey. A new
 * selection shows once the list redraws its rows.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnevia.exchange.R;

/**
 * Right column of the category popup: the children of the left row at parentIndex, with the
 * selected child in red. No child is selected at first.
 */
public class RightListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;
	/**
	 * No row has index -1, so every row starts grey.
	 */
	private int selectedPosition = -1;
	
	public RightListAdapter(Context context, String[][] childList, int parentIndex) {
		mContext = context;
		// parentIndex must lie inside childList. The row stays fixed for the adapter's life, so a
		// different parent needs a new adapter.
		mList = childList[parentIndex];
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	@Override
	public int getCount() {
		// A null child row gives an empty list.
		return mList == null ? 0 : mList.length;
	}
	
	@Override
	public Object getItem(int position) {
		return mList[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selection_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textview1);
		textView.setText(mList[position]);
		// The colour is set on every bind, so a recycled view that was red takes the right colour
		// for its new row.
		textView.setTextColor(position == selectedPosition
				? mContext.getResources().getColor(R.color.text_selected_red) : 0xFF333333);
		return convertView;
	}
}
