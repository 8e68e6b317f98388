/*
 * Supplies three pages, inflated once in the constructor, to a paged widget that also reads titles
 * through TitleProvider. getView returns the stored page for its position and leaves convertView
 * unused, so each page keeps its own view and state.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridetix.nahxa.R;
import com.bridetix.ui.spec.TitleProvider;

public class MainAdapter extends BaseAdapter implements TitleProvider {

	private LayoutInflater mInflater;
	/**
	 * Array index equals list position, which is why getCount returns 3.
	 */
	private View[] views = new View[3];

	public MainAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		views[0] = mInflater.inflate(R.layout.online_music_home, null);
		views[1] = mInflater.inflate(R.layout.online_my_home, null);
		views[2] = mInflater.inflate(R.layout.online_search_home, null);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		return views[pos];
	}

	@Override
	public String getTitle(int position) {
		return null;
	}
}
