/*
 * Drives MainActivity under Robolectric. start() brings the activity up and drains the main
 * looper, and each test then acts on its views and checks the intents, dialogs, toasts and logs it
 * leaves. The controller sits in a static field, so other test classes can reuse start() and tear
 * down through destroyStarted(), which the @After here also calls. The ad and analytics SDKs only
 * log, so logged() reads ShadowLog to prove the app called them.
 */
package msl.fifteen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Holds the last activity that start() made. A second start() overwrites it without destroying
	 * the first one.
	 */
	private static ActivityController<MainActivity> started;

	static MainActivity start() {
		// setup() runs the activity through create, start and resume, and idle() then runs the
		// messages posted to the main looper during that startup.
		started = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return started.get();
	}

	/** Destroys what start() made: onDestroy stops its hint thread, whose hints would reach later tests. */
	static void destroyStarted() {
		// Steps the activity down through the lifecycle in the reverse of setup's order.
		if (started != null) started.pause().stop().destroy();
		started = null;
	}

	@After
	public void destroy() {
		destroyStarted();
	}

	static void assertOpens(MainActivity activity, String uri) {
		// Takes the next started intent from the shadow's queue, so each call consumes one. If
		// none was started, the intent is null and getAction throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	/** Runs the main looper while background work goes on, until done holds or five seconds pass. */
	static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		// A hundred rounds of 50 ms set the limit. Sleeping lets background threads progress, and
		// idling then runs what they posted to the main thread.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so the result reflects the state after the last idle.
		return done.getAsBoolean();
	}

	static boolean logged(String tag, String msg) {
		// Matches the whole message exactly, so the stub's log text must equal the strings these
		// tests build.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
	}

	@Test
	public void mainScreenShowsEveryPictureOnceFromARandomStartHintsAndReachesAdsAndAnalytics() {
		MainActivity activity = start();
		Gallery gallery = activity.findViewById(R.id.gallery);
		Adapter adapter = gallery.getAdapter();
		// max_girl_num is a string resource, so it is parsed here, and the adapter must have
		// exactly that many positions.
		int max = Integer.parseInt(activity.getString(R.string.max_girl_num));
		assertEquals(max, adapter.getCount());
		// getItem(0) is the random start, and every later position follows from it. For example,
		// with max 15 and a first value of 13, positions 0 to 3 give 13, 14, 0 and 1.
		int first = (Integer) adapter.getItem(0);
		for (int i = 0; i < max; i++) {
			int pic = (first + i) % max;
			assertEquals(pic, adapter.getItem(i));
			// The view is built through the adapter so the shadow can report which resource its
			// drawable came from. That resource is compared with pic_<n> looked up by name.
			ImageView view = (ImageView) adapter.getView(i, null, gallery);
			assertEquals(activity.getResources().getIdentifier("pic_" + pic, "drawable", activity.getPackageName()),
					shadowOf(view.getDrawable()).getCreatedFromResId());
		}
		assertEquals(activity.getString(R.string.push_download), ShadowToast.getTextOfLatestToast());
		assertTrue(logged("MobclickAgent", "onResume " + MainActivity.class.getName()));
		// Both entries must be logged; the stub logs the section id text that the activity passes.
		assertTrue(logged("AdController", "loadNotification LEADBOLT_NOTIFY_ID") && logged("AdController", "loadIcon LEADBOLT_ICON_ID"));
	}

	@Test
	public void rateOpensThisAppsMarketPage() {
		MainActivity activity = start();
		activity.findViewById(R.id.rate).performClick();
		assertOpens(activity, "market://details?id=msl.fifteen.wallpapers");
	}

	@Test
	public void topOpensTheAppWall() {
		MainActivity activity = start();
		activity.findViewById(R.id.top).performClick();
		// The app wall URL must end with the activity's leadbolt_appwall_id field.
		assertOpens(activity, "http://ad.leadboltads.net/show_app_wall?section_id=" + activity.leadbolt_appwall_id);
	}

	@Test
	public void backKeyOffersRateCancelExitAndRateOpensTheMarket() {
		MainActivity activity = start();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog has three rows with exit last, and row 0 is the one that opens the market.
		assertEquals(3, dialog.getListView().getCount());
		assertEquals(activity.getString(R.string.exitExit), dialog.getListView().getItemAtPosition(2));
		shadowOf(dialog).clickOnItem(0);
		assertOpens(activity, "market://details?id=msl.fifteen.wallpapers");
	}

	@Test
	public void bootCompletedLoadsTheNotificationAd() {
		// Sent to the application rather than to the activity; the looper idle then delivers it to
		// any receiver for boot completion.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("AdController", "loadNotification LEADBOLT_NOTIFY_ID"));
	}
}
