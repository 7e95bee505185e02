/*
 * Exercises the goods details screen under Robolectric by reaching each goods through its row on
 * the Home list, then checking what the screen shows and what its buttons do. The features covered
 * are login gating, favourites, reports, sharing and comments. Tests that need goods in another
 * city call givePlace and then start a new Phone, because the Home list follows the device's city.
 * Gated actions go through logInThrough, which registers a user on the server and then logs in
 * from the screen that the gated tap opens. Server-held state such as favourites and comments is
 * then checked by opening the goods again.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telnevia.exchange.activity.DiscountDetails;
import com.telnevia.exchange.activity.GoodsDetails;
import com.telnevia.exchange.activity.GoodsMessage;
import com.telnevia.exchange.activity.GoodsSummary;
import com.telnevia.exchange.activity.PurchaseGoods;
import com.telnevia.exchange.activity.UserCenterProfile;
import com.telnevia.exchange.utils.GlobalHelper;
import com.telnevia.exchange.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import server.ExchangeServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GoodsDetailsTest {
	/**
	 * The phone whose screens the tests tap through; tests that move the device to another city
	 * replace it with a newly started one.
	 */
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// The server, the device's place and the first-run flag are all set up before phone.start,
		// so the first screen comes up with them already in place.
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
		GlobalHelper.setupFlag(RuntimeEnvironment.getApplication(), "FirstRunFlag");
		phone = new Phone();
		phone.start();
	}

	/** A movie, a card (slider with dots) and a show, each in its own block, with the seller and rank. */
	@Test
	public void detailsOfMovieCardAndShow() throws Exception {
		Activity d = details("星际远航 电影票");
		assertTrue(d.findViewById(R.id.movie_item).isShown());
		assertFalse(d.findViewById(R.id.show_item).isShown());
		assertEquals("星际远航", text(d, R.id.goods_unit_title));
		assertEquals("张一 李二", text(d, R.id.goods_unit_caster));
		assertEquals("王导", text(d, R.id.goods_unit_director));
		assertEquals("8.5", text(d, R.id.goods_unit_score));
		assertEquals("136分钟", text(d, R.id.goods_unit_duration));
		assertEquals("￥30.0", text(d, R.id.goods_ticket_price));
		assertEquals("票务小王", text(d, R.id.goodsdetails_name));
		// The rank icon is filled in after the texts, so the test waits for a drawable instead of
		// checking it at once.
		ImageView rank = d.findViewById(R.id.goodsdetails_rank_id);
		assertTrue(Phone.waitFor(() -> rank.getDrawable() != null));
		// Going back and following returns Home to the top, which the next details call needs in
		// order to find the Home list.
		d.findViewById(R.id.title_bar_back).performClick();
		phone.follow();

		d = details("超市购物卡500元");
		assertTrue(d.findViewById(R.id.unit_card_layout).isShown());
		assertFalse(d.findViewById(R.id.unit_ticket_layout).isShown());
		assertEquals("￥450.0", text(d, R.id.goods_unit_price));
		assertEquals("2025-01-01 --- 2030-12-31", text(d, R.id.goods_unit_expire_value));
		assertTrue(text(d, R.id.goods_unit_looked).endsWith("人次浏览"));
		View dots = d.findViewById(R.id.details_indicator);
		assertTrue(dots.isShown());
		assertEquals(2, ((android.view.ViewGroup) dots).getChildCount());

		// The show is listed in 上海, so the place is moved and a new Phone is started before Home
		// is searched.
		Phone.givePlace(31.19, 121.495, "上海");
		phone = new Phone();
		phone.start();
		d = details("爵士音乐节门票");
		assertTrue(d.findViewById(R.id.show_item).isShown());
		assertFalse(d.findViewById(R.id.movie_item).isShown());
		assertEquals("爵士音乐节", text(d, R.id.show_unit_title));
		assertEquals("三天两夜的爵士乐。", text(d, R.id.show_unit_introduce));
		assertEquals("梅赛德斯中心", text(d, R.id.show_unit_location_value));
	}

	/** Contact-only goods show the contact line instead of a working buy button. */
	@Test
	public void contactOnlyGoodsShowsContact() throws Exception {
		Phone.givePlace(31.229, 121.459, "上海");
		phone = new Phone();
		phone.start();
		Activity d = details("健身月卡");
		assertEquals("小王 : 13800000001", text(d, R.id.goods_unit_contact_id));
		// For contact-only goods the buy tap opens nothing: follow hands back the same details
		// screen.
		d.findViewById(R.id.id_buynow).performClick();
		assertTrue(phone.follow() == d);
	}

	/** The heart follows the server: tapped on, it stays on when the goods is opened again. */
	@Test
	public void favouriteToggles() throws Exception {
		Activity d = details("火锅代金券");
		// Logging in through the heart icon leaves the details on top with the heart still off,
		// since the login tap itself does not mark it.
		logInThrough(d, R.id.goodsdetails_icon_id, "13900070001");
		phone.follow();
		assertEquals(R.drawable.haochu_icon_collection_off, heart(d));
		d.findViewById(R.id.id_layout_bottom_favorite).performClick();
		// The heart changes only after the server answers, so the test waits for the new drawable.
		assertTrue(Phone.waitFor(() -> heart(d) == R.drawable.haochu_icon_collection_on));
		d.findViewById(R.id.title_bar_back).performClick();
		phone.follow();
		// A new details screen for the same goods must read the favourite from the server and show
		// it on.
		Activity again = details("火锅代金券");
		assertEquals(R.drawable.haochu_icon_collection_on, heart(again));
	}

	/** On a phone set to English, Home still lists the goods, and a card's purchase counts its days left from today. */
	@Test
	@Config(qualifiers = "en-rUS")
	public void cardDaysLeftInEnglish() throws Exception {
		Activity d = details("超市购物卡500元");
		// The first buy tap is gated and leads to login; the second tap opens PurchaseGoods.
		logInThrough(d, R.id.id_buynow, "13900070003");
		d.findViewById(R.id.id_buynow).performClick();
		Activity buy = phone.follow();
		assertTrue(buy instanceof PurchaseGoods);
		// The expected label counts whole days from today to the card's end date; if that date
		// were 30 days away, the label would read 还剩30天.
		assertEquals("还剩" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 12, 31)) + "天", text(buy, R.id.goods_expire));
	}

	/** A report says 举报成功, closes its dialog, and the server keeps it for that goods. */
	@Test
	public void reportSaysDone() throws Exception {
		Activity d = details("星际远航 电影票");
		// The title bar's confirm button opens the report dialog, and accuse_confirm in that
		// dialog sends the report.
		d.findViewById(R.id.title_bar_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.accuse_confirm).performClick();
		assertTrue(Phone.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		List<JSONObject> reports = ExchangeServer.reportsForTest();
		// The newest report is the last element of the server's list, and its id must match the
		// GoodsDetailID the screen was opened with.
		assertEquals(d.getIntent().getStringExtra("GoodsDetailID"), reports.get(reports.size() - 1).getString("id"));
	}

	/** WeChat, Moments, Weibo and QQ each share through the stand-ins and answer 分享成功. */
	@Test
	public void shareToEachTarget() throws Exception {
		Activity d = details("超市购物卡500元");
		for (int target : new int[] {R.id.share_weixin_icon, R.id.share_friends_icon, R.id.share_weibo_icon, R.id.share_qq_icon}) {
			// The toast is cleared for each target, so an earlier target's 分享成功 cannot satisfy
			// this target's check.
			ShadowToast.reset();
			d.findViewById(R.id.id_layout_bottom_share).performClick();
			// The share button opens a popup, and the target icon is tapped inside that popup's
			// content view.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
			if (target == R.id.share_weibo_icon) {
				// The Weibo app answers the SINGLE_TOP sharing screen, which is on top: its onNewIntent runs.
				Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(GoodsDetails.class.getName(), answer.getComponent().getClassName());
				phone.screens.get(phone.screens.size() - 1).newIntent(answer);
			}
			assertTrue(phone.follow() == d);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// The share link is product_share_url followed by the goods id; the page fetched from it
		// must name the goods.
		URL page = new URL(d.getString(R.string.product_share_url) + d.getIntent().getStringExtra("GoodsDetailID"));
		assertTrue(new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("超市购物卡500元"));
	}

	/** The footer (after logging in) writes a comment, the first one below a single footer; it is stored, and a tap on it opens the writer. */
	@Test
	public void commentIsStoredAndOpensWriter() throws Exception {
		Activity d = details("超市购物卡500元");
		AdapterView<ListAdapter> notes = d.findViewById(R.id.details_note_list);
		// Passing -1 makes the gated tap hit the notes footer, the list's last row; after login,
		// tapping the footer again opens GoodsMessage.
		logInThrough(d, -1, "13900070002");
		tapRow(notes, notes.getAdapter().getCount() - 1);
		Activity message = phone.follow();
		assertTrue(message instanceof GoodsMessage);
		((EditText) message.findViewById(R.id.message_id)).setText("还有货吗？");
		message.findViewById(R.id.title_bar_confirm).performClick();
		assertTrue(phone.follow() == d);
		assertTrue(Phone.texts(notes).contains("还有货吗？"));
		// Two rows means the new comment plus the footer, so this comment is the goods' only note.
		assertEquals(2, notes.getAdapter().getCount());
		// The screen is settled before going back, so the comment's work finishes before the
		// screen is left.
		Phone.settle();
		d.findViewById(R.id.title_bar_back).performClick();
		phone.follow();

		d = details("超市购物卡500元");
		AdapterView<ListAdapter> stored = d.findViewById(R.id.details_note_list);
		assertTrue(Phone.texts(stored).contains("还有货吗？"));
		assertTrue(Phone.texts(stored).contains("13900070002的昵称"));
		// With the footer last, count - 2 is the row just above it, which is the stored comment;
		// tapping it opens its writer's profile.
		tapRow(stored, stored.getAdapter().getCount() - 2);
		Activity writer = phone.follow();
		assertTrue(writer instanceof UserCenterProfile);
		assertTrue(Phone.waitFor(() -> Phone.texts(writer.getWindow().getDecorView()).contains("13900070002的昵称")));
	}

	/** DiscountDetails, opened by name, opens its rules in GoodsSummary. */
	@Test
	public void discountRulesOpenSummary() throws Exception {
		// DiscountDetails is opened directly with an empty Intent rather than reached by tapping.
		Activity discount = phone.open(DiscountDetails.class, new Intent());
		discount.findViewById(R.id.discount_detail_button).performClick();
		Activity rules = phone.follow();
		assertTrue(rules instanceof GoodsSummary);
		assertEquals("活动细则", text(rules, R.id.title_bar_title));
	}

	/** Taps the Home list row of that goods and waits for its details. */
	private Activity details(String name) throws Exception {
		AdapterView<ListAdapter> list = phone.top().findViewById(R.id.home_goods_list);
		// Rows are read only once the Home list has an adapter with at least one row.
		assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row, so its title can be read without
			// the list being laid out.
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.goods_title))) {
				tapRow(list, i);
				Activity d = phone.follow();
				assertTrue(d instanceof GoodsDetails);
				// The details count as loaded once goods_detail_layout_id turns GONE; settle then
				// runs any remaining posted work.
				assertTrue(Phone.waitFor(() -> d.findViewById(R.id.goods_detail_layout_id).getVisibility() == View.GONE));
				Phone.settle();
				return d;
			}
		}
		// No Home row carried that title.
		throw new AssertionError(name + " not on Home");
	}

	/**
	 * Registers a fresh user on the server (code from codeForTest, a nickname set), then, logged out,
	 * taps the gated view (-1: the notes footer) and logs in on the login screen it opens.
	 */
	private void logInThrough(Activity screen, int gated, String mobile) throws Exception {
		Phone.register(mobile, mobile + "的昵称");
		// A gated value of -1 stands for the notes footer row, since the footer is a list row and
		// not a view with an id.
		if (gated == -1) {
			AdapterView<ListAdapter> notes = screen.findViewById(R.id.details_note_list);
			tapRow(notes, notes.getAdapter().getCount() - 1);
		} else {
			screen.findViewById(gated).performClick();
		}
		// A logged-out gated tap must both show 请先登录 and open WXEntryActivity.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Activity login = phone.follow();
		assertTrue(login instanceof WXEntryActivity);
		// The screen under the login screen must still be the one the tap came from, so finishing
		// the login returns to it.
		assertTrue(phone.screens.get(phone.screens.size() - 2).get() == screen);
		((EditText) login.findViewById(R.id.login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes once logging in succeeds, and following then hands back the
		// gated screen.
		assertTrue(Phone.waitFor(login::isFinishing));
		assertTrue(phone.follow() == screen);
	}

	private static void tapRow(AdapterView<ListAdapter> list, int position) {
		// Taps a row using a freshly built view, with the position also used as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static int heart(Activity d) {
		// Reads which drawable resource the heart was created from, for comparison with the
		// collection on and off icons.
		return shadowOf(((ImageView) d.findViewById(R.id.btn_bottom_favorite)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the Activity overload, but searches inside a view such as a list row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
