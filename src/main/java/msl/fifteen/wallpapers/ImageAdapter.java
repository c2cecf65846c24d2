/*
 * Builds the gallery's image views and keeps the caller's arrays and map as given, without copying
 * them. The count comes from mImageIds alone, so mIdToPic needs a key for every position below
 * that length, or getItem returns null for the missing ones.
 */
package msl.fifteen.wallpapers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * The gallery's pictures in display order; getItem gives the picture number (pic_<n>) of a position.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context = null;
	private int[] mImageIds = null;
	/**
	 * Keyed by gallery position, not by drawable id, since getItem looks it up with the position.
	 */
	private HashMap<Integer,Integer> mIdToPic = null;
	
	public ImageAdapter(Context _context, int[] _mImageIds, HashMap<Integer,Integer> _mIdToPic){
		this.context = _context;
		this.mImageIds = _mImageIds;
		this.mIdToPic = _mIdToPic;
	}
	
	public int getCount() {
		return mImageIds.length;
	}
	
	public Object getItem(int position) {
		return mIdToPic.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new view on every call and ignores convertView, so no recycled view can carry
		// an earlier picture.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(mImageIds[position]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// MATCH_PARENT both ways makes each picture fill the gallery, and FIT_CENTER keeps its
		// aspect inside that box.
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
