/*
 * Lists two share targets, taken from string resources, as rows with a checkbox, and checks only
 * the row at currentIndex; SetIndexCurr moves the check and redraws the list.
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

public class ShareAdapter extends BaseAdapter {
	private int currentIndex;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> list;
	
	public ShareAdapter(Context context){
		// The first target starts out checked.
		this.currentIndex =  0;
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<String>();
		 list.add( context.getString(R.string.share_friend));
		list.add(context.getString(R.string.share_friend_circle));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed view is not reused, so each
		// checkbox starts in its layout default and only the current row needs to be set.
		view =  mInflater.inflate(R.layout.audio_quality_strategy_item, null);  
		
		UTextView text = (UTextView) view.findViewById(R.id.item_text);
		text.setText(list.get(pos));
		
		// With two rows, currentIndex 1 checks the second row and leaves the first in its layout
		// default.
		if(currentIndex == pos){
			CheckBox check = (CheckBox) view.findViewById(R.id.item_checkbox);	
			check.setChecked(true);
		}
		return view;
	}

	public int GetCurrentIndex()
	{
		return currentIndex;
	}
	
	public void SetIndexCurr(int i)
	{
		this.currentIndex = i;
		notifyDataSetChanged();
	}
}
