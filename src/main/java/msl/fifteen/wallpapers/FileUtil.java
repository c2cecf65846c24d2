/*
 * Works on the bundled drawables named pic_<n>. It can set one as the system wallpaper, write one
 * as a JPEG under a folder on external storage, or write all of them by counting up to the
 * max_girl_num string resource.
 */
package msl.fifteen.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	private Context context = null;
	
	FileUtil(Context _context){
		this.context = _context;
	}
	
	/**
	 * Always returns true, and an IOException from opening or setting the resource is only
	 * printed.
	 */
	public boolean setWallPaper(int girlID){
		String res = "pic_" + girlID;
		int resourceId = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
			context.setWallpaper(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Writes <external storage>/<saveDir>/<savePrefix><girlID>.jpg at JPEG quality 90. Failures
	 * are logged and return false.
	 */
	public boolean saveImageToSD(int girlID){
		FileOutputStream fOut = null;
		try {
			try {
				String path = Environment.getExternalStorageDirectory().toString();
				
			    //建立文件夹
			    File myFile = new File(path + "/" + context.getString(R.string.saveDir));
			    // mkdir creates only the last folder level, so the external storage root must
			    // already exist.
			    if(!myFile.exists()) myFile.mkdir();
			    
			    //建立文件名
				File file = new File(path + "/" + context.getString(R.string.saveDir) + "/" + context.getString(R.string.savePrefix) +girlID+".jpg");
				fOut = new FileOutputStream(file);
				String res = "pic_" + girlID;
				int resourceId = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
				Bitmap pictureBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
				if(!pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) return false;
			}catch(Exception e){
				e.printStackTrace();
				return false;
			}
		} finally {
			// fOut is still null if the failure came before the stream opened, and the resulting
			// exception is swallowed here like any close error.
			try{fOut.flush();fOut.close();}catch(Exception e){}
		}
		return true;
	}
	
	public boolean saveAllImageToSD(){
		int max_id_number = Integer.parseInt(context.getString(R.string.max_girl_num));
		boolean saved = true;
		for(int girlID = 0; girlID < max_id_number; girlID++){
			// The save call is placed first so that every image is still attempted after an
			// earlier failure; the result is true only if all of them succeeded.
			saved = saveImageToSD(girlID) && saved;
		}
		return saved;
	}
}
