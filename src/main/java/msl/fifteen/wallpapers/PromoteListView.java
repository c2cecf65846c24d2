/*
 * Wraps the caller's list of maps in an inline adapter that reads the list at every call, so
 * nothing is copied or cached. Each getView inflates a fresh row and uses headerPositions to
 * choose the layout, which also decides which map keys are read. A tap builds a market URI from
 * that row's link and starts a view intent with it.
 */
package msl.fifteen.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * The more-apps list: rows whose position is in headerPositions are section headers (title,
 * content), the others apps (img, title, rank). img is a Drawable when useNetXml, else a drawable
 * id. A tap opens the row's link on the market.
 */
public class PromoteListView extends ListView {

	/**
	 * list and headerPositions are read live by the adapter and the click listener, so the row
	 * count always equals list.size().
	 */
	public PromoteListView(final Context context, final ArrayList<Map<String, Object>> list,
			final HashSet<Integer> headerPositions, final boolean useNetXml){
		super(context);
		setAdapter(new BaseAdapter(){
			public int getCount() {
				return list.size();
			}
			
			public Object getItem(int position) {
				return list.get(position);
			}
			
			public long getItemId(int position) {
				return position;
			}
			
			public View getView(int position, View convertView, ViewGroup parent) {
				Map<String, Object> map = list.get(position);
				boolean header = headerPositions.contains(position);
				// Inflating with parent and false gives the row the list's layout params without
				// attaching it, because the list view attaches rows itself.
				View view = LayoutInflater.from(context).inflate(header ? R.layout.promote_header : R.layout.promote_item, parent, false);
				((TextView) view.findViewById(R.id.title)).setText((String) map.get("title"));
				// Header maps need title and content. App maps need title, img and rank, where
				// rank is a drawable id, so a missing rank throws when it is unboxed.
				if(header){
					((TextView) view.findViewById(R.id.content)).setText((String) map.get("content"));
				}else{
					ImageView img = view.findViewById(R.id.img);
					// useNetXml must match how the maps were filled, because a Drawable cast to
					// Integer, or the reverse, throws ClassCastException.
					if(useNetXml) img.setImageDrawable((Drawable) map.get("img"));
					else img.setImageResource((Integer) map.get("img"));
					((ImageView) view.findViewById(R.id.rank)).setImageResource((Integer) map.get("rank"));
				}
				return view;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String uriString = "market://details?id=" + list.get(position).get("link");
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
			}
		});
	}
}
