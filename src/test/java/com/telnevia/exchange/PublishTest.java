/*
 * Robolectric tests that drive the app's publish screens through the Phone helper against the
 * local server replacement. Each test first makes sure the server runs and gives the device a
 * place in 北京. It then launches the app, opens the publish tab, and logs in a number it registered
 * itself. From there it taps grid items, fills in forms and publishes. Results are checked through
 * toasts, screen texts, the Home list on a fresh start, and direct posts to the server. Each test
 * uses its own mobile number and its own goods title, so the rows it looks for are its own.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.GoodsSummary;
import com.telnevia.exchange.activity.PublishCards;
import com.telnevia.exchange.activity.PublishEntranceTickets;
import com.telnevia.exchange.activity.PublishTickets;
import com.telnevia.exchange.activity.Search;
import com.telnevia.exchange.activity.ShowTickets;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import server.ExchangeServer;

/** The Publish tab, the show/movie catalogue, the three publish forms and 我的转让. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PublishTest {
	/**
	 * Replaced by publishTab and openOnHome. The helpers logIn and publish call follow() on
	 * whichever Phone was set last.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// startServer keeps a static flag, so the server is started only once per JVM and every
		// test shares it.
		Phone.startServer();
		// The city given here is what ShowTickets shows in its title, as in 电影票@北京 below.
		Phone.givePlace(39.9087, 116.3975, "北京");
	}

	/** Job 1: a failed load shows no_network_text_2, the retry area loads the grids under their headings; a guest's tap asks for login. */
	@Test
	public void publishTabRetriesAndAsksGuestsToLogIn() throws Exception {
		// The server is stopped before launch so that the publish tab's first load fails. waitFor
		// then polls for up to 10 s until the error text shows.
		ExchangeServer.stop();
		Activity main = publishTab();
		boolean failed = Phone.waitFor(() -> main.findViewById(R.id.no_network_text_2).isShown());
		// Restarted before the assertion, so a failed assert does not leave the server down for
		// the tests that follow.
		ExchangeServer.start(ExchangeServer.PORT);
		assertTrue(failed);
		main.findViewById(R.id.publish_fresh_layout_id).performClick();
		assertTrue(Phone.waitFor(() -> ((GridView) main.findViewById(R.id.publish_other_list)).getCount() > 0));
		assertFalse(main.findViewById(R.id.no_network_text_2).isShown());
		// grid() puts the heading first and then each item in order. Here that is 卡券转让 followed by
		// four names.
		assertEquals("卡券转让 购物卡 美食券 美容美发 健身卡", grid(main, R.id.publish_tickets_list));
		assertEquals("演出赛事 电影票 演唱会 话剧 体育赛事", grid(main, R.id.publish_cards_list));
		assertEquals("度假休闲及其他 景点门票 酒店住宿 其他", grid(main, R.id.publish_other_list));

		// Registering only creates the user on the server. The app is still a guest, so the next
		// tap must ask for login.
		Phone.register("13900900001", null);
		tap(main, R.id.publish_tickets_list, "购物卡");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Activity login = phone.follow();
		assertTrue(login instanceof WXEntryActivity);
		// Once login finishes, follow() drops it and returns the screen below, which must be the
		// same main activity.
		assertEquals(main, logIn(login, "13900900001"));
		tap(main, R.id.publish_tickets_list, "购物卡");
		Activity form = phone.follow();
		assertTrue(form instanceof PublishCards);
		// The publish form gets its category from the tapped item through this extra. 体育赛事 gives
		// 24 further down.
		assertEquals("11", form.getIntent().getStringExtra("GoodsSummaryInfo"));
	}

	/** Jobs 2 and 3: 电影票 lists the city's movies, opens the synopsis and the search; a found movie's ticket is published and shows on Home and in its details. */
	@Test
	public void movieTicketFromCatalogueIsPublished() throws Exception {
		Activity main = loggedIn("13900900002");
		tap(main, R.id.publish_cards_list, "电影票");
		Activity shows = phone.follow();
		assertTrue(shows instanceof ShowTickets);
		assertEquals("电影票@北京", text(shows, R.id.title_bar_title));
		ListView list = shows.findViewById(R.id.show_ticket_list_id);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 1));
		assertTrue(Phone.texts(list).contains("星际远航"));
		// The click goes to the summary view inside the row, which opens the synopsis rather than
		// the row's own action.
		list.getChildAt(0).findViewById(R.id.goods_unit_summary).performClick();
		Activity summary = phone.follow();
		assertTrue(summary instanceof GoodsSummary);
		assertEquals("一支探险队穿越虫洞寻找新家园。", text(summary, R.id.goods_summary));
		summary.finish();
		// follow() drops the finished summary and restarts and resumes ShowTickets beneath it.
		phone.follow();
		shows.findViewById(R.id.show_filter_edit).performClick();
		Activity search = phone.follow();
		assertTrue(search instanceof Search);
		// Opening the search finishes the catalogue screen, so back from the search does not
		// return to it.
		assertTrue(shows.isFinishing());
		type(search, R.id.search_bar_search, "星际");
		search.findViewById(R.id.search_bar_confirm).performClick();
		ListView found = search.findViewById(R.id.search_title);
		assertTrue(Phone.waitFor(() -> found.getChildCount() == 1));
		found.performItemClick(found.getChildAt(0), 0, 0);
		Activity form = phone.follow();
		assertTrue(form instanceof PublishTickets);
		assertEquals("星际远航", text(form, R.id.title_bar_title));
		// The form arrives with the movie's date already filled in; only the seat still has to be
		// typed.
		assertEquals("2030-06-01", text(form, R.id.publish_time_value));
		type(form, R.id.publish_site_value, "9排9座");
		fillCommon(form, "13900900002");
		publish(form);

		// openOnHome starts the app afresh in a new Phone and finds the published row by its seat
		// text.
		View details = openOnHome("9排9座").getWindow().getDecorView();
		assertTrue(Phone.waitFor(() -> Phone.texts(details).contains("长安影城")));
		assertTrue(Phone.texts(details).contains("星际远航"));
		assertTrue(Phone.texts(details).contains("￥45.5"));
	}

	/** Jobs 3 and 4: a card with an uploaded picture is published, shows on Home, in its details and in 我的转让, whose shelf button takes it off and puts it back. */
	@Test
	public void cardWithPictureIsPublishedAndShelved() throws Exception {
		Activity main = loggedIn("13900900003");
		tap(main, R.id.publish_tickets_list, "健身卡");
		Activity form = phone.follow();
		type(form, R.id.publish_title_value, "游泳年卡900003");
		type(form, R.id.publish_expire_value, "2030-12-31");
		form.findViewById(R.id.goods_pic_1).performClick();
		// The picker Intent is taken here, so a later follow() does not meet it. The result is
		// then delivered by hand as if the gallery had answered.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picture = Uri.parse("content://gallery/1");
		// The shadow content resolver serves these PNG bytes for the picked uri, so the form can
		// read and upload them.
		shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png()));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// Gives the upload about a second to reach the server before the form is filled in.
		Phone.settle();
		fillCommon(form, "13900900003");
		publish(form);

		// Several views on the main screen can carry this id. shown() picks the one on screen,
		// which opens 我的转让.
		Phone.shown(main.getWindow().getDecorView(), R.id.title_bar_confirm).performClick();
		Activity mine = phone.follow();
		assertEquals("我的转让", text(mine, R.id.title_bar_title));
		ListView list = mine.findViewById(R.id.my_goods_list);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 1));
		TextView shelf = list.getChildAt(0).findViewById(R.id.goods_state);
		assertTrue(Phone.texts(list).contains("游泳年卡900003"));
		// The button names the action it will take. 下架 means the goods are on the shelf now.
		assertEquals("下架", shelf.getText().toString());
		Activity details = openOnHome("游泳年卡900003");
		assertTrue(Phone.waitFor(() -> Phone.texts(details.getWindow().getDecorView()).contains("2030-12-31")));
		assertTrue(Phone.texts(details.getWindow().getDecorView()).contains("￥45.5"));
		// Asks the server directly, with no token, for the product's stored images. This checks
		// that the picture was uploaded as a file.
		JSONObject product = Phone.post("get_goods_details_url", "", new JSONObject().put("id", details.getIntent().getStringExtra("GoodsDetailID")));
		assertTrue(product.getJSONObject("product").getJSONArray("images").getString(0).contains("/files/"));

		shelf.performClick();
		assertEquals("上架", shelf.getText().toString());
		// Lets the shelf request finish before homeRows starts a new app instance to read Home.
		Phone.settle();
		assertFalse(homeRows().contains("游泳年卡900003"));
		shelf.performClick();
		assertEquals("下架", shelf.getText().toString());
		Phone.settle();
		assertTrue(homeRows().contains("游泳年卡900003"));
	}

	/** Jobs 2 and 3: other categories open PublishEntranceTickets, whose empty required fields are refused one by one before it publishes. */
	@Test
	public void otherGoodsRefuseEmptyFieldsThenPublish() throws Exception {
		Activity main = loggedIn("13900900004");
		tap(main, R.id.publish_cards_list, "体育赛事");
		Activity cards = phone.follow();
		assertTrue(cards instanceof PublishCards);
		assertEquals("24", cards.getIntent().getStringExtra("GoodsSummaryInfo"));
		cards.finish();
		phone.follow();
		tap(main, R.id.publish_other_list, "景点门票");
		Activity form = phone.follow();
		assertTrue(form instanceof PublishEntranceTickets);
		assertEquals("景点门票", text(form, R.id.title_bar_title));
		// Each refusal names the first field still missing. Fields are filled in the order the
		// form checks them.
		refused(form, "请输入标题");
		type(form, R.id.entrance_title_value, "长城门票900004");
		refused(form, "请输入有效期");
		type(form, R.id.entrance_expire_value, "2030-10-01");
		refused(form, "请输入售价");
		type(form, R.id.publish_sale_num, "50");
		refused(form, "请输入原价");
		type(form, R.id.publish_value_num, "80");
		refused(form, "请输入快递费");
		((CheckBox) form.findViewById(R.id.publish_get_1)).setChecked(false);
		// The express fee was demanded above, so publish_get_1 starts checked. Unchecking it
		// leaves no trade mode.
		refused(form, "请选择交易方式");
		((CheckBox) form.findViewById(R.id.publish_get_2)).setChecked(true);
		refused(form, "请输入自取地址");
		type(form, R.id.publish_location, "北京市延庆区八达岭");
		refused(form, "请输入联系电话");
		type(form, R.id.publish_phone_value, "13900900004");
		publish(form);
		Phone.shown(main.getWindow().getDecorView(), R.id.title_bar_confirm).performClick();
		ListView list = phone.follow().findViewById(R.id.my_goods_list);
		assertTrue(Phone.waitFor(() -> list.getChildCount() == 1));
		assertTrue(Phone.texts(list).contains("长城门票900004"));
		assertTrue(homeRows().contains("长城门票900004"));
	}

	/** Tapping 发布 shows the message and keeps the form open without a request. */
	private static void refused(Activity form, String message) throws Exception {
		// settle rather than waitFor: there is no event to wait for, and a second passes to show
		// the form does not finish.
		form.findViewById(R.id.title_bar_confirm).performClick();
		Phone.settle();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	private Activity publishTab() throws Exception {
		GlobalHelper.setupFlag(RuntimeEnvironment.getApplication(), "FirstRunFlag");
		// A fresh Phone per launch keeps its screens list apart from earlier launches.
		phone = new Phone();
		Activity main = phone.start();
		// This tab click is handled on the main screen; idle() runs what it posted.
		main.findViewById(R.id.tab_bottom_add).performClick();
		Phone.idle();
		return main;
	}

	private Activity loggedIn(String number) throws Exception {
		Phone.register(number, null);
		Activity main = publishTab();
		// Opens the login screen directly instead of through a guest's tap.
		logIn(phone.open(WXEntryActivity.class, new Intent()), number);
		// After login the publish tab loads again, so the grids fill only once the reply comes
		// from the server's thread.
		assertTrue(Phone.waitFor(() -> ((GridView) main.findViewById(R.id.publish_other_list)).getCount() > 0));
		return main;
	}

	private Activity logIn(Activity login, String number) throws Exception {
		type(login, R.id.login_phone, number);
		type(login, R.id.login_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login reply arrives on a real thread, so the test polls until the screen finishes.
		assertTrue(Phone.waitFor(login::isFinishing));
		return phone.follow();
	}

	private static void fillCommon(Activity form, String number) {
		type(form, R.id.publish_sale_num, "45.5");
		type(form, R.id.publish_value_num, "60");
		// One tap on plus raises the quantity above its starting value.
		form.findViewById(R.id.publish_num_plus).performClick();
		((CheckBox) form.findViewById(R.id.publish_get_1)).setChecked(true);
		type(form, R.id.publish_express_fee, "8");
		type(form, R.id.publish_phone_value, number);
	}

	private void publish(Activity form) throws Exception {
		form.findViewById(R.id.title_bar_confirm).performClick();
		// On success the form finishes itself and shows the 发布成功 toast.
		assertTrue(Phone.waitFor(form::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		phone.follow();
	}

	/** The rows of Home's list on a fresh start. */
	private static String homeRows() throws Exception {
		// This Phone is not stored in the field, so screens the test already holds stay as they
		// are.
		ListView goods = new Phone().start().findViewById(R.id.home_goods_list);
		assertTrue(Phone.waitFor(() -> goods.getAdapter() != null));
		return rows(goods);
	}

	/** Taps the row of Home's list that shows this text, on a fresh start; returns the details screen. */
	private Activity openOnHome(String text) throws Exception {
		phone = new Phone();
		ListView goods = phone.start().findViewById(R.id.home_goods_list);
		assertTrue(Phone.waitFor(() -> rows(goods).contains(text)));
		// getView builds every row, laid out or not. Every row that contains the text is clicked,
		// and follow() then returns the last screen opened.
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			View row = goods.getAdapter().getView(i, null, goods);
			if (Phone.texts(row).contains(text)) {
				goods.performItemClick(row, i, i);
			}
		}
		Activity details = phone.follow();
		assertTrue(details instanceof GoodsDetails);
		return details;
	}

	/** The heading above a grid and the names in it. */
	private static String grid(Activity a, int id) {
		GridView g = a.findViewById(id);
		ViewGroup parent = (ViewGroup) g.getParent();
		// The heading is the sibling directly before the grid in the same parent.
		StringBuilder s = new StringBuilder(((TextView) parent.getChildAt(parent.indexOfChild(g) - 1)).getText());
		for (int i = 0; i < g.getCount(); i++) {
			s.append(' ').append(g.getItemAtPosition(i));
		}
		return s.toString();
	}

	private static void tap(Activity a, int gridId, String name) {
		GridView g = a.findViewById(gridId);
		for (int i = 0; i < g.getCount(); i++) {
			if (g.getItemAtPosition(i).equals(name)) {
				// Every item equal to the name is clicked, through the laid-out child at the same
				// position.
				g.performItemClick(g.getChildAt(i), i, i);
			}
		}
	}

	/** The texts of every row of a list, laid out or not. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// A list with no adapter yet yields an empty string, so waitFor callers simply keep
		// polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			s.append(Phone.texts(list.getAdapter().getView(i, null, list)));
		}
		return s.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 by 8 orange image is drawn with the host JVM's AWT and encoded as PNG bytes to
		// stand for a gallery picture.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.ORANGE);
		g.fillRect(0, 0, 8, 8);
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
