/*
 * Binds popup list rows from maps holding "title" and "info" strings, reusing recycled views. The
 * isInternet flag, fixed at construction, hides each row's icon when false. setSelection
 * highlights one row with an indicator and selected text.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridetix.nahxa.R;
import com.bridetix.ui.UTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> listItem;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * -1 means no row is highlighted.
	 */
	private int selectItem = -1;
	private boolean isInternet = false;

	public PopupAdapter(Context _context,
			ArrayList<HashMap<String, Object>> _list, boolean _isInternet) {
		context = _context;
		listItem = _list;
		mInflater = LayoutInflater.from(context);
		isInternet = _isInternet;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_popup_list_item, null);
		}

		// The flag cannot change after construction, so no recycled view ever needs its icon made
		// visible again.
		if (!isInternet) {
			convertView.findViewById(R.id.popup_list_item_icon).setVisibility(
					View.GONE);
		}

		UTextView title = (UTextView) convertView
				.findViewById(R.id.popup_list_item_title);
		UTextView info = (UTextView) convertView
				.findViewById(R.id.popup_list_item_info);
		// The casts require both map values to be Strings.
		title.setText((String) listItem.get(position).get("title"));
		info.setText((String) listItem.get(position).get("info"));

		View indicator = convertView.findViewById(R.id.popup_list_item_indicator);

		// Both branches reset indicator and selection because a recycled view keeps the previous
		// row's state.
		if (selectItem == position) {
			indicator.setVisibility(View.VISIBLE);
			title.setSelected(true);
			info.setSelected(true);
		} else {
			indicator.setVisibility(View.INVISIBLE);
			title.setSelected(false);
			info.setSelected(false);
		}

		return convertView;
	}

	public void setSelection(int pos) {
		selectItem = pos;
		notifyDataSetChanged();
	}

}
