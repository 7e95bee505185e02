/*
 * Collects the publish form, checks it in order and posts it as JSON to the server. Subclasses
 * change the screen through hooks that onCreate and publishGoods call: getLayoutId, getPublishUrl,
 * getPageName, initView and putGoodsInfo. Every layout they supply must still contain the shared
 * views this class looks up. Tapping a picture records its slot and opens the gallery;
 * onActivityResult shows the picked image, uploads it and stores the returned address in that
 * slot, and publishGoods later sends the filled slots. Prices are sent in cents, and the screen
 * closes only when the server's reply code reports success.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a card or coupon (category id in the "GoodsSummaryInfo" extra). The shared part of the
 * form (publish_item: prices, count, minimum, transport, phone; publish_images: three pictures)
 * lives here; PublishTickets and PublishEntranceTickets extend this screen and change only their
 * own fields and endpoint.
 */
public class PublishCards extends Activity implements OnClickListener {
	/**
	 * The order of this array sets the picture slots 0 to 2 that imageUrls and pictureIndex use.
	 */
	private static final int[] PICTURES = {R.id.goods_pic_1, R.id.goods_pic_2, R.id.goods_pic_3};
	/**
	 * Set by whichever class's initView runs, and sent as categoryId.
	 */
	protected String categoryId;
	// Addresses returned by upload_url, one per picture; a picture not chosen stays null.
	private String[] imageUrls = new String[3];
	/**
	 * Remembers which picture was tapped across the gallery round trip; if several are tapped, the
	 * last tap wins.
	 */
	private int pictureIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getLayoutId can be overridden, so a subclass's layout is set here before any
		// findViewById call that follows.
		setContentView(getLayoutId());
		initTitleView();
		initView();
		initPublishItem();
		super.onCreate(savedInstanceState);
	}
	
	protected int getLayoutId() {
		return R.layout.publish_cards;
	}
	
	protected int getPublishUrl() {
		return R.string.publish_cards_url;
	}
	
	protected String getPageName() {
		return "发布卡券";
	}
	
	protected void initView() {
		categoryId = getIntent().getExtras().getString("GoodsSummaryInfo");
		((TextView) findViewById(R.id.title_bar_title)).setText("卡券转让");
	}
	
	/**
	 * Puts this screen's own fields; false when a required one is empty.
	 */
	protected boolean putGoodsInfo(JSONObject infoList) throws JSONException {
		// The || stops at the first empty field, so the title is checked before the expiry and
		// only one message appears at a time.
		if (isEmptyField(R.id.publish_title_value, "请输入标题") || isEmptyField(R.id.publish_expire_value, "请输入有效期")) {
			return false;
		}
		infoList.put("name", getFieldText(R.id.publish_title_value));
		infoList.put("desc", getFieldText(R.id.publish_desc_value));
		// The start time is the moment of publishing, formatted with the device's default locale
		// and time zone.
		infoList.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The typed expiry gets an end-of-day time added, so a typed X is sent as "X 23:59:59".
		infoList.put("endTime", getFieldText(R.id.publish_expire_value) + " 23:59:59");
		infoList.put("tag", "卡");
		return true;
	}
	
	private void initTitleView() {
		TextView backView = (TextView) findViewById(R.id.title_bar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("   ");
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView publishView = (TextView) findViewById(R.id.title_bar_confirm);
		publishView.setVisibility(View.VISIBLE);
		publishView.setTextSize(14);
		// Clears any drawable the layout gave the confirm view, so only the text shows.
		publishView.setCompoundDrawables(null, null, null, null);
		publishView.setText("发布");
		publishView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publishGoods();
			}
		});
	}
	
	private void initPublishItem() {
		// The four counter buttons and the three pictures all go to this class's onClick.
		findViewById(R.id.publish_num_minu).setOnClickListener(this);
		findViewById(R.id.publish_num_plus).setOnClickListener(this);
		findViewById(R.id.publish_minnum_minu).setOnClickListener(this);
		findViewById(R.id.publish_minnum_plus).setOnClickListener(this);
		for (int id : PICTURES) {
			findViewById(id).setOnClickListener(this);
		}
	}
	
	/**
	 * The -/+ buttons change the count and the minimum, never below 1; a picture opens the gallery.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_num_minu:
			addNumber(R.id.publish_numeber, -1);
			break;
		case R.id.publish_num_plus:
			addNumber(R.id.publish_numeber, 1);
			break;
		case R.id.publish_minnum_minu:
			addNumber(R.id.publish_minnum_numeber, -1);
			break;
		case R.id.publish_minnum_plus:
			addNumber(R.id.publish_minnum_numeber, 1);
			break;
		default:
			// Only picture ids reach this branch; a match stores the slot before the gallery
			// opens.
			for (int i = 0; i < PICTURES.length; i++) {
				if (v.getId() == PICTURES[i]) {
					pictureIndex = i;
					GlobalHelper.getPhoto(this, R.id.btn_pick_photo);
				}
			}
			break;
		}
	}
	
	private void addNumber(int viewId, int step) {
		TextView mTextView = (TextView) findViewById(viewId);
		// The result is at least 1, with no upper limit. For example, "1" with -1 gives max(1, 0)
		// = 1, and "3" with +1 gives 4.
		mTextView.setText(String.valueOf(Math.max(1, Integer.parseInt(mTextView.getText().toString()) + step)));
	}
	
	/**
	 * The picked picture is shown and uploaded at once; the address the server returns is kept for
	 * the publish request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The slot is copied now because pictureIndex may change before the upload replies.
		final int index = pictureIndex;
		// The upload callback is set before handleActivityResult runs with this slot's image view.
		GlobalHelper.setUploadImageCallback(new GlobalHelper.UploadImageCallback() {
			@Override
			public void onUploadImage(String fileName) {
				GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
					@Override
					public void onRespSuccess(JSONObject response) {
						try {
							// Reads list[0].url from a reply shaped like {"list":[{"url":...}]}. A
							// reply without that path leaves the slot as it was.
							imageUrls[index] = response.getJSONArray("list").getJSONObject(0).getString("url");
						} catch (JSONException e) {
							System.out.println(e.toString());
						}
					}
					
					@Override
					public void onRespFail(JSONObject errorResponse) {
						Toast.makeText(PublishCards.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
				});
				// The server token is passed as a query parameter.
				String url = getString(R.string.upload_url) + "?token=" + GlobalHelper.getServerToken(PublishCards.this);
				// The file sent is the external storage root joined with the file name handed to
				// the callback.
				GlobalHelper.uploadServer(PublishCards.this, url,
						new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName));
			}
		});
		GlobalHelper.handleActivityResult(this, (ImageView) findViewById(PICTURES[index]), requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected String getFieldText(int viewId) {
		return ((TextView) findViewById(viewId)).getText().toString();
	}
	
	/**
	 * An empty field gets the focus and a message, and stops the publish.
	 */
	protected boolean isEmptyField(int viewId, String message) {
		EditText mEditorText = (EditText) findViewById(viewId);
		if (mEditorText.getText().toString().equals("")) {
			mEditorText.setCursorVisible(true);
			mEditorText.requestFocus();
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	
	// Prices are typed in yuan and sent in cents.
	private int getCents(int viewId) {
		// For example, "12.5" gives 1250 and "9.99" gives 999. Text that is not a number throws
		// NumberFormatException, which publishGoods catches, so nothing is sent.
		return Math.round(Float.parseFloat(getFieldText(viewId)) * 100);
	}
	
	/**
	 * Fields are checked in the order of the form; the first empty one stops the publish. The
	 * screen closes only when the server answers "00000".
	 */
	private void publishGoods() {
		try {
			JSONObject infoList = new JSONObject();
			// putGoodsInfo runs first, then the sale price and then the original price are
			// checked, following the order of the form.
			if (!putGoodsInfo(infoList) || isEmptyField(R.id.publish_sale_num, "请输入售价")
					|| isEmptyField(R.id.publish_value_num, "请输入原价")) {
				return;
			}
			infoList.put("price", getCents(R.id.publish_sale_num));
			infoList.put("origiPrice", getCents(R.id.publish_value_num));
			// The counters start from the layout's text, and addNumber keeps them at 1 or more.
			infoList.put("count", Integer.parseInt(getFieldText(R.id.publish_numeber)));
			infoList.put("minCount", Integer.parseInt(getFieldText(R.id.publish_minnum_numeber)));
			
			// Holds one object per checked way: express as {"id":"1","price":cents} and pickup as
			// {"id":"2","addr":text}. Both may be present.
			JSONArray transport = new JSONArray();
			if (((CheckBox) findViewById(R.id.publish_get_1)).isChecked()) {
				if (isEmptyField(R.id.publish_express_fee, "请输入快递费")) {
					return;
				}
				transport.put(new JSONObject().put("id", "1").put("price", getCents(R.id.publish_express_fee)));
			}
			if (((CheckBox) findViewById(R.id.publish_get_2)).isChecked()) {
				if (isEmptyField(R.id.publish_location, "请输入自取地址")) {
					return;
				}
				transport.put(new JSONObject().put("id", "2").put("addr", getFieldText(R.id.publish_location)));
			}
			// At least one way must be checked; otherwise nothing is sent.
			if (transport.length() == 0) {
				Toast.makeText(this, "请选择交易方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if (isEmptyField(R.id.publish_phone_value, "请输入联系电话")) {
				return;
			}
			infoList.put("transport", transport);
			infoList.put("phone", getFieldText(R.id.publish_phone_value));
			infoList.put("message", getFieldText(R.id.publish_message_value));
			infoList.put("categoryId", categoryId);
			// Only uploaded pictures are sent, in slot order with gaps skipped; for example,
			// pictures 1 and 3 give two addresses.
			JSONArray images = new JSONArray();
			for (String url : imageUrls) {
				if (url != null) {
					images.put(url);
				}
			}
			infoList.put("images", images);
			infoList.put("type", 1);
			infoList.put("city", GlobalHelper.getAddressCity(this));
			infoList.put("locationText", GlobalHelper.getAddressCity(this));
			// Index 0 is read as longitude and index 1 as latitude, the same mapping CityListShow
			// writes back.
			infoList.put("lng", GlobalHelper.getLocationLatLong(this, 0));
			infoList.put("lat", GlobalHelper.getLocationLatLong(this, 1));
			
			// The reply callback is set before httpServer is called.
			GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {
				@Override
				public void onRespSuccess(JSONObject response) {
					try {
						System.out.println(response.toString());
						// Any other code shows the server's own message and leaves the form open
						// for changes.
						if (response.getJSONObject("responseCode").getString("code").equals("00000")) {
							Toast.makeText(PublishCards.this, "发布成功", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(PublishCards.this, response.getJSONObject("responseCode").getString("message"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
				
				@Override
				public void onRespFail(JSONObject errorResponse) {
					Toast.makeText(PublishCards.this, "发布失败，请检查网络", Toast.LENGTH_LONG).show();
				}
			});
			// The address is base_url, then the path from the subclass's getPublishUrl, then the
			// token.
			String url = getString(R.string.base_url) + getString(getPublishUrl()) + "?token=" + GlobalHelper.getServerToken(this);
			GlobalHelper.httpServer(this, url, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	@Override
	protected void onResume() {
		// The page name comes from getPageName, so each subclass reports under its own name.
		MobclickAgent.onPageStart(getPageName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getPageName());
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
