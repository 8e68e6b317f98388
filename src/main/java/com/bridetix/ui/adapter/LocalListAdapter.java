/*
 * Shows plyList entries as two-line rows of title and singer, reusing recycled views. The row at
 * selectedIndex is highlighted with selected text and a visible state marker. getList returns the
 * backing list itself, so a caller that changes it must call notifyDataSetChanged.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetix.nahxa.R;
import com.bridetix.unit.commonType.plyList;

import java.util.ArrayList;

public class LocalListAdapter extends BaseAdapter {

	private ArrayList<plyList> list;
	private Context context;
	private LayoutInflater mInflater;

	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedIndex = -1;

	public LocalListAdapter(Context _context, ArrayList<plyList> _list) {

		context = _context;
		list = _list;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<plyList> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		if (view == null) {
			view = mInflater.inflate(R.layout.ui_search_result_list, null);
		}
		TextView title = (TextView) view.findViewById(R.id.tp_listitem_4_title);
		TextView aptor = (TextView) view.findViewById(R.id.tp_listitem_4_tips1);

		title.setText(list.get(pos).title);
		aptor.setText(list.get(pos).singer);

		// Both branches set selection and marker explicitly, because a recycled view may still
		// carry the highlight of the row it showed before.
		if (pos == selectedIndex) {
			title.setSelected(true);
			aptor.setSelected(true);
			view.findViewById(R.id.tp_list_item_2_state).setVisibility(
					View.VISIBLE);
		}
		else {
			title.setSelected(false);
			aptor.setSelected(false);
			view.findViewById(R.id.tp_list_item_2_state).setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	/**
	 * Refreshes the list so the old and new highlighted rows redraw.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

}
