/*
 * Binds a list of XML DOM nodes to a ListView using three row layouts, chosen by each node's
 * "type" attribute: a heading, a result showing "title" and "songer", and a trailing load-more
 * row. Rows are recycled through a ViewHolder stored as the view's tag. While a further page
 * loads, the caller sets More(true), which shows a waiting text and a spinning image in the last
 * row. UpdateItems then swaps that row for the fetched nodes and clears the flag, and setSelection
 * highlights one result row.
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

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Position of the highlighted result row; -1 matches no position, so nothing is highlighted
	 * until setSelection is called.
	 */
	private int selectItem = -1;
	/**
	 * True while a further page is loading; it decides whether the load-more row shows the waiting
	 * text and animation or the plain more text.
	 */
	private boolean isUpdate = false;
	
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Node> list;
	private final int TYPE_HEAD = 0;
	private final int TYPE_ITEM = 1;
	private final int TYPE_MORE = 2;
	
	public SearchResultAdapter(Context context,ArrayList<Node> list){
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list =  list;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the three type constants; getItemViewType must return values from 0 to 2 for
		// ListView to pool recycled views by layout.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		NamedNodeMap attr = list.get(position).getAttributes();
		// "item" maps to TYPE_ITEM and "head" to TYPE_HEAD. Any other value, including "more", maps
		// to TYPE_MORE. Every node must carry a "type" attribute.
		return attr.getNamedItem("type").getNodeValue().equals("item")?TYPE_ITEM:(attr.getNamedItem("type").getNodeValue().equals("head")?TYPE_HEAD:TYPE_MORE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return list==null?0:list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		
		// Only a newly inflated view looks up its child views; a recycled view comes from the same
		// type's pool and already carries its holder as its tag.
		if (view == null) { 
			holder = new ViewHolder();
			switch(type){
			case TYPE_HEAD:
				view = mInflater.inflate(R.layout.tingplaza_searchinfo_head, null);   
				holder.text = (TextView) view.findViewById(R.id.tingplaza_head_search);
				break;
			case TYPE_ITEM:
				view = mInflater.inflate(R.layout.ui_search_result_list, null);   
				 holder.text = (TextView) view.findViewById(R.id.tp_listitem_4_title);	
				 holder.info = (TextView) view.findViewById(R.id.tp_listitem_4_tips1);
				break;
			case TYPE_MORE:
				 view = mInflater.inflate(R.layout.ui_search_result_bottom, null);
				 holder.text = (TextView) view.findViewById(R.id.tp_listitem_4_title);
				 holder.pic = (ImageView) view.findViewById(R.id.small_blue_loading);
			}
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		NamedNodeMap attr = list.get(position).getAttributes();
		
		if(type==TYPE_HEAD){	
			holder.text.setText(attr.getNamedItem("value").getNodeValue());
		}else if (type == TYPE_ITEM) { 	
			holder.text.setText(attr.getNamedItem("title").getNodeValue());
			holder.info.setText(attr.getNamedItem("songer").getNodeValue());
			// Both branches set the selected state and the indicator's visibility, because a
			// recycled view keeps whatever state its previous row left on it.
			if(position == selectItem){
				holder.text.setSelected(true);
				holder.info.setSelected(true);
				view.findViewById(R.id.tp_list_item_2_state).setVisibility(View.VISIBLE);
			}else{
				holder.text.setSelected(false);
				holder.info.setSelected(false);
				view.findViewById(R.id.tp_list_item_2_state).setVisibility(View.INVISIBLE);
			}
			
		} else{
			if(isUpdate){
				holder.text.setText(R.string.str_wait);
				// The cast below requires the loading image's drawable to be an AnimationDrawable.
				holder.pic.setVisibility(View.VISIBLE);
				((AnimationDrawable) holder.pic.getDrawable()).start();
			}else{
				holder.text.setText(R.string.str_more);
				holder.pic.setVisibility(View.GONE);
			}
		}		
		return view;
	}
	
	public void UpdateItems(NodeList nodelist){
		// Drops the current last entry before appending the fetched nodes in order; on an empty
		// list remove(-1) throws IndexOutOfBoundsException.
		list.remove(list.size()-1); 
		for(int i=0;i<nodelist.getLength();i++){
			list.add(nodelist.item(i));
		}
		// More(false) clears the loading state and also calls notifyDataSetChanged, so the
		// appended rows are drawn.
		More(false);
	}
	
	private class ViewHolder {
		public ImageView pic;	
		public TextView text;
		public TextView info;
	}
	
	public boolean isMoring(){
		return this.isUpdate;
	}
	
	public void More(boolean value){
		this.isUpdate = value;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Redraws every row, so the old selection's indicator is hidden and the new one is shown.
	 */
	public void setSelection(int pos){
		this.selectItem = pos;
		this.notifyDataSetChanged();
	}
	
}
