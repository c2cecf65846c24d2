/*
 * Checks the picture actions end to end: the tapped picture becomes the wallpaper, and saving
 * stays locked until the ad banner is clicked. canDownload is a static flag that outlives a test,
 * so it is reset before each one, and every test starts its own activity and destroys it
 * afterwards. Native graphics mode gives decoded bitmaps and the wallpaper real pixels to compare.
 */
package msl.fifteen.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.PopupMenu;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureActionsTest {

	@Before
	public void lock() {
		// Without this reset, an ad click in an earlier test would leave saving unlocked.
		MainActivity.canDownload = false;
	}

	@After
	public void destroy() {
		MainActivityTest.destroyStarted();
	}

	/** Taps a picture other than pic_0 (girlID's first value) and chooses item in its menu; returns its number. */
	static int tapAndChoose(MainActivity activity, int item) {
		Gallery gallery = activity.findViewById(R.id.gallery);
		// If position 0 holds pic_0, position 1 is used instead, and it holds another picture
		// because each picture appears only once.
		int position = gallery.getAdapter().getItem(0).equals(0) ? 1 : 0;
		// The click goes through the gallery's item listener, which opens the action dialog, where
		// row 0 sets the wallpaper and row 1 saves.
		gallery.performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return (Integer) gallery.getAdapter().getItem(position);
	}

	static File saved(MainActivity activity, int pic) {
		// Gives the path a save is expected at: external storage, then saveDir, then savePrefix
		// followed by the number and .jpg. For picture 7, the file name is savePrefix plus
		// "7.jpg".
		return new File(Environment.getExternalStorageDirectory(),
				activity.getString(R.string.saveDir) + "/" + activity.getString(R.string.savePrefix) + pic + ".jpg");
	}

	@Test
	public void tappedPictureBecomesTheWallpaper() {
		MainActivity activity = MainActivityTest.start();
		int pic = tapAndChoose(activity, 0);
		int expected = BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier("pic_" + pic, "drawable", activity.getPackageName())).getPixel(0, 0);
		// Only the top-left pixel is compared, between the source drawable and the system
		// wallpaper that the shadow stored.
		assertEquals(expected, shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
	}

	@Test
	public void optionsMenuSaveIsLockedAndOtherIdsAreNotHandled() {
		MainActivity activity = MainActivityTest.start();
		// The PopupMenu only supplies an empty Menu for the activity to inflate into.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.gallery)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.savePicture)));
		assertEquals(activity.getString(R.string.push_click), ShadowToast.getTextOfLatestToast());
		// While saving is locked, nothing is written for the current picture.
		assertFalse(saved(activity, activity.girlID).exists());
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.gallery)));
	}

	@Test
	public void adClickUnlocksSavingTheTappedPicture() {
		MainActivity activity = MainActivityTest.start();
		// The banner's click fires the ad listener callbacks, and that is what unlocks saving
		// here.
		activity.findViewById(R.id.adView).performClick();
		int pic = tapAndChoose(activity, 1);
		assertTrue(saved(activity, pic).exists());
		assertEquals(activity.getString(R.string.finish_download), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadAllAfterTheAdClickSavesEveryPicture() throws Exception {
		MainActivity activity = MainActivityTest.start();
		activity.findViewById(R.id.adView).performClick();
		activity.findViewById(R.id.download).performClick();
		// showedToast looks through every toast so far, so the start message still counts after
		// later ones.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.start_download)));
		// The download runs in the background. The finish toast marks it done, after which a file
		// must exist for every picture from 0 to max minus 1.
		assertTrue(MainActivityTest.idleUntil(() -> ShadowToast.showedToast(activity.getString(R.string.finish_download))));
		for (int pic = 0; pic < Integer.parseInt(activity.getString(R.string.max_girl_num)); pic++) {
			assertTrue(saved(activity, pic).exists());
		}
	}
}
