package com.telnevia.exchange;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app from its launcher, on this machine's server replacement.
 * -Dopen=ScreenName opens that activity on top of where the start rests; -Dsteps="a;b=text;c=2;back"
 * taps the shown view with id a, types text into b, turns pager c to page 2 (or taps row 2 of list c),
 * presses Back, one after another, each on the screen on top once the replies in flight are in.
 * The screen it rests on is printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		Phone.startServer();
		// Place defaults match the tests, so a bare run behaves like them.
		Phone.givePlace(Double.parseDouble(System.getProperty("lat", "39.9087")),
				Double.parseDouble(System.getProperty("lng", "116.3975")), System.getProperty("city", "北京"));
		Phone phone = new Phone();
		Activity screen = phone.start();
		String open = System.getProperty("open", "");
		if (!open.isEmpty()) {
			// A bare name is taken from the activity package; a dotted name is used as it is.
			String name = open.contains(".") ? open : "com.telnevia.exchange.activity." + open;
			phone.open(Class.forName(name).asSubclass(Activity.class), new Intent());
		}
		// With no steps, split gives one empty step, so the loop still settles once and does
		// nothing else.
		for (String step : System.getProperty("steps", "").split(";")) {
			// Settles again until the top screen stops changing, so each step acts on whatever the
			// previous replies opened.
			do {
				screen = phone.top();
				Phone.settle();
			} while (phone.follow() != screen);
			if (step.equals("back")) {
				// Activity acts on Back only at key up after a tracked down, so both events are
				// sent.
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (!step.isEmpty()) {
				String[] idText = step.split("=", 2);
				View v = Phone.shown(screen.getWindow().getDecorView(), screen.getResources().getIdentifier(idText[0], "id", screen.getPackageName()));
				if (v instanceof ViewPager) {
					((ViewPager) v).setCurrentItem(Integer.parseInt(idText[1]), false);
				} else if (v instanceof AdapterView) {
					int row = Integer.parseInt(idText[1]);
					AdapterView<?> list = (AdapterView<?>) v;
					// getChildAt counts visible children only: row 5 with the first visible row at
					// 3 is child 2.
					list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
				} else if (idText.length == 2) {
					((TextView) v).setText(idText[1]);
				} else {
					v.performClick();
				}
			}
			// Picks up a screen the step opened or closed before the next step looks for its top.
			phone.follow();
		}
		Phone.settle();
		screen = phone.follow();
		// follow() returns null once the app has been left.
		System.out.println("== " + (screen == null ? "(left the app)" : screen.getClass().getSimpleName()));
		if (screen != null) {
			System.out.print(Phone.texts(screen.getWindow().getDecorView()));
			System.out.println("== saved " + Phone.png(screen, "start").getPath());
		}
	}
}
