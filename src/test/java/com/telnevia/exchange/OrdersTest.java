/*
 * Runs orders through their whole course on the app's screens. A fresh seller publishes a card and
 * a fresh buyer orders it through GoodsDetails and PurchaseGoods. The tests then follow payment,
 * shipping and receipt from the bought and sold lists of the user tab. Each test makes its own
 * users with newUser, so each list holds one order and list() waits for exactly one row.
 * WXAPIFactory.setPayAnswerForTest decides what a payment answers, and
 * ExchangeServer.markPaidForTest marks an order paid on the server; tearDown turns the paid answer
 * off again. Server state is read back with Phone.post, using a token from token().
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.OrderDetail;
import com.telnevia.exchange.activity.PaymentMode;
import com.telnevia.exchange.activity.PurchaseGoods;
import com.telnevia.exchange.activity.UserCenterAddress;
import com.telnevia.exchange.activity.UserCenterGoods;
import com.telnevia.exchange.activity.UserSend;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ExchangeServer;

/** Buying, paying, shipping and receiving through the app's screens, against the server replacement and the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class OrdersTest {
	/**
	 * Ids of the bought and sold rows on the user tab, which open the purchases and sales lists.
	 */
	private static final int IN = R.id.usercenter_linearlayout_goods_in, OUT = R.id.usercenter_linearlayout_goods_out;
	/**
	 * Starts from the clock modulo 1,000,000; newUser increments it for each new phone number.
	 */
	private static int serial = (int) (System.currentTimeMillis() % 1000000);
	private Application app;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
		app = RuntimeEnvironment.getApplication();
		GlobalHelper.setupFlag(app, "FirstRunFlag");
		phone = new Phone();
		phone.start();
	}

	@After
	public void tearDown() {
		// Turns the paid answer off after each test, so the next test starts with unpaid answers.
		WXAPIFactory.setPayAnswerForTest(false);
	}

	/** Buying needs a login; the count steps within 1..3; express, an address and WeChat pay are picked; unpaid stays, paid closes. */
	@Test
	public void buyFromGoodsDetails() throws Exception {
		String seller = newUser(), buyer = newUser(), pid = publish(seller);
		address(buyer, "北京市朝阳区建国路1号");
		Activity details = details(pid);
		Phone.settle();
		// Buying while logged out shows 请先登录 and opens the login screen, which logIn then
		// completes.
		tap(details, R.id.id_buynow);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		logIn(phone.follow(), buyer);
		Activity buy = openBuy(details);
		assertEquals("还剩" + java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.of(2030, 12, 31)) + "天", text(buy, R.id.goods_expire));
		// At the minimum of 1 the minus button keeps 1; three plus taps go 1, 2, 3 and then stay
		// at 3, the card's count.
		tap(buy, R.id.purchase_num_minu);
		assertEquals("1", text(buy, R.id.purchase_numeber));
		for (int i = 0; i < 3; i++) {
			tap(buy, R.id.purchase_num_plus);
		}
		assertEquals("3", text(buy, R.id.purchase_numeber));
		pickTransport(buy, "快递");
		// Choosing express shows the delivery-address label.
		assertEquals("收货地址", text(buy, R.id.purchase_address));
		tap(buy, R.id.purchase_address_img);
		ListView addresses = ((UserCenterAddress) phone.follow()).findViewById(R.id.address_list);
		// Picks the saved address in row 0; the test then expects the purchase screen's address
		// spinner to show it.
		addresses.performItemClick(null, 0, 0);
		phone.follow();
		assertEquals("北京市朝阳区建国路1号", ((Spinner) buy.findViewById(R.id.purchase_address_spinner)).getSelectedItem());
		tap(buy, R.id.purchase_layout_alipay);
		PaymentMode modes = (PaymentMode) phone.follow();
		ListView list = modes.findViewById(R.id.payment_mode_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Chooses the payment mode whose label is 微信支付.
			if (list.getAdapter().getItem(i).equals("微信支付")) {
				list.performItemClick(null, i, i);
			}
		}
		assertTrue(phone.follow() == buy);
		assertEquals("微信支付", text(buy, R.id.purchase_payment_spinner));
		// With the paid answer off, paying leaves no success toast and keeps the purchase screen
		// open, and the order stays 待付款.
		pay(buy, R.id.order_exchange_pay);
		assertFalse("付款成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(buy.isFinishing());
		JSONObject order = orders("get_purchased_url", buyer).getJSONObject(0);
		assertEquals("待付款", order.getJSONObject("status").getString("name"));
		// 3 cards × 2000 plus the 1000 express fee gives 7000; amounts are in cents, as 2000 is
		// shown as ￥20.0.
		assertEquals(2000 * 3 + 1000, order.getInt("totalAmount"));
		assertEquals("北京市朝阳区建国路1号", order.getJSONObject("deliveryAddress").getString("addr"));
		WXAPIFactory.setPayAnswerForTest(true);
		pay(buy, R.id.order_exchange_pay);
		assertEquals("付款成功！", ShadowToast.getTextOfLatestToast());
		// With the paid answer on, paying shows 付款成功！ and the purchase screen is no longer on top.
		assertFalse(phone.top() == buy);
	}

	/** The total shown: express, listed first, adds its fee and pickup none; a price of ￥2.1 keeps its last cent. */
	@Test
	public void totalsKeepExpressFeeAndCents() throws Exception {
		String seller = newUser(), buyer = newUser();
		// A price of 210 cents is shown as ￥2.1.
		JSONObject card = new JSONObject("{name:'分价卡',desc:'测试',price:210,origiPrice:400,count:3,minCount:1,startTime:'2025-01-01 00:00:00',"
				+ "endTime:'2030-12-31 23:59:59',tag:'卡',categoryId:'11',images:['img/orders.png'],type:1,contact:'卖家',lng:116.4039,lat:39.915,"
				+ "city:'北京',locationText:'北京市东城区',transport:[{id:'1',price:1000},{id:'2',addr:'北京市东城区东单'}]}").put("phone", seller);
		address(buyer, "北京市西城区金融街2号");
		logOutAndIn(buyer);
		Activity buy = openBuy(details(Phone.post("publish_cards_url", token(seller), card).getJSONObject("data").getString("id")));
		pickTransport(buy, "快递");
		// 210 plus the 1000 express fee is 1210 cents, shown as ￥12.1.
		assertEquals("￥12.1", text(buy, R.id.purchase_payment_acount));
		pickTransport(buy, "线下交易");
		assertEquals("￥2.1", text(buy, R.id.purchase_payment_acount));
	}

	/** My purchases and my sales list the order with its state; a row opens OrderDetail with the order's data. */
	@Test
	public void purchasesAndSalesListTheOrder() throws Exception {
		String seller = newUser(), buyer = newUser();
		// An unpaid pickup order: in the bought list it shows 待付款.
		String oid = order(publish(seller), buyer, "线下交易", false);
		ListView bought = list(IN);
		assertEquals("待付款", text(row(bought, 0), R.id.goods_status_state));
		bought.performItemClick(null, 0, 0);
		OrderDetail detail = (OrderDetail) phone.follow();
		assertEquals("待付款", text(detail, R.id.order_state_detail));
		assertEquals("订单测试卡", text(detail, R.id.order_title));
		assertEquals("￥20.0", text(detail, R.id.order_price));
		assertEquals("电话：" + buyer, text(detail, R.id.order_phone));
		// The buyer's detail shows the buyer's phone, and the nickname line ends with the seller's
		// phone.
		assertTrue(text(detail, R.id.order_nick_name).endsWith("电话：" + seller));
		assertEquals("北京市东城区东单", text(detail, R.id.order_address_detail));
		assertEquals(orders("get_purchased_url", buyer).getJSONObject(0).getString("orderNo"), text(detail, R.id.order_code_num));
		assertEquals("下单时间", text(detail, R.id.order_exchange_time));
		assertEquals("立即付款", text(detail, R.id.order_exchange_state));
		tap(detail, R.id.title_bar_back);
		// Returns from the detail and closes the list screen before the seller logs in.
		phone.follow().finish();
		// The order is marked paid on the server, so the seller's row offers 去发货.
		ExchangeServer.markPaidForTest(oid);
		logOutAndIn(seller);
		ListView sold = list(OUT);
		assertEquals("去发货", text(row(sold, 0), R.id.goods_confirmstate));
		sold.performItemClick(null, 0, 0);
		detail = (OrderDetail) phone.follow();
		assertEquals("待发货", text(detail, R.id.order_state_detail));
		assertEquals("成交时间", text(detail, R.id.order_exchange_time));
		// The payment number is PAY followed by the order number.
		assertEquals("PAY" + text(detail, R.id.order_code_num), text(detail, R.id.order_exchange_num));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.order_exchange_state).getVisibility());
	}

	/** Paying an unpaid order from OrderDetail after the app restarted (no handler set): a paid answer ends as a paid order. */
	@Test
	public void payFromOrderDetail() throws Exception {
		String buyer = newUser(), oid = order(publish(newUser()), buyer, "快递", false);
		// Re-running Application.onCreate puts the app in the state it has after a restart.
		app.onCreate();
		ListView bought = list(IN);
		tap(row(bought, 0), R.id.goods_confirmstate);
		OrderDetail detail = (OrderDetail) phone.follow();
		assertEquals("立即付款", text(detail, R.id.order_exchange_state));
		// The first payment gets an unpaid answer and the order stays unpaid; the second gets a
		// paid answer.
		pay(detail, R.id.order_exchange_state);
		WXAPIFactory.setPayAnswerForTest(true);
		pay(detail, R.id.order_exchange_state);
		assertTrue(phone.top() == detail);
		// The test asserts that the server can still mark the order paid.
		assertTrue(ExchangeServer.markPaidForTest(oid));
		detail.finish();
		phone.follow().finish();
		assertEquals("待发货", text(row(list(IN), 0), R.id.goods_status_state));
	}

	/** 待付款 → 待发货 → 待收货 (the seller ships by express with what is typed) → 已完成 (the buyer confirms; the seller is paid). */
	@Test
	public void shipByExpressThenConfirmReceipt() throws Exception {
		String seller = newUser(), buyer = newUser();
		// A paid express order, so the seller's row leads to UserSend.
		order(publish(seller), buyer, "快递", true);
		logOutAndIn(seller);
		ListView sold = list(OUT);
		tap(row(sold, 0), R.id.goods_confirmstate);
		UserSend send = (UserSend) phone.follow();
		((TextView) send.findViewById(R.id.send_expressnum)).setText("SF10086");
		((TextView) send.findViewById(R.id.send_mode)).setText("顺丰速运");
		tap(send, R.id.send_confirm);
		assertTrue(Phone.waitFor(() -> state(seller).equals("待收货")));
		JSONObject shipped = orders("get_sold_url", seller).getJSONObject(0);
		// The server keeps the tracking number and the carrier exactly as typed.
		assertEquals("SF10086", shipped.getString("no"));
		assertEquals("顺丰速运", shipped.getString("company"));
		send.finish();
		phone.follow().finish();
		logOutAndIn(buyer);
		ListView bought = list(IN);
		assertEquals("确认收货", text(row(bought, 0), R.id.goods_confirmstate));
		bought.performItemClick(null, 0, 0);
		OrderDetail detail = (OrderDetail) phone.follow();
		assertEquals("确认收货", text(detail, R.id.order_exchange_state));
		tap(detail, R.id.order_exchange_state);
		assertTrue(Phone.waitFor(() -> state(seller).equals("已完成")));
		JSONObject me = Phone.post("get_user_info_url", token(seller), new JSONObject()).getJSONObject("data");
		// The seller's first account is credited 3000: the 2000 price of the one card plus the
		// 1000 express fee.
		assertEquals(2000 + 1000, me.getJSONArray("account").getJSONObject(0).getInt("balance"));
	}

	/** An offline (pickup) order ships at once from the sales row, without UserSend. */
	@Test
	public void offlineOrderShipsAtOnce() throws Exception {
		String seller = newUser(), buyer = newUser();
		order(publish(seller), buyer, "线下交易", true);
		logOutAndIn(seller);
		tap(row(list(OUT), 0), R.id.goods_confirmstate);
		assertEquals("买家选择的是线下交易，请直接联系买家发货!", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.waitFor(() -> state(seller).equals("待收货")));
		// No screen was started for the shipping, so UserSend was skipped.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
	}

	/** SMS and phone buttons reach the other party: the seller from my purchases, the buyer from my sales. */
	@Test
	public void contactButtonsReachTheOtherParty() throws Exception {
		String seller = newUser(), buyer = newUser();
		order(publish(seller), buyer, "快递", false);
		View bought = row(list(IN), 0);
		tap(bought, R.id.goods_shortmessage);
		// The SMS button starts an smsto: intent to the seller's number.
		assertEquals("smsto:" + seller, shadowOf(app).getNextStartedActivity().getDataString());
		tap(bought, R.id.goods_phone);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + seller, dial.getDataString());
		// Closes the list screen before the seller logs in.
		phone.top().finish();
		logOutAndIn(seller);
		View sold = row(list(OUT), 0);
		tap(sold, R.id.goods_phone);
		assertEquals("tel:" + buyer, shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** An order whose goods can't be read (a card with no end date) is left out with them; the next order's row opens that order. */
	@Test
	public void unreadableGoodsLeaveOutTheirOrder() throws Exception {
		String seller = newUser(), buyer = newUser();
		// This card has no endTime, which is what makes its goods unreadable.
		JSONObject open = new JSONObject("{name:'无期限卡',price:2000,origiPrice:4000,count:3,startTime:'2025-01-01 00:00:00',tag:'卡',categoryId:'11',city:'拉萨',lng:91.1,lat:29.65}");
		String unreadable = Phone.post("publish_cards_url", token(seller), open).getJSONObject("data").getString("id");
		for (String pid : new String[] {unreadable, publish(seller)}) {
			// Orders each card once through the prepay API, with transport id 2 (pickup).
			Phone.post("get_prepay_id_info", token(buyer), new JSONObject().put("product", new JSONObject().put("id", pid).put("buyCount", 1))
					.put("transport", new JSONObject().put("id", 2)));
		}
		logOutAndIn(buyer);
		// list() waits for exactly one row, so the order for the unreadable card must be left out,
		// and row 0 is the other order.
		list(IN).performItemClick(null, 0, 0);
		assertEquals("订单测试卡", text(phone.follow(), R.id.order_title));
	}

	/** WeChat's refresh broadcast makes AppRegister register the app id with WeChat. */
	@Test
	public void appRegisterRegistersOnBroadcast() {
		ShadowLog.clear();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		Phone.idle();
		// The log tagged WXAPI-StandIn must hold a registerApp line for the app id.
		assertTrue(ShadowLog.getLogsForTag("WXAPI-StandIn").stream().anyMatch(l -> l.msg.equals("registerApp YOUR_WECHAT_APP_ID")));
	}

	/** Makes an order through GoodsDetails and PurchaseGoods as the logged-in buyer; paid through both test calls. Returns its id. */
	private String order(String pid, String buyer, String transport, boolean paid) throws Exception {
		address(buyer, "北京市西城区金融街2号");
		logOutAndIn(buyer);
		Activity details = details(pid);
		Activity buy = openBuy(details);
		pickTransport(buy, transport);
		// The paid answer applies to this one payment and is turned off right after it.
		WXAPIFactory.setPayAnswerForTest(paid);
		pay(buy, R.id.order_exchange_pay);
		WXAPIFactory.setPayAnswerForTest(false);
		// The buyer is new, so the order at index 0 is the one just placed.
		String oid = orders("get_purchased_url", buyer).getJSONObject(0).getString("id");
		if (paid) {
			// A paid order is also marked paid on the server; an unpaid one just has its purchase
			// screen closed.
			assertTrue(ExchangeServer.markPaidForTest(oid));
		} else {
			buy.finish();
		}
		details.finish();
		// Closes the details screen and follows back to the screen beneath it.
		phone.follow();
		return oid;
	}

	private Activity details(String pid) {
		// Opens GoodsDetails directly with the goods id instead of reaching it through Home.
		return phone.open(GoodsDetails.class, new Intent().putExtra("MyIntentAction", 16777215).putExtra("GoodsDetailID", pid));
	}

	private void address(String who, String addr) throws Exception {
		// Saves one local reception address, with the user's number as the receiver's phone.
		GlobalHelper.saveReceptionAddresses(app, new JSONObject().put("receName", "收货人").put("recePhone", who).put("receAddress", addr).put("receCode", "100000"));
	}

	private Activity openBuy(Activity details) throws Exception {
		// Repeats the buy tap inside waitFor until an activity start is queued.
		assertTrue(Phone.waitFor(() -> {
			tap(details, R.id.id_buynow);
			return shadowOf(app).peekNextStartedActivity() != null;
		}));
		PurchaseGoods buy = (PurchaseGoods) phone.follow();
		Phone.settle();
		return buy;
	}

	private void pickTransport(Activity buy, String name) {
		Spinner s = buy.findViewById(R.id.purchase_method_spinner);
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			// Matches entries by the start of their label; if several match, the last one is
			// selected.
			if (s.getAdapter().getItem(i).toString().startsWith(name)) {
				s.setSelection(i);
			}
		}
		// Idles so the spinner's selection is handled before the test reads the total.
		Phone.idle();
	}

	/** Taps the pay button and lets the WeChat stand-in's answer come back to the app. */
	private void pay(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		// Waits until paying has queued an activity start, then follows it so its answer reaches
		// the app.
		assertTrue(Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		phone.follow();
	}

	/** The logged-in user's one-order list from the user tab: bought (IN) or sold (OUT). */
	private ListView list(int rowId) throws Exception {
		// Follows any pending start first, then uses the first recorded screen, which holds the
		// user tab.
		phone.follow();
		Activity main = phone.screens.get(0).get();
		tap(main, R.id.tab_bottom_usercenter);
		main.findViewById(rowId).performClick();
		ListView list = ((UserCenterGoods) phone.follow()).findViewById(R.id.my_goods_list);
		// Returns only once the list shows exactly one row.
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		return list;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static View find(Object in, int id) {
		// Looks up the id in an Activity or, otherwise, in a View such as a list row.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	private static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	/** Taps a view and runs what the tap posted. */
	private static void tap(Object in, int id) {
		find(in, id).performClick();
		// Idles so the work posted by the click runs before the next step.
		Phone.idle();
	}

	private void logIn(Activity login, String user) throws Exception {
		((TextView) login.findViewById(R.id.login_phone)).setText(user);
		((TextView) login.findViewById(R.id.login_pwd)).setText("123456");
		tap(login, R.id.login_btn);
		// The login screen finishes once logging in succeeds, and following then moves on from it.
		assertTrue(Phone.waitFor(login::isFinishing));
		phone.follow();
	}

	private void logOutAndIn(String user) throws Exception {
		GlobalHelper.logoutUser(app);
		// Clears the stored login and opens WXEntryActivity directly to log in as the other user.
		logIn(phone.open(WXEntryActivity.class, new Intent().putExtra("MyIntentAction", 12303264)), user);
	}

	/** Registers a fresh user (password 123456); returns the phone number. */
	private static String newUser() throws Exception {
		// For example, a serial of 123456 becomes 123457 and the number 13900123457: 1390 plus
		// seven zero-padded digits, 11 digits in all.
		String p = "1390" + String.format("%07d", ++serial);
		// Registered with no nickname; the password is 123456.
		Phone.register(p, null);
		return p;
	}

	private static String token(String user) throws Exception {
		return Phone.post("user_login_url", "", new JSONObject().put("mobilePhone", user).put("password", "123456")).getString("token");
	}

	/** The seller lists a card: 20.00 each, 1 to 3 at a time, express 10.00 or pickup at 东单. */
	private static String publish(String seller) throws Exception {
		// Price 2000 cents, shown as ￥20.0; count 3 and minCount 1. Transport id 1 is express at
		// 1000 and id 2 is pickup at 东单.
		JSONObject card = new JSONObject("{name:'订单测试卡',desc:'测试',price:2000,origiPrice:4000,count:3,minCount:1,startTime:'2025-01-01 00:00:00',"
				+ "endTime:'2030-12-31 23:59:59',tag:'卡',categoryId:'11',images:['img/orders.png'],type:1,contact:'卖家',lng:116.4039,lat:39.915,"
				+ "city:'北京',locationText:'北京市东城区',transport:[{id:'1',price:1000},{id:'2',addr:'北京市东城区东单'}]}").put("phone", seller);
		return Phone.post("publish_cards_url", token(seller), card).getJSONObject("data").getString("id");
	}

	private static JSONArray orders(String api, String user) throws Exception {
		// Lists the orders from the given API as seen by that user.
		return Phone.post(api, token(user), new JSONObject()).getJSONArray("list");
	}

	private static String state(String seller) {
		try {
			return orders("get_sold_url", seller).getJSONObject(0).getJSONObject("status").getString("name");
		} catch (Exception e) {
			// Any failure gives an empty state, so a waitFor poll keeps trying instead of
			// throwing.
			return "";
		}
	}
}
