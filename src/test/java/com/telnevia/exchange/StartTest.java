/*
 * Checks the app's launch path under Robolectric: the first-run guide leading to the tabbed main
 * screen, the main screen keeping its tabs after recreation, and the location service releasing
 * its listeners. Every test starts the local server and gives the phone a fixed place first. The
 * guide test relies on the first-run flag not yet being set, while the recreation test sets it so
 * the app starts directly on main.
 */
package com.telnevia.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnevia.exchange.activity.MainActivity;
import com.telnevia.exchange.activity.StartGuideActivity;
import com.telnevia.exchange.service.LocationService;
import com.telnevia.exchange.utils.GlobalHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.IntentServiceController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartTest {

	/**
	 * No first-run flag is set here, so a fresh start shows the guide unless a test sets the flag
	 * itself.
	 */
	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		Phone.givePlace(39.9087, 116.3975, "北京");
	}

	/** First run: the guide, its dots and start button, then the three tabs; Back twice leaves; the next start skips the guide. */
	@Test
	public void guideThenTabs() throws Exception {
		Phone phone = new Phone();
		Activity guide = phone.start();
		assertTrue(guide instanceof StartGuideActivity);
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		ViewGroup dots = guide.findViewById(R.id.guide_indicator);
		// Four guide pages, with one dot for each page.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Index 3 is the last of the four pages, and the dots are expected to follow it.
		pager.setCurrentItem(3);
		Phone.idle();
		// The dot for the current page uses the on drawable and the others use the off drawable;
		// this is checked by the resource each drawable was created from.
		assertEquals(R.drawable.haochu_s_on, Shadows.shadowOf(((ImageView) dots.getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.haochu_s_off, Shadows.shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		View button = null;
		// ViewPager keeps neighbouring pages as children too, so the start button is taken as the
		// visible one among them. If none is visible, button stays null and the click fails the
		// test.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.image_button);
			if (b.getVisibility() == View.VISIBLE) {
				button = b;
			}
		}
		assertTrue(button.performClick());
		Activity main = phone.follow();
		assertTrue(main instanceof MainActivity);
		assertTrue(main.findViewById(R.id.home_tab_scrollview).isShown());
		main.findViewById(R.id.tab_bottom_add).performClick();
		Phone.idle();
		assertFalse(main.findViewById(R.id.home_tab_scrollview).isShown());
		assertTrue(main.findViewById(R.id.publish_tickets_list).isShown());
		main.findViewById(R.id.tab_bottom_usercenter).performClick();
		Phone.idle();
		assertFalse(main.findViewById(R.id.publish_tickets_list).isShown());
		assertTrue(main.findViewById(R.id.usercenter_linearlayout_title).isShown());
		// The first Back keeps the screen open; the second, pressed right after, finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Going through the guide set the first-run flag, so a new start goes straight to the main
		// screen.
		assertTrue(new Phone().start() instanceof MainActivity);
	}

	/** Turned (recreated) on the user tab, the main screen keeps the restored tabs: one home, shown alone. */
	@Test
	public void recreatedMainKeepsOneHome() throws Exception {
		// Setting the flag skips the guide, so start() lands on the main screen.
		GlobalHelper.setupFlag(RuntimeEnvironment.getApplication(), "FirstRunFlag");
		Phone phone = new Phone();
		phone.start().findViewById(R.id.tab_bottom_usercenter).performClick();
		Phone.idle();
		// screens.get(0) is the main screen's controller; recreate() rebuilds the activity with
		// its saved state restored, as on a rotation.
		MainActivity main = (MainActivity) phone.screens.get(0).recreate().get();
		Phone.idle();
		ViewGroup tabs = main.findViewById(R.id.home_fragment_content);
		int homes = 0;
		// Counts the tab pages that hold the home view; a restored home fragment plus a freshly
		// added one would give two.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).findViewById(R.id.home_tab_scrollview) != null) homes++;
		}
		assertEquals(1, homes);
		assertTrue(main.findViewById(R.id.home_tab_scrollview).isShown());
		assertFalse(main.findViewById(R.id.usercenter_linearlayout_title).isShown());
	}

	/** Job 1: the location service stops listening once the place is saved, or when it ends; with no address, its retries stop at 300 and wait. */
	@Test
	public void locationServiceEnds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With a place given, the service gets the city from the geocoder, saves it and is left
		// with no listener.
		Robolectric.buildIntentService(LocationService.class, new Intent(app, LocationService.class)).create().handleIntent();
		assertEquals("北京", GlobalHelper.getAddressCity(app));
		assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// From here on the geocoder gives no address and every provider is off, so the service
		// cannot finish and falls into its retries.
		Phone.PlacedGeocoder.place = null;
		for (String p : lm.getAllProviders()) {
			Shadows.shadowOf(lm).setProviderEnabled(p, false);
		}
		// The passive provider gets the network's last location, so a location is available while
		// no address comes back.
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
		IntentServiceController<LocationService> service = Robolectric.buildIntentService(LocationService.class).create();
		// onHandleIntent alone, as the controller's handleIntent would also run the retries until none is left.
		Method handle = LocationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service.get(), new Intent(app, LocationService.class));
		// Runs queued main-looper tasks one at a time, at most 1000. An endless retry chain
		// therefore ends the loop and fails the idle check below instead of hanging the test.
		for (int i = 0; i < 1000 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
		// Destroying the service must remove any listener that is still registered.
		service.destroy();
		assertTrue(Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
