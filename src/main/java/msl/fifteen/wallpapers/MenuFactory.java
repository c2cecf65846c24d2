/*
 * Maps an action id to its work. The wallpaper id applies activity.girlID at once, and the save id
 * writes it only while MainActivity.canDownload is set. ProduceItemMenu shows the same two actions
 * in a list dialog and sends the chosen row back through ProduceMenu, so both entry points share
 * one path.
 */
package msl.fifteen.wallpapers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The picture actions, for the options menu (R.menu.menu) and for a tapped picture. Both act on
 * activity.girlID.
 */
public class MenuFactory {

	/**
	 * Returns true for the two ids it handles, even when the save was refused or failed, and false
	 * for any other id so the caller can pass it on.
	 */
	public static boolean ProduceMenu(int itemId, MainActivity activity){
		switch(itemId){
		case R.id.setWallpaper:
			new FileUtil(activity).setWallPaper(activity.girlID);
			return true;
		case R.id.savePicture:
			// Saving is a download, so it is locked like the download button.
			if(MainActivity.canDownload){
				// Only a save that reports success shows the finish message.
				if(new FileUtil(activity).saveImageToSD(activity.girlID))
					Toast.makeText(activity, activity.getString(R.string.finish_download), Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(activity, activity.getString(R.string.push_click), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return false;
	}
	
	public static void ProduceItemMenu(final MainActivity activity){
		// itemIds and items are parallel arrays: the dialog reports a row index such as 1, which
		// itemIds turns into R.id.savePicture.
		final int[] itemIds = { R.id.setWallpaper, R.id.savePicture };
		CharSequence[] items = {
				activity.getString(R.string.setWallpaper),
				activity.getString(R.string.savePicture) };
		AlertDialog.Builder itemBuilder = new AlertDialog.Builder(activity);
		itemBuilder.setIcon(R.drawable.icon);
		itemBuilder.setItems(items, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				ProduceMenu(itemIds[item], activity);
			}
		});
		itemBuilder.show();
	}
}
