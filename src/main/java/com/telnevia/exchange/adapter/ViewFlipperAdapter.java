package com.telnevia.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.DownloadManager;

/**
 * One grid cell per category: its icon over its name. names and icons are read by the same index,
 * so icons must be at least as long as names.
 */
public class ViewFlipperAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mNames;
	private String[] mIcons;
	
	public ViewFlipperAdapter(Context context, String[] names, String[] icons) {
		mContext = context;
		mNames = names;
		mIcons = icons;
	}
	
	@Override
	public int getCount() {
		// The count follows names only; icons is indexed by the same position.
		return mNames == null ? 0 : mNames.length;
	}
	
	@Override
	public Object getItem(int position) {
		return mNames[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.home_tvtext);
		textView.setText(mNames[position]);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.home_tvimg);
		// The icon is fetched on every bind, including when a cell is recycled.
		new DownloadManager(mIcons[position], imageView, false).downloadSingleImage();
		return convertView;
	}
}
