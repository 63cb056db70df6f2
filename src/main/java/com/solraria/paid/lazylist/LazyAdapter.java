/*
 * Backs a list view with the VideoLog list passed in, held by reference, so the count, the items
 * and the rows follow that list's current contents. Each row's text is the video's name, and the
 * same name is used to find its thumbnail file.
 */
package com.solraria.paid.lazylist;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraria.paid.R;
import com.solraria.paid.log.VideoLog;
import com.solraria.paid.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * A row per server video: its name without ".dll" and the thumbnail saved under that name, else
 * the icon.
 */
public class LazyAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<VideoLog> videos;

	public LazyAdapter(Activity activity, int deviceResolution, ArrayList<VideoLog> videos) {
		this.activity = activity;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so both the text and the image below must be set on
		// every path.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.listrow, parent, false);
		// replace drops every ".dll" in the name, not just a suffix: "Falls.dll" gives "Falls",
		// and "a.dll.dll" gives "a".
		String name = videos.get(position).getvideoName().replace(".dll", "");
		((TextView) convertView.findViewById(R.id.video_name)).setText(name);
		File thumb = new File(Utils.THUMBS_LIBRARY_PATH, name);
		ImageView image = (ImageView) convertView.findViewById(R.id.video_thumb);
		// isFile is false for a missing name or for a directory, so either case falls back to the
		// icon. decodeFile returns null for a file it cannot read, which leaves the image empty.
		if (thumb.isFile())
			image.setImageBitmap(BitmapFactory.decodeFile(thumb.getAbsolutePath()));
		else
			image.setImageResource(R.drawable.icon);
		return convertView;
	}
}
