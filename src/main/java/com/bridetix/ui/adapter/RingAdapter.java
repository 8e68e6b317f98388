/*
 * Displays search results from XML nodes whose "type" attribute selects a head row showing the
 * value attribute, item rows showing a title with the fixed mobile_ring label, or a more row. Each
 * call inflates a new view. Paging works as in AlbumAdapter: More(true) shows the waiting spinner,
 * and UpdateItems replaces the last row with the next page and clears the flag. setSelection
 * highlights one item row.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetix.nahxa.R;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Node> list;

	private LayoutInflater mInflater;

	/**
	 * Position of the highlighted item row; -1 means none.
	 */
	private int selectItem = -1;
	/**
	 * True while the next page is loading; the more row shows the spinner only while it is set.
	 */
	private boolean isUpdate = false;

	public RingAdapter(Context _context, ArrayList<Node> _list) {
		context = _context;
		mInflater = LayoutInflater.from(context);
		list = _list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// Any type other than "more" or "head" gets the result-row layout, but only "item" rows
		// are filled below.
		if (list.get(position).getAttributes().getNamedItem("type")
				.getNodeValue().equals("more")) {
			view = mInflater.inflate(R.layout.ui_search_result_bottom, null);
		} else if (list.get(position).getAttributes().getNamedItem("type")
				.getNodeValue().equals("head")) {
			view = mInflater.inflate(R.layout.tingplaza_searchinfo_head, null);
		} else
			view = mInflater.inflate(R.layout.ui_search_result_list, null);

		if (list.get(position).getAttributes().getNamedItem("type")
				.getNodeValue().equals("item")) {
			TextView title = (TextView) view
					.findViewById(R.id.tp_listitem_4_title);
			TextView aptor = (TextView) view
					.findViewById(R.id.tp_listitem_4_tips1);

			title.setText(list.get(position).getAttributes()
					.getNamedItem("title").getNodeValue());
			aptor.setText(R.string.mobile_ring);

			view.findViewById(R.id.local_list_item_5_arrow).setVisibility(View.GONE);

			if (position == selectItem) {
				title.setSelected(true);
				aptor.setSelected(true);
				view.findViewById(R.id.tp_list_item_2_state).setVisibility(
						View.VISIBLE);
			} else {
				view.setSelected(false);
				view.findViewById(R.id.tp_list_item_2_state).setVisibility(
						View.INVISIBLE);
			}
		} else if (list.get(position).getAttributes().getNamedItem("type")
				.getNodeValue().equals("head")) {
			TextView title = (TextView) view
					.findViewById(R.id.tingplaza_head_search);
			title.setText(list.get(position).getAttributes()
					.getNamedItem("value").getNodeValue());
		} else if (isUpdate) {
			((TextView) view.findViewById(R.id.tp_listitem_4_title))
					.setText(R.string.str_wait);
			View loading = view.findViewById(R.id.small_blue_loading);
			loading.setVisibility(View.VISIBLE);
			AnimationDrawable anim = (AnimationDrawable) ((ImageView) loading)
					.getDrawable();
			anim.start();
		}

		return view;
	}

	/**
	 * Assumes the last entry is the more row and removes it before appending; for 20 rows plus the
	 * more row and 20 new nodes, the count goes from 21 to 40.
	 */
	public void UpdateItems(NodeList nodelist) {

		list.remove(list.size() - 1);

		for (int i = 0; i < nodelist.getLength(); i++) {
			list.add(nodelist.item(i));
		}

		More(false);
	}

	public boolean isMoring() {

		return isUpdate;
	}

	/**
	 * notifyDataSetChanged redraws the more row in its waiting or idle form.
	 */
	public void More(boolean value) {
		isUpdate = value;
		notifyDataSetChanged();

	}

	public void setSelection(int pos) {

		selectItem = pos;
		notifyDataSetChanged();

	}
}
