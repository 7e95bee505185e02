package com.telnevia.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnevia.exchange.R;

/**
 * Left column of the category popup. The selected row takes the white background and red text
 * of the right column it opens; the other rows keep the grey column background. The only caller
 * passes no images, so the row's icon stays hidden.
 */
public class LeftViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;
	private int selectedPosition;
	
	public LeftViewAdapter(Context context, String[] list, int[] images, int position) {
		mContext = context;
		mList = list;
		// The row highlighted when the popup opens.
		selectedPosition = position;
	}
	
	/**
	 * This only stores the position; rows repaint the next time getView runs.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_list_item, parent, false);
		}
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
		TextView textView = (TextView) convertView.findViewById(R.id.textview);
		textView.setText(mList[position]);
		// Both branches set background and text colour, because recycled rows would otherwise keep
		// the colours of the row they last showed.
		if (position == selectedPosition) {
			// Opaque white, the right column's background.
			layout.setBackgroundColor(0xFFFFFFFF);
			textView.setTextColor(mContext.getResources().getColor(R.color.text_selected_red));
		} else {
			layout.setBackgroundColor(mContext.getResources().getColor(R.color.category_item_background));
			textView.setTextColor(0xFF333333);
		}
		return convertView;
	}
}
