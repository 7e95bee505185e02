/*
 * Shows a shipping form for one order, whose id arrives in the launching intent's extras under
 * "GoodsDetailID" and is shown in the order-number field. The confirm button builds a JSON body
 * from that id and two text fields and hands it to GlobalHelper.httpServer, at a URL made from two
 * string resources plus the server token as a query parameter. A response callback is registered
 * through GlobalHelper.setCallBack just before each request, and it only prints the success or
 * failure JSON. The page name is reported to analytics on resume and pause.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserSend extends Activity {
	private String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.user_send);
		// The activity must be started with extras holding this key; with no extras at all,
		// getExtras() returns null and this line throws.
		orderId = this.getIntent().getExtras().getString("GoodsDetailID");
		initView();
		super.onCreate(savedInstanceState);
	}
	private void initView() {
		TextView mTextView1 = (TextView) this.findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(View.VISIBLE);
		mTextView1.setText("");
		mTextView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mTextView0 = (TextView) this.findViewById(R.id.title_bar_title);
		mTextView0.setText("发货");
		TextView mTextView2 = (TextView) this.findViewById(R.id.send_confirm);
		mTextView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deliveryGoods();
			}

		});
		TextView mTextView21 = (TextView) this.findViewById(R.id.send_order_no);
		mTextView21.setText(orderId);
	}
	
	private void deliveryGoods() {
		// The callback is registered before the request is sent, so it is in place when the
		// response arrives.
		setCallback();
		String deliveryurl = getString(R.string.base_url)
				+ getString(R.string.delivery_goods_url) + "?token="
				+ GlobalHelper.getServerToken(this);
		
		JSONObject infoList;
		try {
			infoList = new JSONObject();
			infoList.put("id", orderId);
			// Field text is sent as it stands, so empty fields go to the server as empty strings.
			infoList.put("no", ((TextView) findViewById(R.id.send_expressnum)).getText().toString());
			infoList.put("company", ((TextView) findViewById(R.id.send_mode)).getText().toString());
			
			GlobalHelper.httpServer(this, deliveryurl, infoList);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	private void setCallback() {
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					System.out.println("goods delivery response : " + response.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
				try {
					System.out.println("goods delivery failure info is: " + errorResponse.toString());
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		});
	}
	
	@Override
    protected void onResume() {
        // The same page name is used in onPause, so the start and end events pair up.
        MobclickAgent.onPageStart("发货"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("发货"); 
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
