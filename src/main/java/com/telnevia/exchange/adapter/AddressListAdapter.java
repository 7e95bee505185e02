/*
 * Lists a set of address strings, one centered text row per entry, using the selection_item
 * layout. Row order is the set's iteration order, because getItem and getView turn the set into an
 * array on every call.
 */
package com.telnevia.exchange.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnevia.exchange.R;

import java.util.Set;

public class AddressListAdapter extends BaseAdapter {
	private Context mContext;
	private Set<String> addreslist;

	public AddressListAdapter(Context mContext, Set<String> addreslist) {
		this.mContext = mContext;
		this.addreslist = addreslist;

	}

	@Override
	public int getCount() {
		int size = 0;
		// A null set counts as zero rows, so the list shows empty instead of failing.
		if (addreslist != null)
			size = addreslist.size();
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Copies the whole set each call, so the positions match getView only while the set is
		// unchanged.
		return addreslist.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.selection_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textview1);
		tv.setText(addreslist.toArray()[position].toString());
		tv.setGravity(Gravity.CENTER);
		return convertView;
	}
}
