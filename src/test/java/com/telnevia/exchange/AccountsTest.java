/*
 * Drives the app's account flows end to end under Robolectric in the zh-rCN locale, so the
 * asserted strings are the Chinese texts. Each test starts from setUp on the main screen's user
 * tab. It then taps views, moves to each newly started activity with phone.follow, and checks
 * toasts, the saved login state and what the test server returns through profile. Work done off
 * the main thread is awaited with Phone.waitFor or Phone.settle, and countdowns are advanced by
 * idling the main looper.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telnevia.exchange.activity.MainActivity;
import com.telnevia.exchange.activity.UserCenterSet;
import com.telnevia.exchange.activity.UserGetPassword;
import com.telnevia.exchange.activity.UserRegister;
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

import java.time.Duration;

import server.ExchangeServer;

/** Login, register, password reset, QQ / Weibo / WeChat login and logout, from the user tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountsTest {

	/**
	 * The application context, used to read and check the saved login state through GlobalHelper.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final Phone phone = new Phone();
	/**
	 * Kept so the tests can tap user-tab rows and read the name shown there.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
		// Set before phone.start, so it is already in place when the app launches.
		GlobalHelper.setupFlag(app, "FirstRunFlag");
		main = phone.start();
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.tab_bottom_usercenter).performClick();
		// Idles the looper after switching tabs so the tab's views are shown before any test reads
		// them.
		Phone.idle();
	}

	/** Job 1: a wrong password says 登录失败 and stays; the right one saves user and token, closes, and the tab shows the name. */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		// The login below uses 123456, the password this account is expected to have after
		// Phone.register.
		Phone.register("13910100001", "登录测试甲");
		assertEquals("未登录", userName());
		Activity login = loginScreen(R.id.usercenter_linearlayout_account);
		// Opening an account row while logged out shows this toast as the login screen opens.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		type(login, "13910100001", "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// The login answer arrives asynchronously, so the toast is polled for rather than read at
		// once.
		assertTrue(Phone.waitFor(() -> "登录失败!!!!!".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		assertFalse(GlobalHelper.isLoginedUserInfo(app));
		type(login, "13910100001", "123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Phone.waitFor(login::isFinishing));
		assertEquals("登录成功!!!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.follow() instanceof MainActivity);
		assertEquals("登录测试甲", userName());
		// Phone accounts are saved as userType 3, next to 1, 2 and 4 for QQ, Weibo and WeChat in
		// thirdPartyLogins.
		assertEquals(3, GlobalHelper.getLoginedUserInfo(app).userType);
		// The saved server token must resolve to the same user on the server side.
		assertEquals("登录测试甲", profile(GlobalHelper.getServerToken(app)).getString("name"));
	}

	/** Job 2: the code is asked for and the countdown runs; a wrong code registers nobody, the right one registers and logs in. */
	@Test
	public void registerWithCode() throws Exception {
		Activity login = loginScreen(R.id.usercenter_linearlayout_title);
		login.findViewById(R.id.login_register).performClick();
		Activity register = phone.follow();
		assertTrue(register instanceof UserRegister);
		((TextView) register.findViewById(R.id.register_phone)).setText("13910100002");
		((TextView) register.findViewById(R.id.register_pwd)).setText("pw0002");
		register.findViewById(R.id.register_confirm).performClick();
		// The sent code is read back from the test server, so no SMS is involved.
		assertTrue(Phone.waitFor(() -> ExchangeServer.codeForTest("13910100002") != null));
		// Once the code is sent, the countdown shows 59 seconds left.
		assertEquals("还剩59秒", ((TextView) register.findViewById(R.id.register_timer)).getText().toString());
		((TextView) register.findViewById(R.id.register_validation)).setText("0000000");
		// A code that differs from the sent one must leave everyone logged out.
		register.findViewById(R.id.register_btn).performClick();
		Phone.settle();
		assertFalse(GlobalHelper.isLoginedUserInfo(app));
		((TextView) register.findViewById(R.id.register_validation)).setText(ExchangeServer.codeForTest("13910100002"));
		register.findViewById(R.id.register_btn).performClick();
		assertTrue(Phone.waitFor(() -> GlobalHelper.isLoginedUserInfo(app)));
		assertEquals("13910100002", GlobalHelper.getLoginedUserInfo(app).phone);
		assertEquals("13910100002", profile(GlobalHelper.getServerToken(app)).getString("mobilePhone"));
		register.finish();
		assertTrue(phone.follow() instanceof MainActivity);
		// The registered user has no name, so the tab shows 未填写.
		assertEquals("未填写", userName());
	}

	/** Registering works only while the code's 60 s countdown runs: not before asking, not after it ends. */
	@Test
	public void registerOnlyWithinCountdown() throws Exception {
		Activity register = phone.open(UserRegister.class, new Intent());
		((TextView) register.findViewById(R.id.register_phone)).setText("13910100006");
		((TextView) register.findViewById(R.id.register_pwd)).setText("pw0006");
		// Tapped before any code was asked for; this must register nobody, which the end of the
		// test confirms.
		register.findViewById(R.id.register_btn).performClick();
		register.findViewById(R.id.register_confirm).performClick();
		assertTrue(Phone.waitFor(() -> ExchangeServer.codeForTest("13910100006") != null));
		// Advancing the main looper by 60 s runs the whole countdown, after which the timer asks
		// for a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("需新验证码", ((TextView) register.findViewById(R.id.register_timer)).getText().toString());
		((TextView) register.findViewById(R.id.register_validation)).setText(ExchangeServer.codeForTest("13910100006"));
		register.findViewById(R.id.register_btn).performClick();
		Phone.settle();
		assertFalse(GlobalHelper.isLoginedUserInfo(app));
		// The server still holds the code, so the refusal comes from the app's ended countdown,
		// not from the server.
		assertTrue(ExchangeServer.codeForTest("13910100006") != null);
	}

	/** Job 3: a reset with the code makes login take the new password and refuse the old; a nameless user reads 未填写. */
	@Test
	public void passwordReset() throws Exception {
		// A null name, which later shows as 未填写 on the tab.
		Phone.register("13910100003", null);
		Activity login = loginScreen(R.id.usercenter_linearlayout_favorite);
		login.findViewById(R.id.login_password).performClick();
		Activity reset = phone.follow();
		assertTrue(reset instanceof UserGetPassword);
		assertEquals("修改密码", ((TextView) reset.findViewById(R.id.title_bar_title)).getText().toString());
		((TextView) reset.findViewById(R.id.register_phone)).setText("13910100003");
		reset.findViewById(R.id.register_confirm).performClick();
		assertTrue(Phone.waitFor(() -> ExchangeServer.codeForTest("13910100003") != null));
		((TextView) reset.findViewById(R.id.register_validation)).setText(ExchangeServer.codeForTest("13910100003"));
		((TextView) reset.findViewById(R.id.register_pwd)).setText("new0003");
		reset.findViewById(R.id.register_btn).performClick();
		// A successful reset shows as the server dropping the used code.
		assertTrue(Phone.waitFor(() -> ExchangeServer.codeForTest("13910100003") == null));
		reset.finish();
		// Closing the reset screen returns to the same login activity instance.
		assertTrue(phone.follow() == login);
		// After the reset, the old password must fail.
		type(login, "13910100003", "123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Phone.waitFor(() -> "登录失败!!!!!".equals(ShadowToast.getTextOfLatestToast())));
		type(login, "13910100003", "new0003");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Phone.waitFor(login::isFinishing));
		assertTrue(phone.follow() instanceof MainActivity);
		assertEquals("未填写", userName());
	}

	/** A refused reset code lets the countdown run on, so a new code can be asked for when it ends. */
	@Test
	public void refusedResetCodeAllowsNewCode() throws Exception {
		Phone.register("13910100007", null);
		Activity reset = phone.open(UserGetPassword.class, new Intent());
		((TextView) reset.findViewById(R.id.register_phone)).setText("13910100007");
		reset.findViewById(R.id.register_confirm).performClick();
		assertTrue(Phone.waitFor(() -> ExchangeServer.codeForTest("13910100007") != null));
		((TextView) reset.findViewById(R.id.register_validation)).setText("0000000");
		((TextView) reset.findViewById(R.id.register_pwd)).setText("new0007");
		reset.findViewById(R.id.register_btn).performClick();
		Phone.settle();
		// The refused code must not stop the timer, which still reaches its end after 60 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("需新验证码", ((TextView) reset.findViewById(R.id.register_timer)).getText().toString());
		reset.findViewById(R.id.register_confirm).performClick();
		Phone.idle();
		// Asking again restarts the countdown at 59 seconds.
		assertEquals("还剩59秒", ((TextView) reset.findViewById(R.id.register_timer)).getText().toString());
	}

	/** Job 4 and the logout of each: QQ, Weibo and WeChat users are saved with their type and signed in to the server. */
	@Test
	public void thirdPartyLogins() throws Exception {
		// Each row holds the login icon id, the expected userType and the name the test server
		// gives for that service.
		Object[][] services = {{R.id.share_qq_icon, 1, "QQ测试用户"}, {R.id.share_weibo_icon, 2, "微博测试用户"}, {R.id.share_weixin_icon, 4, "微信测试用户"}};
		for (Object[] s : services) {
			Activity login = loginScreen(R.id.usercenter_linearlayout_address);
			login.findViewById((Integer) s[0]).performClick();
			// Follows into the third-party step; the login counts as finished once a server token
			// is saved.
			phone.follow();
			assertTrue(Phone.waitFor(() -> !GlobalHelper.getServerToken(app).isEmpty()));
			assertTrue(phone.follow() instanceof MainActivity);
			assertEquals(s[1], GlobalHelper.getLoginedUserInfo(app).userType);
			assertEquals(s[2], userName());
			// The server lists the third-party binding, whose type is the saved userType as a
			// string.
			JSONObject third = profile(GlobalHelper.getServerToken(app)).getJSONArray("third").getJSONObject(0);
			assertEquals(String.valueOf(s[1]), third.getString("type"));
			assertEquals(s[2], third.getString("name"));
			// Head image URLs point at the local test server's img path.
			assertTrue(third.getString("headUrl").startsWith("http://127.0.0.1:" + ExchangeServer.PORT + "/img/head_"));
			// Logs out before the next service, so each pass of the loop starts logged out.
			logout();
		}
	}

	/** Job 5: logout clears user and token, the tab says 未登录, and account screens ask for login again. */
	@Test
	public void logoutAsksForLoginAgain() throws Exception {
		// Logging out with nobody logged in only shows a toast.
		logout();
		assertEquals("你没有登录！", ShadowToast.getTextOfLatestToast());
		Phone.register("13910100005", "登出测试");
		Activity login = loginScreen(R.id.usercenter_linearlayout_goods);
		type(login, "13910100005", "123456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Phone.waitFor(login::isFinishing));
		phone.follow();
		assertEquals("登出测试", userName());
		logout();
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		// After logout the server token reads as an empty string, not null.
		assertEquals("", GlobalHelper.getServerToken(app));
		assertFalse(GlobalHelper.isLoginedUserInfo(app));
		assertEquals("未登录", userName());
		// The same row now opens the login screen again and asks the user to log in.
		loginScreen(R.id.usercenter_linearlayout_goods);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens settings from the user tab, taps logout, waits for it to finish and checks the app is
	 * back on MainActivity.
	 */
	private void logout() throws Exception {
		main.findViewById(R.id.usercenter_linearlayout_set).performClick();
		Activity set = phone.follow();
		assertTrue(set instanceof UserCenterSet);
		set.findViewById(R.id.usercenter_linearlayout_logout).performClick();
		Phone.settle();
		assertTrue(phone.follow() instanceof MainActivity);
	}

	/** Taps a row of the user tab while logged out, which opens the login screen. */
	private Activity loginScreen(int row) throws Exception {
		main.findViewById(row).performClick();
		Activity login = phone.follow();
		// The login screen is hosted by WXEntryActivity.
		assertTrue(login instanceof WXEntryActivity);
		return login;
	}

	/**
	 * The name shown on the user tab: 未登录 when logged out, and 未填写 for a user with no name.
	 */
	private String userName() {
		return ((TextView) main.findViewById(R.id.usercenter_name)).getText().toString();
	}

	/**
	 * Fills in the login form without pressing the login button.
	 */
	private static void type(Activity login, String mobile, String password) {
		((TextView) login.findViewById(R.id.login_phone)).setText(mobile);
		((TextView) login.findViewById(R.id.login_pwd)).setText(password);
	}

	/** What the server holds for the token's user. */
	private static JSONObject profile(String token) throws Exception {
		// Posts an empty JSON body with the token to get_user_info_url and returns the reply's
		// data object.
		return Phone.post("get_user_info_url", token, new JSONObject()).getJSONObject("data");
	}
}
