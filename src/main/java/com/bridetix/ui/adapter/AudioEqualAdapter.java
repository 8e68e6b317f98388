/*
 * Lists eleven fixed labels read from string resources, equal_0 to equal_9 then equal_default, and
 * ticks the checkbox of the row at currentIndex. SetIndexCurr moves the mark and refreshes the
 * list.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bridetix.nahxa.R;
import com.bridetix.ui.UTextView;

import java.util.ArrayList;

public class AudioEqualAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<String> list;
	private LayoutInflater mInflater; 
	
	/**
	 * Row whose checkbox is ticked; starts at the first label.
	 */
	private int currentIndex = 0;
	
	public AudioEqualAdapter(Context context )
	{
		this.context=context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		list = new ArrayList<String>();
		list.add(context.getString(R.string.equal_0));
		list.add(context.getString(R.string.equal_1));
		list.add(context.getString(R.string.equal_2));
		list.add(context.getString(R.string.equal_3));
		list.add(context.getString(R.string.equal_4));
		list.add(context.getString(R.string.equal_5));
		list.add(context.getString(R.string.equal_6));
		list.add(context.getString(R.string.equal_7));
		list.add(context.getString(R.string.equal_8));
		list.add(context.getString(R.string.equal_9));
		list.add(context.getString(R.string.equal_default));

	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View v, ViewGroup group) {

		View view;
			// A fresh view is inflated on every call, so rows other than currentIndex show the
			// layout's initial checkbox state.
			view = mInflater.inflate(R.layout.audio_quality_strategy_item, null);
			((UTextView) view.findViewById(R.id.item_text)).setText(list.get(pos)); 
			if(currentIndex == pos)
				((CheckBox)view.findViewById(R.id.item_checkbox)).setChecked(true);
		return view;
			
	}

	/**
	 * Any index is accepted; a value outside 0..10 ticks no row.
	 */
	public void SetIndexCurr(int index)
	{
		currentIndex = index;
		notifyDataSetChanged();
	}
	
}
