/*
 * Checks the Home tab and the screens it opens (category channels, search, finding goods by date
 * and the city list) against six goods that publishMine puts on the server. Those goods have known
 * categories, distances and dates, so filter and sort results can be asserted as exact lists of
 * titles. The device stands at LAT/LNG; every 重庆 goods shares LNG and lies a set latitude offset
 * north of the device, so distances depend on latitude alone. Each test starts a Phone through
 * startHome and drives it by taps. reload waits until a list's adapter is replaced, which tells
 * the test that a filter, search or date choice has finished loading.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telnevia.exchange.activity.CityListShow;
import com.telnevia.exchange.activity.FinderByDate;
import com.telnevia.exchange.activity.FinderChannels;
import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.MainActivity;
import com.telnevia.exchange.activity.Search;
import com.telnevia.exchange.utils.GlobalHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ExchangeServer;

/** Home tab and browsing, on goods this class publishes in 重庆 (device at 解放碑) and 天津. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HomeTest {
	/**
	 * The device's position; publishMine places the 重庆 goods at LAT plus an offset.
	 */
	static final double LAT = 29.5580, LNG = 106.5770;
	/**
	 * Home's expected order, newest first, which is the reverse of the order publishMine publishes
	 * in.
	 */
	static final List<String> ALL = Arrays.asList("火锅双人套餐", "山城购物卡远", "山城健身卡", "山城美食券", "山城购物卡近");
	/**
	 * Id of 火锅双人套餐, the last goods published; it is set only on the runs where publishMine runs.
	 */
	static String newestId;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		Phone.givePlace(LAT, LNG, "重庆");
		// Goods are published only when a search for 山城 finds none, so repeated setUp calls add no
		// duplicates while the server keeps the goods.
		if (search("山城").length() == 0) publishMine();
	}

	/** Home loads the category grid (8 a page, a drag flips it) and the goods of the device's city, newest first. */
	@Test
	public void homeLoadsGridAndCityGoods() throws Exception {
		Activity main = startHome(new Phone());
		assertEquals("重庆", ((TextView) main.findViewById(R.id.title_bar_back)).getText().toString());
		ViewFlipper flipper = main.findViewById(R.id.home_category_list);
		GridView grid = (GridView) flipper.getChildAt(0);
		assertTrue(grid.isShown());
		// Each grid page holds 8 categories; with two dots and 3 cells on the next page, there are
		// 11 categories in all.
		assertEquals(8, grid.getAdapter().getCount());
		ViewGroupDots dots = new ViewGroupDots(main.findViewById(R.id.home_category_indicator));
		assertEquals(2, dots.count());
		long t = SystemClock.uptimeMillis();
		// Pressing at x 400 and moving to x 300, a leftward drag of 100 pixels, flips the grid to
		// its next page.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 100, 0));
		Phone.idle();
		// After the flip the page on show is again the flipper's child 0, now holding the second
		// page's 3 cells.
		grid = (GridView) flipper.getChildAt(0);
		assertTrue(grid.isShown());
		assertEquals(3, grid.getAdapter().getCount());
		// The second dot, at index 1, carries the selected icon.
		assertEquals(1, dots.selected());
		assertEquals(ALL, titles(main.findViewById(R.id.home_goods_list)));
	}

	/** A failed load shows the no-network text; a tap on the retry area loads again. */
	@Test
	public void failedLoadThenRetry() throws Exception {
		// The server is stopped before Home starts, so the first load fails and shows the
		// no-network text.
		ExchangeServer.stop();
		Activity main = startHome(new Phone());
		assertTrue(Phone.waitFor(() -> main.findViewById(R.id.no_network_text).isShown()));
		ExchangeServer.start(ExchangeServer.PORT);
		// Goods are published again after the restart, so the retried load has the full list to
		// show.
		publishMine();
		main.findViewById(R.id.home_fresh_layout_id).performClick();
		ListView list = main.findViewById(R.id.home_goods_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		// Once the list has loaded, the retry area is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.home_fresh_layout_id).getVisibility());
		assertEquals(ALL, titles(list));
	}

	/** Categories kept from an earlier start fill the grid while the server can't be reached. */
	@Test
	public void cachedCategoriesWhileOffline() throws Exception {
		// This first start, with the server up, lets Home store the categories that the offline
		// start then reads back.
		startHome(new Phone());
		ExchangeServer.stop();
		try {
			Activity main = startHome(new Phone());
			assertTrue(main.findViewById(R.id.no_network_text).isShown());
			GridView grid = (GridView) ((ViewFlipper) main.findViewById(R.id.home_category_list)).getChildAt(0);
			assertEquals(8, grid.getAdapter().getCount());
			assertEquals(2, new ViewGroupDots(main.findViewById(R.id.home_category_indicator)).count());
		} finally {
			// The server is restarted even if an assertion fails, so later tests can reach it.
			ExchangeServer.start(ExchangeServer.PORT);
		}
	}

	/** The three bars: each choice relabels its bar and reloads the list with that one filter; the dim layer goes. */
	@Test
	public void homeFilters() throws Exception {
		Activity main = startHome(new Phone());
		ListView list = main.findViewById(R.id.home_goods_list);
		pick(main, R.id.home_city, R.id.city_1000, list);
		assertEquals("1公里内", text(main, R.id.home_text1));
		// A degree of latitude is about 111 km, so 山城购物卡近 at +0.003° is about 0.33 km away, while
		// the next nearest, 山城美食券 at +0.027°, is about 3 km away and falls outside the 1 km
		// filter.
		assertEquals(Arrays.asList("山城购物卡近"), titles(list));
		pick(main, R.id.home_order, R.id.distance_id, list);
		assertEquals("离我最近", text(main, R.id.home_text3));
		// Sorting by distance follows the offsets 0.003, 0.027, 0.04, 0.063 and 0.2.
		assertEquals(Arrays.asList("山城购物卡近", "山城美食券", "火锅双人套餐", "山城健身卡", "山城购物卡远"), titles(list));
		// Main row 2 with child 0 selects 购物卡, which keeps the two goods published under category
		// 11.
		pickCategory(main, 2, 0, list);
		assertEquals("购物卡", text(main, R.id.home_text2));
		assertEquals(Arrays.asList("山城购物卡近", "山城购物卡远"), titles(list));
		// After a choice closes its popup, the dim layer behind it is gone.
		assertEquals(View.GONE, main.findViewById(R.id.home_background_layout_id).getVisibility());
	}

	/** A category cell opens its channel; a child category chosen there stays through the default sort and distance choices. */
	@Test
	public void categoryCellOpensChannel() throws Exception {
		Phone phone = new Phone();
		Activity main = startHome(phone);
		GridView grid = (GridView) ((ViewFlipper) main.findViewById(R.id.home_category_list)).getChildAt(0);
		// Taps cell 0 of the first page, which opens the 购物卡 channel.
		grid.performItemClick(null, 0, 0);
		Activity channel = phone.follow();
		assertTrue(channel instanceof FinderChannels);
		assertEquals("购物卡", text(channel, R.id.title_bar_title));
		ListView list = channel.findViewById(R.id.finder_channels_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		assertEquals(Arrays.asList("山城购物卡近", "山城购物卡远"), titles(list));
		pickCategory(channel, 2, 3, list);
		assertEquals("健身卡", text(channel, R.id.home_text2));
		assertEquals(Arrays.asList("山城健身卡"), titles(list));
		pick(channel, R.id.home_order, R.id.default_id, list);
		assertEquals(Arrays.asList("山城健身卡"), titles(list));
		// 山城健身卡 is at +0.063°, about 7 km away, so the 1 km filter leaves no rows.
		pick(channel, R.id.home_city, R.id.city_1000, list);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** A child of a stored main category after the third relabels the channel's bar and lists that child's goods. */
	@Test
	public void channelChildOfFourthMainCategory() throws Exception {
		Phone phone = new Phone();
		Activity main = startHome(phone);
		// The test waits until GlobalHelper reports the home query backup before it overwrites the
		// stored categories.
		assertTrue(Phone.waitFor(() -> GlobalHelper.isHomeQueryBackup(main)));
		// Six stored main categories; index 5 is 运动, whose only child 健身卡 has id 14, the category
		// of 山城健身卡.
		GlobalHelper.saveCategoryMainList(main, "categoryMainList", new String[] {"全部", "信用卡优惠", "卡券转让", "演出赛事", "度假休闲及其他", "运动"});
		GlobalHelper.saveCategoryList(main, "运动-Name", new String[] {"健身卡"});
		GlobalHelper.saveCategoryList(main, "运动-Id", new String[] {"14"});
		Activity channel = phone.open(FinderChannels.class, new Intent().putExtra("CategoryId", "11").putExtra("CategoryName", "购物卡"));
		ListView list = channel.findViewById(R.id.finder_channels_list);
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null));
		// Main row 5 selects 运动 and child row 0 selects 健身卡.
		pickCategory(channel, 5, 0, list);
		assertEquals("健身卡", text(channel, R.id.home_text2));
		assertEquals(Arrays.asList("山城健身卡"), titles(list));
	}

	/** Search lists only the goods whose name holds the keyword; none shows the no-result view. */
	@Test
	public void searchByName() throws Exception {
		Phone phone = new Phone();
		startHome(phone).findViewById(R.id.title_bar_search).performClick();
		Activity search = phone.follow();
		assertTrue(search instanceof Search);
		ListView list = search.findViewById(R.id.search_title);
		((TextView) search.findViewById(R.id.search_bar_search)).setText("健身");
		reload(list, () -> search.findViewById(R.id.search_bar_confirm).performClick());
		assertEquals(Arrays.asList("山城健身卡"), titles(list));
		((TextView) search.findViewById(R.id.search_bar_search)).setText("无此物");
		reload(list, () -> search.findViewById(R.id.search_bar_confirm).performClick());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(search.findViewById(R.id.no_search_result_id).isShown());
	}

	/** A day of the calendar lists the goods valid that day in the city (the 美食券 is valid on the 1st only). */
	@Test
	public void findByDate() throws Exception {
		Phone phone = new Phone();
		startHome(phone).findViewById(R.id.title_bar_confirm).performClick();
		Activity finder = phone.follow();
		assertTrue(finder instanceof FinderByDate);
		GridView days = (GridView) ((ViewFlipper) finder.findViewById(R.id.flipper1)).getChildAt(0);
		ListView list = finder.findViewById(R.id.date_list);
		int second = 0;
		while (!"2".equals(days.getAdapter().getItem(second))) second++;
		final int day = second;
		// On day 2, 山城美食券, which is valid only on the first of this month, drops out.
		reload(list, () -> days.performItemClick(null, day, day));
		assertEquals(Arrays.asList("火锅双人套餐", "山城购物卡远", "山城健身卡", "山城购物卡近"), titles(list));
		// The cell before "2" is the first of the month, when all five goods are valid.
		reload(list, () -> days.performItemClick(null, day - 1, day - 1));
		assertEquals(ALL, titles(list));
	}

	/** A city chosen from the list becomes the label and the list reloads for it; a row opens that goods' details. */
	@Test
	public void cityChoiceThenRowOpensDetails() throws Exception {
		Phone phone = new Phone();
		Activity main = startHome(phone);
		ListView list = main.findViewById(R.id.home_goods_list);
		// The top row is the newest goods, so it must open newestId's details.
		list.performItemClick(null, 0, 0);
		Activity details = phone.follow();
		assertTrue(details instanceof GoodsDetails);
		assertEquals(newestId, details.getIntent().getStringExtra("GoodsDetailID"));
		details.finish();
		phone.follow();
		main.findViewById(R.id.title_bar_back).performClick();
		Activity cities = phone.follow();
		assertTrue(cities instanceof CityListShow);
		ListView cityList = cities.findViewById(R.id.country_lvcountry);
		// Finds the row of 天津 from the city array; the test relies on the list's rows following
		// that array's order.
		int tianjin = Arrays.asList(cities.getResources().getStringArray(R.array.city)).indexOf("天津");
		// The tap and the return to Home both run inside reload, so the test waits for Home's list
		// to reload for 天津.
		reload(list, () -> {
			cityList.performItemClick(null, tianjin, tianjin);
			phone.follow();
		});
		assertEquals("天津", text(main, R.id.title_bar_back));
		assertEquals(Arrays.asList("津门购物卡"), titles(list));
	}

	// ------------------------------------------------------------ helpers

	private static Activity startHome(Phone phone) throws Exception {
		// The first-run flag is set before each start.
		GlobalHelper.setupFlag(RuntimeEnvironment.getApplication(), "FirstRunFlag");
		Activity main = phone.start();
		assertTrue(main instanceof MainActivity);
		ListView list = main.findViewById(R.id.home_goods_list);
		// Waits for either a loaded list or the no-network text and does not assert which one
		// appeared, leaving that to the caller.
		Phone.waitFor(() -> list.getAdapter() != null || main.findViewById(R.id.no_network_text).isShown());
		return main;
	}

	/** Opens the bar's drop-down and taps a choice in it. */
	private static void pick(Activity a, int bar, int choice, ListView list) throws Exception {
		PopupWindow popup = open(a, bar);
		reload(list, () -> popup.getContentView().findViewById(choice).performClick());
		// Choosing an entry must close the popup.
		assertTrue(!popup.isShowing());
	}

	/** Opens the category drop-down, taps a main row, then a child row. */
	private static void pickCategory(Activity a, int main, int child, ListView list) throws Exception {
		PopupWindow popup = open(a, R.id.home_ticketcard);
		ListView left = popup.getContentView().findViewById(R.id.selection_list);
		ListView right = popup.getContentView().findViewById(R.id.selection_child_list);
		left.performItemClick(null, main, main);
		// The child list appears only once a main row has been tapped.
		assertTrue(right.isShown());
		reload(list, () -> right.performItemClick(null, child, child));
	}

	private static PopupWindow open(Activity a, int bar) {
		a.findViewById(bar).performClick();
		// Runs 150 ms of main-looper time so the popup opened by the tap is showing before it is
		// fetched.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/**
	 * A step may throw checked exceptions, which Runnable does not allow.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs the step and waits until the list has been given a new adapter. */
	private static void reload(ListView list, Step step) throws Exception {
		// The adapters are compared by identity, so the step must install a new adapter instance;
		// refreshing the same one would never end the wait.
		Adapter before = list.getAdapter();
		step.run();
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before));
	}

	private static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each title from a freshly built row, so the list need not be laid out.
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.goods_title)).getText().toString());
		}
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The indicator's dots: how many, and which one shows the selected icon. */
	static class ViewGroupDots {
		final android.view.ViewGroup dots;

		ViewGroupDots(android.view.ViewGroup dots) {
			this.dots = dots;
		}

		int count() {
			return dots.getChildCount();
		}

		int selected() {
			for (int i = 0; i < count(); i++) {
				// The selected dot is the one whose drawable was created from haochu_s_on; the
				// method returns -1 when no dot has it.
				if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.haochu_s_on) return i;
			}
			return -1;
		}
	}

	// ------------------------------------------------------------ server

	private static JSONArray search(String key) throws Exception {
		// Queries the server directly with an empty token, limited to 重庆.
		return Phone.post("get_product_search_url", "", new JSONObject().put("city", "重庆").put("key", key)).getJSONArray("list");
	}

	/** Five goods in 重庆 at growing distances (published in this order) and one in 天津. */
	private static void publishMine() throws Exception {
		// Logs in as 13800000001 to get the token used for publishing.
		String token = Phone.post("user_login_url", "", new JSONObject().put("mobilePhone", "13800000001").put("password", "123456")).getString("token");
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so 1 is added; in the first month the result is the year
		// followed by -01-01.
		String first = String.format("%d-%02d-01", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
		publish(token, "山城购物卡近", "", "11", 9000, LAT + 0.003, "重庆", "2025-01-01", "2030-12-31");
		// 山城美食券 starts and ends on the first of the month, so only that one day is valid.
		publish(token, "山城美食券", "", "12", 5000, LAT + 0.027, "重庆", first, first);
		publish(token, "山城健身卡", "", "14", 7000, LAT + 0.063, "重庆", "2025-01-01", "2030-12-31");
		publish(token, "山城购物卡远", "", "11", 8000, LAT + 0.2, "重庆", "2025-01-01", "2030-12-31");
		// Published last, so it is the newest goods and tops Home.
		newestId = publish(token, "火锅双人套餐", "送健身体验", "12", 6000, LAT + 0.04, "重庆", "2025-01-01", "2030-12-31");
		publish(token, "津门购物卡", "", "11", 9000, 39.13, "天津", "2025-01-01", "2030-12-31");
	}

	/**
	 * Start and end are stretched to 00:00:00 and 23:59:59, so a one-day range covers the whole
	 * day. 天津 goods get lng 117.2, and all other goods share LNG.
	 */
	private static String publish(String token, String name, String desc, String cat, int price, double lat, String city, String from, String to) throws Exception {
		JSONObject b = new JSONObject().put("name", name).put("desc", desc).put("categoryId", cat).put("price", price).put("origiPrice", 10000)
				.put("count", 1).put("startTime", from + " 00:00:00").put("endTime", to + " 23:59:59").put("tag", "卡").put("images", new JSONArray())
				.put("transport", new JSONArray()).put("lng", city.equals("天津") ? 117.2 : LNG).put("lat", lat).put("city", city).put("locationText", city);
		// Returns the new goods' id from the reply's data object.
		return Phone.post("publish_cards_url", token, b).getJSONObject("data").getString("id");
	}
}
