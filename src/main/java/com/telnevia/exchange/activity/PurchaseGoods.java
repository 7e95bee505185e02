/*
 * Shows one goods item passed in the launching intent and lets the user pick a quantity, a
 * transport method, an address and a payment method. Then it requests a prepay order and turns the
 * reply into a WeChat PayReq. onCreate starts the payment-method request, whose first entry
 * becomes the default. It then fills the item views and builds the transport spinner, and each
 * transport choice rebuilds the address spinner and the total. The pay button posts the quantity,
 * the amount in cents, the address and the transport id. On reply code 00000, the returned fields
 * go to the WeChat API and mHandler is registered with the application, and message 1 from it ends
 * the purchase.
 */
package com.telnevia.exchange.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnevia.exchange.R;
import com.telnevia.exchange.constant.IntentActionInfo;
import com.telnevia.exchange.constant.ReturnCode4Refresh;
import com.telnevia.exchange.adapter.AddressListAdapter;
import com.telnevia.exchange.constant.ResourceList;
import com.telnevia.exchange.entity.PurchaseGoodsItemInfo;
import com.telnevia.exchange.utils.TelneViaApplication;
import com.telnevia.exchange.utils.GlobalHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseGoods extends Activity {

	private PurchaseGoodsItemInfo mPurchaseGoodsItemInfo;
	/**
	 * Action code from the launching intent; it is only compared with PURCHASE_GOODS_CARD to
	 * choose a label.
	 */
	private int goodsPurchaseType = 0;
	/**
	 * Current quantity. It starts at getCounterLimited(), and changeCounter keeps it between that
	 * value and getCounter().
	 */
	private int goodsNum;
	/**
	 * Label of the selected transport entry. Express labels carry "￥fee", so updateAddressView
	 * splits on ￥ before comparing.
	 */
	private String transportMethodText = "快递"; // default type
	/**
	 * Built only when the item has more than one transport id, and it then holds
	 * offLineAddress[1].
	 */
	private String[] offlineAddrList;
	/**
	 * Server list of payment methods; entry 0 supplies the default paymentType and label.
	 */
	private JSONArray paymentMode;
	private Set<String> paymentModeSet;
	/**
	 * Saved receiving addresses, rebuilt by each getAddressLocal call.
	 */
	private Set<String> locationAddress;
	/**
	 * Method string sent as the payment type. getPrePayInfo goes on only when it equals "wechart".
	 */
	private String paymentType;
	/**
	 * "1" for express, "2" for pickup, set by updateAddressView; it decides whether expressFee is
	 * added to the amount.
	 */
	private String transportId;
	/**
	 * Backs the transport-method spinner; its items are read back into transportMethodText.
	 */
	private AddressListAdapter mListAdapter;
	/**
	 * Backs the address spinner; replaced each time setupAddressSpinner runs.
	 */
	private AddressListAdapter mListAddressAdapter;
	/**
	 * Unit price in cents, set in updateGoodsInfo.
	 */
	private int price;
	/**
	 * Express fee in cents; it stays 0 when no transport id is "1".
	 */
	private int expressFee;
	/**
	 * Address picked in the address spinner, sent as both the delivery and the transport address;
	 * null until that spinner reports a selection.
	 */
	private String addressText;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is acted on: a success toast, then the screen closes. Other values
			// fall through.
			switch (msg.what) {
			case 1:

				Toast.makeText(PurchaseGoods.this, "付款成功！", Toast.LENGTH_LONG)
						.show();
				PurchaseGoods.this.finish();

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created in getPrePayInfo before the request is sent, so it is set by the time
	 * orderPaymentReq runs from the reply.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.purchase_goods);

		initView();

		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// Sends the payment-method request first. The views below are filled from the intent right
		// away, and the default payment method arrives later.
		getPaymentList();

		// Throws if the launching intent carries no extras; PURCHASE_GOODS_CARD switches the
		// location label to the specification label.
		goodsPurchaseType = getIntent().getExtras().getInt("MyIntentAction");
		mPurchaseGoodsItemInfo = (PurchaseGoodsItemInfo) getIntent()
				.getSerializableExtra("goodsInfo");
		initTitleView();
		updateGoodsInfo(mPurchaseGoodsItemInfo);
		initSpinnerView();
	}

	private void initTitleView() {

		TextView mTextView1 = (TextView) findViewById(R.id.title_bar_back);
		mTextView1.setVisibility(TextView.VISIBLE);
		mTextView1.setText("");
		mTextView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PurchaseGoods.this.finish();

			}
		});
		TextView mTextView2 = (TextView) findViewById(R.id.title_bar_title);
		mTextView2.setText("购买");

		TextView mTextView3 = (TextView) findViewById(R.id.order_exchange_pay);
		// The pay button starts the prepay request in getPrePayInfo.
		mTextView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPrePayInfo();

			}
		});

		TextView mTextView4 = (TextView) findViewById(R.id.purchase_payment_spinner);
		// Preset label, later replaced by the first server entry or by the name PaymentMode
		// returns.
		mTextView4.setText("微信支付");

	}

	private void initImageView() {
		ImageView imgView = (ImageView) findViewById(R.id.purchase_num_minu);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCounter(false);

			}
		});

		ImageView imgView2 = (ImageView) findViewById(R.id.purchase_num_plus);
		imgView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeCounter(true);

			}
		});

		ImageView imgView3 = (ImageView) findViewById(R.id.purchase_address_img);
		imgView3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mTextView = (TextView) findViewById(R.id.purchase_address);
				// Opens the address screen only while the label reads 收货地址, which is the express
				// case; with the pickup label 取货地址 a tap does nothing.
				if (mTextView.getText().toString().equals("收货地址")) {

					GlobalHelper.skipIntoActivityWithResultInt(
							PurchaseGoods.this, UserCenterAddress.class,
							IntentActionInfo.ACTIONINFO_ADDRESS_NEW,
							ReturnCode4Refresh.ADDRESS_SELECT);
				}

			}
		});

	}

	/**
	 * Reads the shown number, steps it, and undoes the step when it would leave the range
	 * [getCounterLimited(), getCounter()]; the button at that bound turns to its off icon. With
	 * limits 1..3 and 3 shown, plus gives 4, which exceeds 3, so the count returns to 3 and the
	 * plus icon turns off.
	 */
	private void changeCounter(boolean flag) {
		goodsNum = Integer.valueOf(((TextView) findViewById(R.id.purchase_numeber))
				.getText().toString());
		if (flag) {
			goodsNum++;
			if (goodsNum > mPurchaseGoodsItemInfo.getCounter()) {
				goodsNum--;
				((ImageView) findViewById(R.id.purchase_num_plus))
						.setImageResource(R.drawable.kpb_add_off);
			} else {
				((ImageView) findViewById(R.id.purchase_num_plus))
						.setImageResource(R.drawable.kpb_add_on);
			}
		} else {
			// Same rule at the lower bound, using getCounterLimited() and the minus icon.
			goodsNum--;
			if(goodsNum<mPurchaseGoodsItemInfo.getCounterLimited())
			{
				goodsNum++;
				((ImageView) findViewById(R.id.purchase_num_minu))
				.setImageResource(R.drawable.kpb_decr_off);
			}
			else
			{
			((ImageView) findViewById(R.id.purchase_num_minu))
					.setImageResource(R.drawable.kpb_decr_on);
			}
		}
		((TextView) findViewById(R.id.purchase_numeber)).setText(String.valueOf(goodsNum));
		

	}

	private void updateGoodsInfo(PurchaseGoodsItemInfo mPurchaseGoodsItemInfo) {

		GlobalHelper.setUpImage(this, mPurchaseGoodsItemInfo.getGoodsIcon(),
				R.id.goods_icon);

		TextView mTextView = (TextView) findViewById(R.id.goods_title);
		mTextView.setText(mPurchaseGoodsItemInfo.getGoodsTitle());

		TextView mTextView2 = (TextView) findViewById(R.id.goods_time);
		mTextView2.setText(mPurchaseGoodsItemInfo.getGoodsTime());

		TextView mTextView3 = (TextView) findViewById(R.id.goods_expire);
		mTextView3.setText(mPurchaseGoodsItemInfo.getGoodsExpire());

		TextView mTextView4 = (TextView) findViewById(R.id.goods_price);
		mTextView4.setText(mPurchaseGoodsItemInfo.getGoodsPrice());
		// The price text starts with a currency sign, which substring(1) drops; amounts are kept
		// in cents, so "￥12.5" gives 1250. Rounded, as "￥2.1" times 100 falls just short of 210.
		price = Math.round(Float.valueOf(mPurchaseGoodsItemInfo.getGoodsPrice()
				.substring(1)) * 100);
		TextView mTextView5 = (TextView) findViewById(R.id.goods_value);
		mTextView5.setText(mPurchaseGoodsItemInfo.getGoodsDiscount());

		TextView mTextView6 = (TextView) findViewById(R.id.goods_location);
		mTextView6.setText(mPurchaseGoodsItemInfo.getGoodsDesc());

		TextView mTextView7 = (TextView) findViewById(R.id.goods_location_id);
		if (goodsPurchaseType == IntentActionInfo.PURCHASE_GOODS_CARD) {
			mTextView7.setText("规格：");
		} else {
			mTextView7.setText("场馆：");
		}

		// The quantity starts at the lower limit. When both limits are equal, neither step can
		// move, so both buttons start with off icons.
		mTextView7 = (TextView) findViewById(R.id.purchase_numeber);
		mTextView7.setText(String.valueOf(mPurchaseGoodsItemInfo
				.getCounterLimited()));
		goodsNum = mPurchaseGoodsItemInfo.getCounterLimited();
		if(mPurchaseGoodsItemInfo.getCounterLimited()==mPurchaseGoodsItemInfo
				.getCounter())
		{
			((ImageView) findViewById(R.id.purchase_num_plus))
					.setImageResource(R.drawable.kpb_add_off);
			((ImageView) findViewById(R.id.purchase_num_minu))
			.setImageResource(R.drawable.kpb_decr_off);
		}

		// Click handlers are attached only after the quantity view holds a number, since
		// changeCounter parses it.
		initImageView();

	}

	/**
	 * Called from initSpinnerView with the transport labels; it fills the method spinner, not a
	 * payment list.
	 */
	private void setupPaymentModeSpinner(Set<String> InfoSet) {

		mListAdapter = new AddressListAdapter(PurchaseGoods.this, InfoSet);

		Spinner mSpinner = (Spinner) findViewById(R.id.purchase_method_spinner);
		mSpinner.setAdapter(mListAdapter);
	}

	/**
	 * Replaces the address adapter and selects the given index; addressText is then updated by the
	 * spinner's selection listener.
	 */
	private void setupAddressSpinner(Set<String> InfoSet, int index) {

		mListAddressAdapter = new AddressListAdapter(PurchaseGoods.this,
				InfoSet);
		Spinner mSpinner = (Spinner) findViewById(R.id.purchase_address_spinner);
		mSpinner.setAdapter(mListAddressAdapter);
		mSpinner.setSelection(index, true);
	}

	/**
	 * Saved addresses are numbered from 1 to getAddressNumber; an entry that fails to load is
	 * printed and skipped, and equal addresses collapse into one.
	 */
	private void getAddressLocal() {

		locationAddress = new HashSet<String>();

		int number = GlobalHelper.getAddressNumber(this);

		for (int i = 1; i <= number; i++) {
			try {
				JSONObject addressItem = GlobalHelper.getReceptionAddressItem(
						this, i);
				locationAddress.add(addressItem.getString("receAddress"));

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}

	}

	private void updateAddressView() {

		TextView mTextView = (TextView) findViewById(R.id.purchase_address);
		// Express is chosen when the label's text before ￥ equals TransportMethod[0]; any other
		// label takes the pickup branch.
		if (transportMethodText.split("￥")[0].equals(ResourceList.TransportMethod[0])) {
			
			mTextView.setText("收货地址");
			getAddressLocal();

			setupAddressSpinner(locationAddress, 0);
			transportId = "1";
			
			 TextView mTextView0 = (TextView)findViewById(R.id.purchase_payment_acount);                            
		     // Total in yuan: (price × quantity + expressFee) / 100, so 990 × 3 + 500 = 3470 shows
		     // ￥34.7.
		     mTextView0.setText("￥"+((float)(price*goodsNum+expressFee))/100);
			
			// The listener is attached again on each express selection and uses the same label
			// test as the address image.
			mTextView
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (((TextView) findViewById(R.id.purchase_address))
									.getText().toString().equals("收货地址")) {

								GlobalHelper.skipIntoActivityWithResultInt(
										PurchaseGoods.this,
										UserCenterAddress.class,
										IntentActionInfo.ACTIONINFO_ADDRESS_NEW,
										ReturnCode4Refresh.ADDRESS_SELECT);

							}

						}

					});

		} else {
			mTextView.setText("取货地址");
			transportId = "2";

			// With one transport id, the pickup list is the whole offLineAddress array; otherwise
			// it is offlineAddrList, built from offLineAddress[1] in initSpinnerView.
			if (mPurchaseGoodsItemInfo.transportId.length == 1) {
				if (mPurchaseGoodsItemInfo.offLineAddress != null
						&& mPurchaseGoodsItemInfo.offLineAddress[0] != null) {

					Set<String> pickupAddressList = new HashSet<String>(
							Arrays.asList(mPurchaseGoodsItemInfo.offLineAddress));

					setupAddressSpinner(pickupAddressList, 0);
				}

			} else {
				if (mPurchaseGoodsItemInfo.offLineAddress != null
						&& mPurchaseGoodsItemInfo.offLineAddress[1] != null) {
					Set<String> pickupAddressList = new HashSet<String>(
							Arrays.asList(offlineAddrList));
					setupAddressSpinner(pickupAddressList, 0);
				}

			}

			TextView mTextView0 = (TextView) findViewById(R.id.purchase_payment_acount);
			// A pickup total has no fee: 990 × 3 = 2970 shows ￥29.7.
			mTextView0.setText("￥" + ((float)(price * goodsNum)) / 100);
		}
	}

	private void initSpinnerView() {

		// Builds one label per transport id: "1" gives the express label with its fee, and any
		// other id gives the pickup label. The labels pass through a HashSet, so the spinner order
		// need not follow transportId.
		String[] listId = mPurchaseGoodsItemInfo.transportId;
		String[] listName = new String[mPurchaseGoodsItemInfo.transportId.length];

		for (int i = 0; i < listId.length; i++) {
			if (listId[i].equals("1")) {
				listName[i] = ResourceList.TransportMethod[0] + "￥"
						+ mPurchaseGoodsItemInfo.transportFee[i];
				// expressFee keeps the express entry's fee in cents; a pickup entry leaves it.
				expressFee = Math.round(mPurchaseGoodsItemInfo.transportFee[i]*100);
			} else {
				listName[i] = ResourceList.TransportMethod[1];
			}
		}

		// Only for two or more ids; the second offline address becomes the pickup choice used by
		// updateAddressView.
		if (listId.length > 1) {
			offlineAddrList = new String[1];
			offlineAddrList[0] = mPurchaseGoodsItemInfo.offLineAddress[1];
		}
		Set<String> transportMethodList = new HashSet<String>(
				Arrays.asList(listName));

		setupPaymentModeSpinner(transportMethodList);

		Spinner mSpinner = (Spinner) findViewById(R.id.purchase_method_spinner);
		mSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each selection rebuilds the address spinner, transportId and the total
						// for the chosen method.
						transportMethodText = mListAdapter.getItem(position)
								.toString();

						updateAddressView();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		Spinner mSpinner2 = (Spinner) findViewById(R.id.purchase_address_spinner);
		mSpinner2
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						addressText = mListAddressAdapter.getItem(position)
								.toString();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Opens PaymentMode for a result; its choice comes back in onActivityResult under
		// PAYMENT_MODE.
		RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.purchase_layout_alipay);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalHelper.skipIntoActivityWithResult(PurchaseGoods.this,
						PaymentMode.class, ReturnCode4Refresh.PAYMENT_MODE);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PAYMENT_MODE comes back from PaymentMode and ADDRESS_SELECT from the address screen;
		// both read extras without a null check on data.
		if (requestCode == ReturnCode4Refresh.PAYMENT_MODE) {

			// An empty name means the user left PaymentMode with back, so the current payment
			// method is kept.
			if (!data.getExtras().getString("PaymentModeName").equals("")) {

				paymentType = data.getExtras().getString("PaymentModeType");

				TextView mTextView = (TextView) findViewById(R.id.purchase_payment_spinner);
				mTextView.setText(data.getExtras().getString("PaymentModeName"));
			}

		} else if (requestCode == ReturnCode4Refresh.ADDRESS_SELECT) {

			// Reloads the saved addresses and looks for the returned one. The index comes from the
			// set's toArray order, and setupAddressSpinner is given that same set.
			String address = data.getExtras().getString("PaymentAddressName");

			getAddressLocal();

			int index = 0xFFFF;
			for (int i = 0; i < locationAddress.size(); i++) {

				if (locationAddress.toArray()[i].equals(address)) {
					index = i;
					break;
				}
			}

			// 0xFFFF marks no match; the spinner is then left unchanged.
			if (index != 0xFFFF) // Found the changed address
			{
				setupAddressSpinner(locationAddress, index);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPaymentList() {

		GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

			@Override
			public void onRespSuccess(JSONObject response) {
				try {

					paymentMode = response.getJSONArray("list");
					// An empty list throws at getJSONObject(0); paymentType then stays null, and
					// the pay button shows the unsupported-method toast.
					paymentType = paymentMode.getJSONObject(0).getString(
							"method");

					TextView mTextView = (TextView) findViewById(R.id.purchase_payment_spinner);
					mTextView.setText(paymentMode.getJSONObject(0).getString(
							"name"));
					
				} catch (Exception e) {
					System.out.println(e.toString());
				}

			}

			@Override
			public void onRespFail(JSONObject errorResponse) {
			}
		});

		// The same request as in PaymentMode: the token goes in the query string and the body is
		// an empty JSON object.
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
	 * Copies partnerid, prepayid, noncestr, timestamp, package and sign from the reply into the
	 * PayReq. A missing field throws before sendReq, so nothing is sent and mHandler is not
	 * registered.
	 */
	private void orderPaymentReq(JSONObject data) {
		PayReq req = new PayReq();

		try {
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = data.getString("partnerid");
			req.prepayId = data.getString("prepayid");
			req.nonceStr = data.getString("noncestr");
			req.timeStamp = data.getString("timestamp");
			req.packageValue = data.getString("package");
			req.sign = data.getString("sign");

			api.sendReq(req);

			/* the application calls this handler back once the payment succeeds. */

			TelneViaApplication mApp = ((TelneViaApplication) getApplication());
			mApp.setApplicationHandler(mHandler);

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private void getPrePayInfo() {

		// The constant comes first, so a null paymentType shows the toast instead of throwing.
		if (!"wechart".equals(paymentType)) {
			Toast.makeText(
					this,
					"So far, we just support the payment with Wechart, please select again !",
					Toast.LENGTH_LONG).show();
		} else {

			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

			GlobalHelper.setCallBack(new GlobalHelper.CallbackFunction() {

				@Override
				public void onRespSuccess(JSONObject response) {
					try {
						System.out.println(response.toString());
						// "00000" is the success code; any other code shows the server's message.
						if (response.getJSONObject("responseCode")
								.getString("code").equals("00000")) {

							if (paymentType.equals("wechart")) {

								orderPaymentReq(response.getJSONObject("data"));

							}
						} else {
							Toast.makeText(
									PurchaseGoods.this,
									response.getJSONObject("responseCode")
											.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						System.out.println(e.toString());
					}

				}

				@Override
				public void onRespFail(JSONObject errorResponse) {
				}
			});

			String url = getString(R.string.base_url)
					+ getString(R.string.get_prepay_id_info) + "?token="
					+ GlobalHelper.getServerToken(this);

			try {

				JSONObject infoList = new JSONObject();

				// The body has four parts: deliveryAddress (phone and addr), product (id and
				// buyCount), transport (addr and id), and a one-item payment array (type and
				// amount).
				JSONObject deliveryAddress = new JSONObject();
				deliveryAddress.put("phone",
						(GlobalHelper.getLoginedUserInfo(this)).phone);

				deliveryAddress.put("addr", addressText);

				JSONObject transport = new JSONObject();
				transport.put("addr", addressText);
				transport.put("id", transportId);

				JSONArray payment = new JSONArray();
				JSONObject paymentItem = new JSONObject();
				paymentItem.put("type", paymentType);
				// The amount is in cents: price times quantity, plus expressFee for express, so
				// 1250 × 2 + 1000 gives 3500.
				paymentItem.put("amount", price*goodsNum+("1".equals(transportId)? expressFee : 0));
				payment.put(paymentItem);

				JSONObject product = new JSONObject();
				product.put("id", mPurchaseGoodsItemInfo.getGoodsId());
				product.put("buyCount", goodsNum);

				infoList.put("deliveryAddress", deliveryAddress);
				infoList.put("product", product);
				infoList.put("transport", transport);
				infoList.put("payment", payment);

				// The callback registered above handles the reply to this request.
				GlobalHelper.httpServer(this, url, infoList);

			} catch (Exception e) {
				System.out.println(e.toString());
			}

		}

	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("PurchaseGoods"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("PurchaseGoods"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
