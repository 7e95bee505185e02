package com.telnevia.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.telnevia.exchange.service.LocationService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.ExchangeServer;

/**
 * Plays the phone for the start command and the job tests: starts the server replacement once,
 * gives the device a place, launches the manifest's launcher activity and follows the screens it opens.
 */
public class Phone {

	/**
	 * Static, so the server replacement is started once per JVM and shared by every test that runs
	 * in it.
	 */
	private static boolean serverUp;
	/** The screens opened so far, the one on top last. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/**
	 * Does nothing after the first call. A test that stops the server must start it again itself,
	 * because this flag stays true.
	 */
	public static void startServer() throws Exception {
		if (!serverUp) {
			ExchangeServer.start(ExchangeServer.PORT);
			serverUp = true;
		}
	}

	/** Posts the body to the server replacement's api/<name> with the token, as another phone would; returns the reply. */
	public static JSONObject post(String api, String token, JSONObject body) throws Exception {
		// The token goes in the query string. An empty token is used for calls made before
		// registering.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ExchangeServer.PORT + "/api/" + api + "?token=" + token).openConnection();
		// Turning on output makes HttpURLConnection send a POST with the JSON body.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers a user at the server with password 123456 (with a name and a head image, if named); returns the token. */
	public static String register(String mobile, String name) throws Exception {
		// A code must be requested first, so that codeForTest has one to hand back for this
		// number.
		post("get_validation_code", "", new JSONObject().put("mobilePhone", mobile));
		String token = post("user_register_url", "", new JSONObject().put("mobilePhone", mobile).put("password", "123456")
				.put("code", ExchangeServer.codeForTest(mobile))).getString("token");
		// With a null name the profile update is skipped, and the user has only a number and a
		// password.
		if (name != null) {
			post("user_info_update_url", token, new JSONObject().put("name", name).put("headUrl", "http://127.0.0.1:" + ExchangeServer.PORT + "/img/head_" + mobile + ".png"));
		}
		return token;
	}

	/** Robolectric's location manager and geocoder stand in for the device's. */
	public static void givePlace(double lat, double lng, String city) {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix gets the current clock time rather than 0.
		location.setTime(System.currentTimeMillis());
		// Enabled and given a last known fix, so the app's network-provider lookup finds this
		// place without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, city);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// Static: every geocoder instance answers with the place from the last call.
		PlacedGeocoder.place = address;
	}

	/** The device's geocoder, which knows the place given (robolectric.properties installs it). */
	@Implements(Geocoder.class)
	public static class PlacedGeocoder {
		static Address place;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Ignores the coordinates and max. It always answers with the one given place, or an
			// empty list before any place is given.
			return place == null ? new ArrayList<Address>() : Collections.singletonList(place);
		}
	}

	/** Launches the manifest's launcher activity, runs the service it starts and lets the splash pass. */
	public Activity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher match is used. get(0) throws if the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		open(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		// Only the next started service is taken off the queue. If it is the LocationService, it
		// is run synchronously so the location is ready before the splash moves on.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (service != null && LocationService.class.getName().equals(service.getComponent().getClassName())) {
			Robolectric.buildIntentService(LocationService.class, service).create().handleIntent();
		}
		// Advances the looper clock by 2 s so the splash's delayed posts run.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		return follow();
	}

	public Activity open(Class<? extends Activity> cls, Intent intent) {
		// A finishing top is left alone here, because follow() tears it down.
		if (!screens.isEmpty() && !top().isFinishing()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		// setup() takes the new screen through create, start, resume and visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Opens the screens started since the last look (an Intent for another app is printed), and drops the finished ones; returns the top one. */
	public Activity follow() throws Exception {
		idle();
		Intent next;
		// Each call takes an intent off the queue, so every started screen is opened exactly once.
		// Implicit intents have no component and are only printed.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("== to another app: " + next.getAction() + " " + next.getData() + " " + next.getType());
				continue;
			}
			open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			// Idling after each open lets that screen start its own screens before the queue is
			// checked again.
			idle();
		}
		// Walks from the top down, so removing an entry does not shift the indices still to be
		// visited.
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i).get();
			if (!a.isFinishing()) {
				continue;
			}
			// A finishing screen that is not on top was already paused and stopped by open(), so
			// it is only destroyed.
			if (i < screens.size() - 1) {
				screens.remove(i).destroy();
				continue;
			}
			screens.remove(i).pause().stop().destroy();
			if (i > 0) {
				try {
					// receiveResult throws when the screen below did not start this one for a
					// result.
					shadowOf(screens.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without a result wanted
				}
				// The restarted screen is now on top. If it is finishing too, the next pass treats
				// it as the top.
				screens.get(i - 1).restart().resume();
			}
		}
		idle();
		return top();
	}

	public Activity top() {
		// Null when no screen is open.
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the condition holds (a server reply comes from a real thread), at most 10 s. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give at most 10 s. Returns false on timeout, and callers assert on
		// it.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Idles for a second so that replies in flight arrive. */
	public static void settle() throws InterruptedException {
		// Always 50 × 20 ms = 1 s, whatever arrives.
		for (int i = 0; i < 50; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** The view with that id that is on screen, if any, else the first one. */
	public static View shown(View root, int id) {
		// Depth-first match, used when no view with this id is shown. Null when there is none.
		View first = root.findViewById(id);
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shown(((ViewGroup) root).getChildAt(i), id);
				// The recursive call can return a hidden view as its fallback, so isShown is
				// checked again here.
				if (v != null && v.isShown()) {
					return v;
				}
			}
		}
		return first;
	}

	/** Lets ViewFlipper run its own code: Robolectric's shadow never wraps the shown child, so a page added at 0 stays hidden. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		dump(v, 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		// A hidden or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (View.NO_ID is -1) print an empty id.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		// Only text views and views with ids get a line, for example `  TextView title_bar_title
		// "我的转让"`. Containers without ids still add a level of indent to their children.
		if (v instanceof TextView || !id.isEmpty()) {
			sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(' ').append(id);
			if (v instanceof TextView) {
				sb.append(" \"").append(((TextView) v).getText()).append('"');
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
			}
		}
	}

	public static File png(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// At least 1×1, because Bitmap.createBitmap rejects a zero width or height, which a screen
		// not laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Written under the buildDir system property, or under "target" in the working directory.
		File out = new File(System.getProperty("buildDir", "target"), name + ".png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}
}
