/*
 * Starts the app through MainActivityTest.start and draws its decor view into a screen-sized ARGB
 * bitmap, which it writes as a PNG. It then prints the picture count, the four button labels and
 * the latest toast. It asserts nothing, so it passes whenever startup and drawing do not throw.
 */
package msl.fifteen.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user would and shows its screen: mvn -B test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity activity = MainActivityTest.start();
		View screen = activity.getWindow().getDecorView();
		// Needs a laid-out window, since createBitmap throws on a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// The quality value of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("pictures: " + ((Gallery) activity.findViewById(R.id.gallery)).getCount());
		for (int id : new int[] { R.id.top, R.id.promote, R.id.rate, R.id.download }) {
			System.out.println("button: " + ((Button) activity.findViewById(id)).getText());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("screen: target/screen.png");
	}
}
