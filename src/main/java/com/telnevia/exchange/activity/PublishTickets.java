package com.telnevia.exchange.activity;

import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.entity.TicketShowUnitInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a ticket for the show or movie chosen in ShowTickets ("goodsInfo" extra). The show
 * time is filled in from the catalogue and may be changed; the shared form is PublishCards'.
 */
public class PublishTickets extends PublishCards {
	/**
	 * Set in initView and read again in putGoodsInfo for the name and showId.
	 */
	private TicketShowUnitInfo ticketInfo;
	
	@Override
	protected int getLayoutId() {
		return R.layout.publish_tickets;
	}
	
	@Override
	protected int getPublishUrl() {
		return R.string.publish_tickets_url;
	}
	
	@Override
	protected String getPageName() {
		return "发布演出票";
	}
	
	@Override
	protected void initView() {
		// The extra must hold a TicketShowUnitInfo; the category id comes from it, not from
		// another extra.
		ticketInfo = (TicketShowUnitInfo) getIntent().getExtras().getSerializable("goodsInfo");
		categoryId = ticketInfo.getCategoryId();
		((TextView) findViewById(R.id.title_bar_title)).setText(ticketInfo.getTicketTitle());
		// Movies carry their premiere, shows their start time and venue.
		TextView mTextView = (TextView) findViewById(R.id.publish_time_value);
		// Only the exact type "movie" takes the premiere; any other type is treated as a show.
		mTextView.setText(ticketInfo.getType().equals("movie") ? ticketInfo.getPremiere() : ticketInfo.getStartTime());
		mTextView = (TextView) findViewById(R.id.publish_building_address);
		mTextView.setText(ticketInfo.getLocation());
	}
	
	@Override
	protected boolean putGoodsInfo(JSONObject infoList) throws JSONException {
		// Only the show time is required here, because the name comes from the catalogue, not from
		// a field.
		if (isEmptyField(R.id.publish_time_value, "请输入演出时间")) {
			return false;
		}
		infoList.put("name", ticketInfo.getTicketTitle());
		infoList.put("desc", getFieldText(R.id.publish_desc_value));
		infoList.put("showId", ticketInfo.getId());
		// The field's text is sent, so an edit overrides the catalogue time. No endTime is sent
		// for tickets.
		infoList.put("startTime", getFieldText(R.id.publish_time_value));
		infoList.put("seat", getFieldText(R.id.publish_site_value));
		infoList.put("tag", "票");
		return true;
	}
}
