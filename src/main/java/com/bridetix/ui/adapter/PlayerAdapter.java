/*
 * Gives a pager its two fixed pages. They are inflated once in the constructor and returned for
 * every request, so convertView is ignored and each page keeps its state.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridetix.nahxa.R;

/**
 * The Player's two pages (cover, lyrics), each inflated once like MainAdapter's.
 */
public class PlayerAdapter extends BaseAdapter {

	private View[] views = new View[2];

	public PlayerAdapter(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		views[0] = mInflater.inflate(R.layout.playing_item1, null);
		views[1] = mInflater.inflate(R.layout.playing_item2, null);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int arg0) {
		// The pages carry no data item; only their views are used.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return views[pos];
	}
}
