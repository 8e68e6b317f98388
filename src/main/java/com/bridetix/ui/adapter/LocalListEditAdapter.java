/*
 * Shows plyList entries with a check mark, storing each row's checked state in the entry's lrc
 * field as "1" or "0". setChecked toggles that field for one position and refreshes, and getView
 * reads it back when binding, so the mark stays correct across view recycling.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bridetix.nahxa.R;
import com.bridetix.ui.UTextView;
import com.bridetix.unit.commonType.plyList;

import java.util.ArrayList;

public class LocalListEditAdapter extends BaseAdapter {

	private ArrayList<plyList> list;
	private Context context;
	private LayoutInflater mInflater;

	public LocalListEditAdapter(Context _context, ArrayList<plyList> _list) {

		context = _context;
		list = _list;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			view = mInflater.inflate(R.layout.layout_allsong_list_edit_item, null);
		}
		UTextView title = (UTextView) view.findViewById(R.id.edit_item_line1);
		UTextView aptor = (UTextView) view.findViewById(R.id.edit_item_line2);

		title.setText(list.get(pos).title);
		aptor.setText(list.get(pos).singer);

		CheckedTextView ct = (CheckedTextView) view
				.findViewById(R.id.edit_item_choice);
		// Only the exact string "1" counts as checked; any other value shows unchecked, and a null
		// lrc throws here.
		if(list.get(pos).lrc.equals("1"))
			ct.setChecked(true);
		else 
			ct.setChecked(false);
		return view;
	}

	/**
	 * Toggles the stored state: "1" becomes "0" and any other value becomes "1".
	 */
	public void setChecked(int pos)
	{
		boolean isc = false;
		if(list.get(pos).lrc.equals("1"))
			isc=true;
		if(isc)
			list.get(pos).lrc="0";
		else list.get(pos).lrc="1";
		notifyDataSetChanged();
		Log.e("sss", "111");
	}
}
