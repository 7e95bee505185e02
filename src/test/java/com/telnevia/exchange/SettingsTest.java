/*
 * Drives the settings screen under Robolectric against a local server. Each test reaches the
 * screen through the user tab's settings row using the shared Phone helper, taps one row, and then
 * checks the dialog, toast, started Intent or file state that follows. start() and settings() keep
 * the current Phone and main screen in fields, so a test that calls start() itself gets settings
 * on that same run. The last test uses the database helper directly, with no screen involved.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnevia.exchange.activity.MainActivity;
import com.telnevia.exchange.activity.UserCenterAboutus;
import com.telnevia.exchange.activity.UserCenterSet;
import com.telnevia.exchange.database.SQLiteContant;
import com.telnevia.exchange.database.SQLite_DBHelper;
import com.telnevia.exchange.utils.GlobalHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.ExchangeServer;

/** The settings screen's services (cache, feedback, rating, recommend, about, upgrade) and SQLite_DBHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingsTest {

	/**
	 * Each test gets a new instance, so this field and the two below start afresh for every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Both fields are set by start(); main stays null until then, which is how settings() knows it
	 * must start the app.
	 */
	private Phone phone;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// The server and the place are set before any screen starts, because the app contacts the
		// server as it starts (the upgrade offer arrives on the first resume).
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
		// Marking the first run as done makes phone.start() land on MainActivity rather than the
		// guide, and start() asserts exactly that.
		GlobalHelper.setupFlag(app, "FirstRunFlag");
	}

	/** The main screen from the launcher. */
	private void start() throws Exception {
		phone = new Phone();
		main = phone.start();
		assertTrue(main instanceof MainActivity);
	}

	/** The user tab's settings row. */
	private Activity settings() throws Exception {
		// upgrade() calls start() itself and must keep that run's screen, so a fresh start happens
		// only when no main screen exists yet.
		if (main == null) {
			start();
		}
		main.findViewById(R.id.tab_bottom_usercenter).performClick();
		// Lets the tab switch finish on the main looper before the settings row, which lives on
		// that tab, is tapped.
		Phone.idle();
		main.findViewById(R.id.usercenter_linearlayout_set).performClick();
		// follow() returns the screen now on top, which is the one the tap opened.
		Activity set = phone.follow();
		assertTrue(set instanceof UserCenterSet);
		return set;
	}

	/** Job 1: cancel keeps the cache; confirm empties the internal and external cache folders and says 成功清除. */
	@Test
	public void clearCache() throws Exception {
		// Without a mounted state, getExternalCacheDir() can return null and the outer file could
		// not be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The inner file sits in a subfolder, so the empty listing at the end also shows that
		// folders are removed along with files.
		File inner = new File(app.getCacheDir(), "img/a.png"), outer = new File(app.getExternalCacheDir(), "b.png");
		inner.getParentFile().mkdirs();
		Files.write(inner.toPath(), new byte[] {1});
		Files.write(outer.toPath(), new byte[] {2});
		Activity set = settings();
		set.findViewById(R.id.setting_cache).performClick();
		// Cancel comes first, and both files must survive it, so deletion is shown to run only
		// from confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(inner.exists() && outer.exists());
		set.findViewById(R.id.setting_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定清除缓存吗？", ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("成功清除", ShadowToast.getTextOfLatestToast());
		// The check is for zero entries, not only missing files, so the img folder itself must be
		// gone too.
		assertEquals(0, app.getCacheDir().list().length);
		assertEquals(0, app.getExternalCacheDir().list().length);
	}

	/** Job 2: feedback goes to the Umeng stand-in; rate sends the market Intent for the app's package. */
	@Test
	public void feedbackAndRate() throws Exception {
		Activity set = settings();
		set.findViewById(R.id.usercenter_linearlayout_feedback).performClick();
		// The feedback row is checked through the log line it writes under this tag; get(0) fails
		// if nothing was logged.
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent-StandIn").get(0).msg.contains("startFeedbackActivity"));
		set.findViewById(R.id.usercenter_linearlayout_apprisal).performClick();
		Intent market = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telnevia.exchange", market.getDataString());
	}

	/** Rate on a phone with no market app asks to rate in the usual market instead of crashing. */
	@Test
	public void rateWithoutMarket() throws Exception {
		Activity set = settings();
		// With checking on, Robolectric throws ActivityNotFoundException for an Intent that no
		// activity resolves, as on a phone with no market app. The test passes only if the app
		// catches that and shows the alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		set.findViewById(R.id.usercenter_linearlayout_apprisal).performClick();
		assertEquals("请您到您常用的手机市场给我们好评", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Job 3: the recommend page is shared through the WeChat stand-in, whose answer the app shows. */
	@Test
	public void recommendToFriends() throws Exception {
		Activity set = settings();
		set.findViewById(R.id.usercenter_linearlayout_friend).performClick();
		// The settings screen closes itself, and the main screen is back on top when the share
		// result toast is read.
		assertTrue(set.isFinishing());
		assertTrue(phone.follow() instanceof MainActivity);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** Job 4: about us opens and its back returns to settings. */
	@Test
	public void aboutUs() throws Exception {
		Activity set = settings();
		set.findViewById(R.id.usercenter_linearlayout_aboutus).performClick();
		Activity about = phone.follow();
		assertTrue(about instanceof UserCenterAboutus);
		about.findViewById(R.id.aboutus_back).performClick();
		// It must be the same instance: back finishes the about screen instead of starting a new
		// settings screen.
		assertTrue(phone.follow() == set);
	}

	/** Job 5: a newer server version is offered on the first resume and downloaded for the installer; otherwise settings says latest and the start says nothing. */
	@Test
	public void upgrade() throws Exception {
		// The server now reports version code 2, which the app takes as newer, so its version
		// check at start offers the update.
		ExchangeServer.setVersionForTest(2, "2.0");
		try {
			start();
			// The offer arrives asynchronously after the first resume, so the test waits for it
			// instead of reading the latest dialog at once.
			assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("检测到新版本，立即更新吗？", ((TextView) offer.findViewById(R.id.dialog_desc)).getText().toString());
			offer.findViewById(R.id.dialog_confirm).performClick();
			// Confirming replaces the offer with a progress dialog, which is now the latest
			// dialog.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.findViewById(R.id.update_progress_title).isShown());
			// The install Intent is started on main once the download ends. The checks after it
			// read the state at that moment: the dialog is closed and the bar is at 100.
			assertTrue(Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
			assertFalse(progress.isShowing());
			assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file is read back from the Intent's file path; it holds the version
			// name the server was given.
			assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8").contains("2.0"));
		} finally {
			// This runs in finally so that a failed assertion above still leaves version 1 for the
			// rest of this test and for other tests.
			ExchangeServer.setVersionForTest(1, "1.0");
		}
		// Clears the dialogs from the first run so the null check below sees only the second
		// start.
		ShadowDialog.reset();
		start();
		// Lets the start-up version check finish; with equal versions it must open no dialog.
		Phone.settle();
		assertNull(ShadowDialog.getLatestDialog());
		// From settings, the same check shows an answer even when there is nothing new.
		settings().findViewById(R.id.setting_version).performClick();
		assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("已经是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_desc)).getText().toString());
	}

	/** Job 6: SQLite_DBHelper on its own schema: insert, RECORD_EXISTS for the same id, select, update, delete; rows without goods_id are stored one after another; an upgrade drops the goods rows. */
	@Test
	public void dbHelperKeepsGoods() throws Exception {
		// The helper works on the test application's own database, with no screen involved.
		SQLite_DBHelper db = new SQLite_DBHelper(app);
		String table = SQLiteContant.AROUND_GOODS_INFO_TABLE;
		ContentValues cv = new ContentValues();
		cv.put(SQLiteContant.GOODS_ID, 7);
		cv.put(SQLiteContant.GOODS_TITLE, "购物卡");
		// For a row that has a goods_id, insert returns that goods_id.
		assertEquals(7, db.insert(table, cv));
		// A second insert with the same goods_id is refused with the RECORD_EXISTS code instead of
		// returning an id.
		assertEquals(SQLiteContant.RECORD_EXISTS, db.insert(table, cv));
		ContentValues title = new ContentValues();
		title.put(SQLiteContant.GOODS_TITLE, "电影票");
		// update and select take the goods_id as a string.
		db.update(table, "7", title);
		try (Cursor c = db.select(table, "7")) {
			assertTrue(c.moveToFirst());
			assertEquals("电影票", c.getString(c.getColumnIndex(SQLiteContant.GOODS_TITLE)));
			assertEquals(1, c.getCount());
		}
		db.delete(table, "7");
		// A null id selects every row, so a count of zero shows the delete removed the only row.
		try (Cursor c = db.select(table, null)) {
			assertEquals(0, c.getCount());
		}
		ContentValues untitled = new ContentValues();
		untitled.put(SQLiteContant.GOODS_TITLE, "购物卡");
		// With no goods_id, identical rows are both accepted and insert returns 1 and then 2, so
		// no RECORD_EXISTS check applies to them.
		assertEquals(1, db.insert(table, untitled));
		assertEquals(2, db.insert(table, untitled));
		// onUpgrade is called directly with a version one higher, and afterwards the table is
		// empty.
		db.onUpgrade(db.getWritableDatabase(), SQLiteContant.DATABASE_VERSION, SQLiteContant.DATABASE_VERSION + 1);
		try (Cursor c = db.select(table, null)) {
			assertEquals(0, c.getCount());
		}
		db.close();
	}
}
