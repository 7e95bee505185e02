/*
 * Walks through the user centre screens under Robolectric, driving the app with taps and typed
 * text through one Phone and checking both what the screens show and what the local server then
 * holds. Every test begins on the user tab. Users, goods, orders and favourites are first made by
 * posting straight to the server, and then the test logs in through the app's own login screen.
 * The private helpers act on phone.top() and call phone.follow() after a tap, so the next lookup
 * sees whichever screen the tap opened or uncovered. Reading back from the server uses the user's
 * token with get_user_info_url.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.TakeCashRecord;
import com.telnevia.exchange.activity.UserCenterAddress;
import com.telnevia.exchange.activity.UserCenterAddressUpdate;
import com.telnevia.exchange.activity.UserCenterFavorite;
import com.telnevia.exchange.activity.UserCenterInfo;
import com.telnevia.exchange.activity.UserCenterProfile;
import com.telnevia.exchange.activity.UserInfoUpdate;
import com.telnevia.exchange.utils.GlobalHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ExchangeServer;

/**
 * The user centre from the user tab: profile, another user's profile, wallet, addresses
 * and favourites, each with users and goods made here (set up through the server's endpoints).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UserCentreTest {

	/**
	 * One Phone per test instance, and every helper below goes through it.
	 */
	private final Phone phone = new Phone();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Server, place and first-run flag are set before start, and then the user tab is tapped,
		// so every test begins on that tab of MainActivity.
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
		GlobalHelper.setupFlag(app, "FirstRunFlag");
		phone.start();
		tap(R.id.tab_bottom_usercenter);
	}

	/** Name (Back in its editor keeps it), sex, e-mail, birthday and a gallery picture; the title's back saves them on the server and the next login brings them back. */
	@Test
	public void profileIsSavedAndComesBackAtNextLogin() throws Exception {
		// Registered with no name, so the contact field shows the mobile number.
		String token = Phone.register("13911000101", null);
		login("13911000101");
		Activity info = tap(R.id.usercenter_linearlayout_title);
		assertTrue(info instanceof UserCenterInfo);
		assertEquals("13911000101", text(R.id.user_contact_info));
		// The name is edited and confirmed first. It is then reopened with other text and left by
		// Back, which must keep the confirmed name.
		edit(R.id.user_linearlayout_name, "小李");
		tap(R.id.user_linearlayout_name);
		type(R.id.infoupdate_user_private_edit, "Back 键丢弃");
		back();
		tap(R.id.user_linearlayout_sex);
		tap(R.id.infoupdate_user_private_female);
		tap(R.id.title_bar_confirm);
		edit(R.id.user_linearlayout_email, "li@example.com");
		tap(R.id.user_linearlayout_birthday);
		// The birthday row opens an alert dialog holding a DatePicker. Its month argument is
		// zero-based, so 4 shows as month 5.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1990, 4, 12);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The four displayed fields are joined with spaces. Right after picking, the birthday
		// appears with Chinese year, month and day units.
		assertEquals("小李 女 li@example.com 1990年5月12日", profileTexts());

		tap(R.id.user_icon);
		// The avatar tap opens a popup window, and picking from the gallery starts an
		// ACTION_GET_CONTENT Intent whose result is fed back by hand.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result carries the file Uri from picture(), as a gallery would return it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
		// Lets the work started by the result run out before the screen is left.
		Phone.settle();
		// Leaving by the title's back sends the profile; leaveBy waits until the screen finishes
		// after the server has answered.
		leaveBy(R.id.title_bar_back);
		JSONObject saved = Phone.post("get_user_info_url", token, new JSONObject()).getJSONObject("data");
		// The saved fields are joined with | so that one assertion compares them all; the server
		// keeps the birthday as unpadded year-month-day numbers.
		assertEquals("小李|0|li@example.com|1990-5-12", saved.getString("name") + "|" + saved.getInt("sex") + "|" + saved.getString("email") + "|" + saved.getString("birthDay"));
		// The avatar was stored on the server, which names it with digits and a png extension
		// under its files path.
		assertTrue(saved.getString("headUrl").matches("http://127.0.0.1:18080/files/\\d+\\.png"));

		tap(R.id.usercenter_linearlayout_set);
		tap(R.id.usercenter_linearlayout_logout);
		// After logout the header shows the not-logged-in text, and the name comes back only after
		// logging in again.
		assertEquals("未登录", text(R.id.usercenter_name));
		login("13911000101");
		assertEquals("小李", text(R.id.usercenter_name));
		tap(R.id.usercenter_linearlayout_title);
		// After the new login the birthday shows in the dash form the server stores, unlike the
		// form shown right after picking.
		assertEquals("小李 女 li@example.com 1990-5-12", profileTexts());
		// The stored login info keeps the uploaded avatar's address.
		assertEquals(saved.getString("headUrl"), GlobalHelper.getLoginedUserInfo(app).profile_image_url);
	}

	/** The sex editor starts from the stored sex: from female a tap on male switches to 男; an unset 0 shows and reports 男. */
	@Test
	public void sexEditorStartsFromStoredSex() throws Exception {
		for (int stored : new int[] {2, 0}) {
			// Writes the stored user info straight into default shared preferences as JSON with
			// only a sex field: 2 is the female case and 0 the unset case.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userInfo", "{sex:" + stored + "}").commit();
			// The sex editor is opened directly, selected by the row id passed as userInfoType.
			Activity sex = phone.open(UserInfoUpdate.class, new Intent().putExtra("userInfoType", R.id.user_linearlayout_sex));
			if (stored == 2) {
				// From female, a tap on this view switches to male. For 0 nothing is tapped, so
				// male must already be selected.
				sex.findViewById(R.id.infoupdate_user_private_text).performClick();
			}
			sex.findViewById(R.id.title_bar_confirm).performClick();
			// The editor hands its choice back in the result Intent under USERINFOUPDATE.
			assertEquals("男", shadowOf(sex).getResultIntent().getStringExtra("USERINFOUPDATE"));
		}
	}

	/** A seller's profile, opened from their goods, shows their name and avatar over their goods. */
	@Test
	public void sellerProfileShowsNameAvatarAndGoods() throws Exception {
		// The seller has a display name and one card on sale; the goods are published before the
		// viewer registers.
		String id = publish(Phone.register("13911000201", "老赵票务"), "老赵的电影卡", 3000, "2");
		// A second user is the viewer, so the profile that opens belongs to someone else.
		Phone.register("13911000202", null);
		login("13911000202");
		phone.open(GoodsDetails.class, new Intent().putExtra("GoodsDetailID", id));
		// The details load from the server asynchronously, so the seller icon is tapped only once
		// it is shown.
		assertTrue(Phone.waitFor(() -> phone.top().findViewById(R.id.goodsdetails_icon_id).isShown()));
		Activity profile = tap(R.id.goodsdetails_icon_id);
		assertTrue(profile instanceof UserCenterProfile);
		ListView list = profile.findViewById(R.id.profile_goods_list);
		// The adapter holds two entries, and the goods row is at position 1, as checked below.
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("老赵票务", text(R.id.profile_user_id));
		// The avatar loads asynchronously, so the test waits for any drawable to appear.
		assertTrue(Phone.waitFor(() -> ((ImageView) profile.findViewById(R.id.profile_icon_id)).getDrawable() != null));
		assertTrue(Phone.texts(list.getAdapter().getView(1, null, list)).contains("老赵的电影卡"));
	}

	/** The balance an order earned; Alipay bound; an empty amount is refused with a hint; a withdrawal lowers it and is in the history; one over it shows the server's message; 2.1, whose float times 100 falls just below 210, takes 2.1; unbinding. */
	@Test
	public void walletWithdrawsToBoundAlipay() throws Exception {
		// Two users: the seller's balance comes from an order that the buyer makes and completes
		// entirely through server posts.
		String seller = Phone.register("13911000301", "钱包卖家"), buyer = Phone.register("13911000302", null);
		String id = publish(seller, "钱包测试卡", 10000, "2");
		// The order is for one unit with transport 2 and no payment entries, and the reply carries
		// the order id.
		String order = Phone.post("get_prepay_id_info", buyer, new JSONObject("{product:{id:'" + id + "',buyCount:1},transport:{id:'2'},payment:[]}"))
				.getJSONObject("data").getString("orderId");
		// The order is then marked paid, delivered by the seller and confirmed by the buyer, in
		// that order.
		assertTrue(ExchangeServer.markPaidForTest(order));
		Phone.post("delivery_goods_url", seller, new JSONObject("{id:'" + order + "'}"));
		Phone.post("confirm_delivery_url", buyer, new JSONObject("{id:'" + order + "'}"));

		login("13911000301");
		tap(R.id.usercenter_linearlayout_account);
		// A price of 10000 shows as 100.0, so amounts are in hundredths of the displayed unit;
		// withdrawing 30 leaves 7000, shown as 70.0.
		assertTrue(Phone.waitFor(() -> text(R.id.account_number).equals("￥100.0")));
		assertEquals("未绑定", text(R.id.account_bind_state));
		tap(R.id.account_bind_layout);
		type(R.id.payment_account_value, "zhao@alipay.com");
		// Leaving the bind screen by this view sends the account, and the state changes once the
		// server has answered.
		leaveBy(R.id.order_exchange_state);
		assertTrue(Phone.waitFor(() -> text(R.id.account_bind_state).equals("已绑定")));

		phone.top().findViewById(R.id.account_button_take).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// Confirming with nothing typed must show the hint toast and keep the same input dialog
		// open.
		input.findViewById(R.id.message_confirm).performClick();
		Phone.idle();
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == input);
		withdraw("30");
		assertTrue(Phone.waitFor(() -> text(R.id.account_number).equals("￥70.0")));
		// 500 is more than the 70.0 left, so the server refuses it and its message is shown while
		// the balance stays.
		withdraw("500");
		assertTrue(Phone.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("￥70.0", text(R.id.account_number));

		// The title's confirm opens the withdrawal history, which holds one entry for the 30
		// withdrawn; the refused 500 is not listed.
		Activity record = tap(R.id.title_bar_confirm);
		assertTrue(record instanceof TakeCashRecord);
		ListView list = record.findViewById(R.id.cash_record_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Phone.texts(list.getAdapter().getView(0, null, list)).contains("\"￥30.0\""));
		tap(R.id.title_bar_back);
		// 2.1 as a float times 100 is just under 210. The expected 6790 is 7000 minus 210, so the
		// amount must not be cut down to 209. This is checked on the server through balance().
		withdraw("2.1");
		assertTrue(Phone.waitFor(() -> balance(seller) == 6790));
		// Reopened, the bind screen still shows the bound account, and leaving it again ends with
		// the state back to unbound.
		tap(R.id.account_bind_layout);
		assertEquals("zhao@alipay.com", text(R.id.payment_account_value));
		leaveBy(R.id.order_exchange_state);
		assertTrue(Phone.waitFor(() -> text(R.id.account_bind_state).equals("未绑定")));
	}

	/** An empty field refuses the save (or the edit) and takes the focus; add, edit, delete (the rest renumbered); leaving sends them. */
	@Test
	public void addressesAreKeptAndSent() throws Exception {
		String token = Phone.register("13911000401", null);
		login("13911000401");
		Activity list = tap(R.id.usercenter_linearlayout_address);
		assertTrue(list instanceof UserCenterAddress);
		// Saved with an empty postcode, the add screen stays open and the focus moves to that
		// field.
		Activity add = addAddress("张三", "", "北京市海淀区一号");
		assertFalse(add.isFinishing());
		assertTrue(add.findViewById(R.id.address_postcode_value).hasFocus());
		type(R.id.address_postcode_value, "100080");
		// Filling in the postcode and confirming again on the same screen saves the address.
		tap(R.id.title_bar_confirm);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		addAddress("李四", "100000", "北京市朝阳区二号");
		addAddress("王五", "100000", "北京市东城区三号");
		assertEquals(3, rows(list));
		// Row 0 opens the update screen filled with the first address.
		assertTrue(rowTap(0) instanceof UserCenterAddressUpdate);
		assertEquals("张三", text(R.id.address_name_value));
		type(R.id.address_detail_value, "北京市海淀区四号");
		// The changed detail is kept when the screen is left by the title's back.
		tap(R.id.title_bar_back);
		// Row 1 is opened, and its confirm deletes it, leaving two rows.
		rowTap(1);
		tap(R.id.title_bar_confirm);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(list));
		// Row 1 is now the former third address. Emptying its phone and then trying to leave is
		// refused, with the focus going to the phone field.
		rowTap(1);
		type(R.id.address_phone_value, "");
		Activity edit = tap(R.id.title_bar_back);
		assertFalse(edit.isFinishing());
		assertTrue(edit.findViewById(R.id.address_phone_value).hasFocus());
		// Back leaves without saving the emptied phone, so the entry under key 2 still holds the
		// typed number.
		back();
		assertEquals("13500000002", GlobalHelper.getReceptionAddressItem(app, 2).getString("recePhone"));
		// The edited first address comes before the remaining third one in the list.
		assertTrue(Phone.texts(list.getWindow().getDecorView()).matches("(?s).*北京市海淀区四号.*北京市东城区三号.*"));
		tap(R.id.title_bar_back);
		// Leaving the list sends the addresses. The server's copy is polled until it matches, with
		// the deleted address absent.
		assertTrue(Phone.waitFor(() -> sentAddresses(token).equals("北京市海淀区四号 北京市东城区三号 ")));
	}

	/** Favourites list the goods the user collected with their distance; a row opens those goods. */
	@Test
	public void favouritesListCollectedGoods() throws Exception {
		String seller = Phone.register("13911000501", "收藏卖家"), token = Phone.register("13911000502", null);
		// Only one of the two goods is favourited on the server for this user, and the other must
		// not be listed.
		String near = publish(seller, "收藏的蛋糕券", 8800, "2");
		publish(seller, "没收藏的卡", 1000, "2");
		Phone.post("set_goods_favorite_url", token, new JSONObject("{id:'" + near + "'}"));
		login("13911000502");
		Activity favourites = tap(R.id.usercenter_linearlayout_favorite);
		assertTrue(favourites instanceof UserCenterFavorite);
		ListView list = favourites.findViewById(R.id.favorite_goods_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		assertEquals(1, list.getAdapter().getCount());
		String row = Phone.texts(list.getAdapter().getView(0, null, list));
		// The row shows the distance to the goods in metres, which appears quoted in the output of
		// Phone.texts.
		assertTrue(row, row.contains("收藏的蛋糕券") && row.contains("\"888米\""));
		list.performItemClick(null, 0, 0);
		Activity details = phone.follow();
		assertTrue(details instanceof GoodsDetails);
		// The details screen is opened for the favourited goods' id.
		assertEquals(near, details.getIntent().getStringExtra("GoodsDetailID"));
	}

	// ---------------------------------------------------------------- the phone

	private Activity tap(int id) throws Exception {
		// Taps a view on whichever screen is on top and returns the screen on top afterwards,
		// which may be a new screen or the same one.
		phone.top().findViewById(id).performClick();
		return phone.follow();
	}

	/** Taps a button whose screen closes once the server has answered. */
	private void leaveBy(int id) throws Exception {
		Activity screen = phone.top();
		tap(id);
		// The screen closes only after the server's reply arrives, so the test waits for it to
		// finish; the wait's result is asserted, so a screen that never closes fails the test.
		assertTrue(Phone.waitFor(screen::isFinishing));
		phone.follow();
	}

	private void back() throws Exception {
		// Sends key down and then key up, as a real key press does.
		phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// follow() moves on to the screen that Back uncovered.
		phone.follow();
	}

	private void type(int id, String text) {
		((TextView) phone.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	private String profileTexts() {
		return text(R.id.user_name_info) + " " + text(R.id.user_sex_info) + " " + text(R.id.user_email_info) + " " + text(R.id.user_birthday_info);
	}

	/**
	 * Opens login from the header, fills in the mobile number and the fixed password, and waits
	 * for the login screen to close.
	 */
	private void login(String mobile) throws Exception {
		tap(R.id.usercenter_linearlayout_title);
		type(R.id.login_phone, mobile);
		type(R.id.login_pwd, "123456");
		leaveBy(R.id.login_btn);
	}

	/**
	 * Opens a profile row, types into the editor and confirms.
	 */
	private void edit(int row, String value) throws Exception {
		tap(row);
		type(R.id.infoupdate_user_private_edit, value);
		tap(R.id.title_bar_confirm);
	}

	/** A small picture in the app's files, as the gallery hands it over. */
	private Uri picture() throws Exception {
		// The picture is written into the app's files so that the Uri points at a real, readable
		// png.
		File file = new File(app.getFilesDir(), "gallery.png");
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Returns the first account's balance in hundredths. Any failure gives -1, which never equals
	 * an expected balance, so waitFor keeps polling instead of throwing.
	 */
	private static int balance(String token) {
		try {
			return Phone.post("get_user_info_url", token, new JSONObject()).getJSONObject("data").getJSONArray("account").getJSONObject(0).getInt("balance");
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Opens the amount dialog, types the amount and confirms. It then confirms the second dialog
	 * after checking that it names the bound account.
	 */
	private void withdraw(String amount) {
		phone.top().findViewById(R.id.account_button_take).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.goods_summary)).setText(amount);
		input.findViewById(R.id.message_confirm).performClick();
		Phone.idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Phone.texts(confirm.getWindow().getDecorView()).contains("到你的支付宝帐号：zhao@alipay.com中"));
		confirm.findViewById(R.id.accuse_confirm).performClick();
	}

	private Activity addAddress(String name, String code, String detail) throws Exception {
		// The list's title confirm opens the add screen, and the same view id on that screen saves
		// the address.
		tap(R.id.title_bar_confirm);
		type(R.id.address_name_value, name);
		type(R.id.address_phone_value, "13500000002");
		type(R.id.address_postcode_value, code);
		type(R.id.address_detail_value, detail);
		return tap(R.id.title_bar_confirm);
	}

	private static int rows(Activity screen) {
		return ((ListView) screen.findViewById(R.id.address_list)).getAdapter().getCount();
	}

	/**
	 * Taps an address row on the top screen and returns the screen the tap opens.
	 */
	private Activity rowTap(int position) throws Exception {
		((ListView) phone.top().findViewById(R.id.address_list)).performItemClick(null, position, position);
		return phone.follow();
	}

	// ---------------------------------------------------------------- the server, for the setup

	/** A card on sale near the phone, by express ("1") or pick-up ("2"); returns its id. */
	private static String publish(String token, String name, int price, String transport) throws Exception {
		// Price is in hundredths, and the original price is twice that. Five are on sale, at
		// coordinates the favourites test finds 888 metres from the phone's place.
		return Phone.post("publish_cards_url", token, new JSONObject("{name:'" + name + "',price:" + price + ",origiPrice:" + 2 * price + ",count:5,categoryId:'11',"
				+ "startTime:'2025-01-01 00:00:00',endTime:'2030-12-31 23:59:59',tag:'卡',type:1,contact:'卖家',phone:'13500000000',"
				+ "transport:[{id:'" + transport + "',price:1000,addr:'北京市东城区东单'}],lng:116.4039,lat:39.915,city:'北京',locationText:'北京市东城区东单'}"))
				.getJSONObject("data").getString("id");
	}

	/** The addresses the server holds for the user, each followed by a space. */
	private static String sentAddresses(String token) {
		// Stays empty when the server has no address array. Any error gives ?, which never matches
		// the expected text, so waitFor keeps polling.
		String s = "";
		try {
			JSONArray a = Phone.post("get_user_info_url", token, new JSONObject()).getJSONObject("data").optJSONArray("deliveryAddress");
			for (int i = 0; a != null && i < a.length(); i++) s += a.getJSONObject(i).getString("addr") + " ";
		} catch (Exception e) {
			return "?";
		}
		return s;
	}
}
