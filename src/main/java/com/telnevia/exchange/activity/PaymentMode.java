/*
 * Fetches the list of payment methods from the server, shows each method's name in a list, and
 * hands the tapped name and its method string back to the calling screen. onCreate registers a
 * response callback with GlobalHelper and then sends the request. The success callback fills
 * paymentMode and paymentModeSet and only then attaches the list adapter. A tap looks the name up
 * again in paymentMode to find its "method" field, while the back button or back key returns an
 * empty name.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.adapter.AddressListAdapter;
import com.telnevia.exchange.utils.GlobalHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the payment methods fetched from the server and returns the chosen one to the caller with
 * result code PAYMENT_MODE, the same code the caller uses as its request code.
 */
public class PaymentMode extends Activity {

	/**
	 * Built from paymentModeSet once the response arrives; item clicks read the tapped name back
	 * through it.
	 */
	private AddressListAdapter mListAdapter;
	/**
	 * Raw server list, null until the success callback runs; back2Payment reads each entry's
	 * "name" and "method" from it.
	 */
	private JSONArray paymentMode;
	/**
	 * Holds each distinct name once; as a HashSet, its order need not follow the server's list
	 * order.
	 */
	private Set<String> paymentModeSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.payment_mode);

		initView();

		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// Only sends the request; the list is filled later, when the success callback calls
		// setupListViewAdapter.
		getPaymentList();
		initTitleView();

	}

	private void initTitleView() {

		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(TextView.VISIBLE);
		mTextView1.setText("");
		mTextView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});

		TextView mTextView2 = (TextView) findViewById(R.id.title_bar_title);
		mTextView2.setText("支付方式");
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("PaymentMode"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("PaymentMode"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
		super.onPause();
	}
	private void getPaymentList() {

		// The callback is registered before httpServer is called, so the response to this request
		// reaches it.
		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

			@Override
			public void onRespSuccess(JSONObject response) {
				try {
					// A response without a "list" array throws here; the catch only prints it and
					// no adapter is set, so the list stays empty.
					paymentMode = response.getJSONArray("list");
					System.out.println(paymentMode.toString());
					// A new set for each response, so names from an earlier response do not carry
					// over.
					paymentModeSet = new HashSet<String>();
					for (int i = 0; i < paymentMode.length(); i++) {
						paymentModeSet.add(paymentMode.getJSONObject(i)
								.getString("name"));
					}
					setupListViewAdapter();
				} catch (Exception e) {
					System.out.println(e.toString());
				}

			}

			// Failures are ignored; the list stays empty and the user can only leave with back.
			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		});

		// The token goes in the query string, and the body is an empty JSON object.
		String url = getString(R.string.base_url)
				+ getString(R.string.get_payment_list) + "?token="
				+ GlobalHelper.getServerToken(this);

		try {

			JSONObject infoList = new JSONObject();

			GlobalHelper.httpServer(this, url, infoList);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * The back key goes through back(), so the caller always receives the empty-name result; the
	 * event still reaches super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		Intent mIntent = new Intent();
		// An empty name is what the caller checks to keep its current choice; no PaymentModeType
		// extra is added here.
		mIntent.putExtra("PaymentModeName", "");

		PaymentMode.this.setResult(ReturnCode4Refresh.PAYMENT_MODE, mIntent);
		PaymentMode.this.finish();
	}

	/**
	 * Finds the first entry whose name equals the tapped one and returns its method; 0xFF means no
	 * match, in which case no result is set and the screen stays open. For entries [{name:A,
	 * method:x}, {name:B, method:y}], tapping B gives j = 1 and PaymentModeType y.
	 */
	private void back2Payment(String modeName) {

		try {
			int j = 0xFF;
			for (int i = 0; i < paymentMode.length(); i++) {
				if (modeName.equals(paymentMode.getJSONObject(i).getString(
						"name"))) {
					j = i;
					break;
				}
			}

			if (j != 0xFF) {

				Intent mIntent = new Intent();
				mIntent.putExtra("PaymentModeName", modeName);
				mIntent.putExtra("PaymentModeType",
						paymentMode.getJSONObject(j).getString("method"));

				PaymentMode.this.setResult(ReturnCode4Refresh.PAYMENT_MODE, mIntent);
				PaymentMode.this.finish();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	private void setupListViewAdapter() {
		// Set up our adapter

		ListView mListView = (ListView) findViewById(R.id.payment_mode_list);
		mListAdapter = new AddressListAdapter(PaymentMode.this, paymentModeSet);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item's string form is the name that back2Payment matches against
				// paymentMode.
				back2Payment(mListAdapter.getItem(position).toString());

			}

		});
	}

}
