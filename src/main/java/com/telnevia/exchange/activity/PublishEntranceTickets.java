/*
 * Runs the shared PublishCards flow with its own layout, publish endpoint, page name and entrance
 * fields. The category id and the title come from intent extras, and the goods are tagged as
 * other.
 */
package com.telnevia.exchange.activity;

import android.widget.TextView;

import com.telnevia.exchange.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes goods of the other categories (entrance tickets, hotels, ...), with the category in the
 * "CategoryId" and "CategoryName" extras. The shared form is PublishCards'.
 */
public class PublishEntranceTickets extends PublishCards {
	
	@Override
	protected int getLayoutId() {
		return R.layout.publish_entrance_ticket;
	}
	
	@Override
	protected int getPublishUrl() {
		return R.string.publish_other_url;
	}
	
	@Override
	protected String getPageName() {
		return "发布门票";
	}
	
	@Override
	protected void initView() {
		// The category id comes from the "CategoryId" extra and the title from the "CategoryName"
		// extra.
		categoryId = getIntent().getExtras().getString("CategoryId");
		((TextView) findViewById(R.id.title_bar_title)).setText(getIntent().getExtras().getString("CategoryName"));
	}
	
	@Override
	protected boolean putGoodsInfo(JSONObject infoList) throws JSONException {
		// Title, then expiry, are required, in that order; the description may stay empty.
		if (isEmptyField(R.id.entrance_title_value, "请输入标题") || isEmptyField(R.id.entrance_expire_value, "请输入有效期")) {
			return false;
		}
		infoList.put("name", getFieldText(R.id.entrance_title_value));
		infoList.put("desc", getFieldText(R.id.entrance_desc_value));
		infoList.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// As in PublishCards, the typed expiry date gets the end-of-day time added.
		infoList.put("endTime", getFieldText(R.id.entrance_expire_value) + " 23:59:59");
		infoList.put("tag", "其他");
		return true;
	}
}
