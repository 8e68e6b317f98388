/*
 * Binds DOM nodes to a ListView as album rows with a remotely loaded cover, a trailing load-more
 * row and heading rows, chosen by each node's "type" attribute. Loaded bitmaps are held in views,
 * a list kept index-aligned with list, so a cover is not fetched again when its row scrolls back
 * into view. Covers are requested through ImageControl.SetImage with a Handler that receives the
 * bitmap on the UI thread. More(true) shows the loading row, and UpdateItems replaces that row
 * with the next page and resets the flag.
 */
package com.bridetix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetix.nahxa.R;
import com.bridetix.unit.ImageControl;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SingerAdapter extends BaseAdapter {
	private boolean isUpdate = false; 
	
	private LayoutInflater mInflater; 
	private Context context;
	private ArrayList<Node> list;
	/**
	 * Cached cover for each position, null until its load completes; it must stay the same length
	 * as list, and the constructor and UpdateItems keep it so.
	 */
	private ArrayList<Bitmap> views = null;
	/**
	 * These numbers differ from SearchResultAdapter's, but they still span 0 to 2 as
	 * getViewTypeCount requires.
	 */
	private final int TYPE_ITEM = 0;
	private final int TYPE_MORE = 1;
	private final int TYPE_HEAD = 2;
	public SingerAdapter(Context context,ArrayList<Node> list){
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = list;
		
		views =  new ArrayList<Bitmap>();
		// Seeded with one null per initial node, so views.get(position) is valid for every row.
		for(int i=0;i<list.size();i++){
			views.add(null);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		NamedNodeMap attr = list.get(position).getAttributes();		
		// "item" maps to TYPE_ITEM and "more" to TYPE_MORE; any other value, including "head",
		// maps to TYPE_HEAD. A node with no "type" attribute makes getNamedItem return null, so
		// getNodeValue throws NullPointerException.
		return attr.getNamedItem("type").getNodeValue().equals("item")?TYPE_ITEM:(attr.getNamedItem("type").getNodeValue().equals("more")?TYPE_MORE:TYPE_HEAD);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NamedNodeMap attr = list.get(position).getAttributes();
		
		ViewHolder holder;
		int type = getItemViewType(position);
		
		if (view == null) { 
			holder = new ViewHolder();
			switch(type){
			case TYPE_ITEM:
				view = mInflater.inflate(R.layout.tingplaza_list_item_3, null);   
				holder.text = (TextView) view.findViewById(R.id.tp_listitem_1_title);	
				holder.pic = (ImageView) view.findViewById(R.id.tp_listitem_1_icon);
				break;
			case TYPE_MORE:
				 view = mInflater.inflate(R.layout.ui_search_result_bottom, null);
				 holder.text = (TextView) view.findViewById(R.id.tp_listitem_4_title);
				 holder.pic = (ImageView) view.findViewById(R.id.small_blue_loading);
				break;
			case TYPE_HEAD:
				view = mInflater.inflate(R.layout.tingplaza_list_item_3_head, null);   
				holder.text = (TextView) view.findViewById(R.id.myting_head_album_title);
			}
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
	
		if (type == TYPE_ITEM) { 
			holder.text.setText(attr.getNamedItem("title").getNodeValue());
			
			final String ImageUrl = attr.getNamedItem("url").getNodeValue();
			
			final ImageView imageView = holder.pic;
			// The tag is "img7" for position 7; the handler compares it with the view's current
			// tag to tell whether the view was rebound to another row.
			final String s = "img" + position;
			final int mPos = position;
			
			// The default image and the new tag are set first, so a recycled view stops showing
			// the previous row's cover and an earlier pending load no longer matches its tag.
			holder.pic.setImageResource(R.drawable.default_album_2);
			holder.pic.setTag(s);
		
			// A cached bitmap is shown at once; otherwise a request is made on each bind until a
			// result has been stored for this position.
			if (views.get(position) != null) { 
				holder.pic.setImageBitmap(views.get(position));
			} else { 
				// The no-argument Handler runs handleMessage on the thread that created it, which
				// is the UI thread calling getView. msg.obj must be a Bitmap. It is stored under
				// the position captured at bind time, and set on the ImageView captured then only
				// while its tag shows that the view still shows this position.
				Handler handler = new Handler() { 
					@Override
					public void handleMessage(Message msg) {
						views.set(mPos, (Bitmap) msg.obj);						
						if (s.equals(imageView.getTag()))
							imageView.setImageBitmap((Bitmap) msg.obj);
					}
				};
				
				ImageControl.SetImage(context, handler, ImageUrl);
			}
		} else if (type == TYPE_MORE) {
			if(isMoring()){
				holder.text.setText(R.string.str_wait);
				holder.pic.setVisibility(View.VISIBLE);
				((AnimationDrawable) holder.pic.getDrawable()).start();
			}else{
				holder.pic.setVisibility(View.GONE);
				holder.text.setText(R.string.str_more);
			}
		} else if (type == TYPE_HEAD) {
			// The heading text is the start_of format string with the node's "value" attribute
			// filled in.
			String val=String.format( context.getString(R.string.start_of), attr.getNamedItem("value").getNodeValue());
			holder.text.setText(val);
		} 
		
		return view;
	}
	
	public void UpdateItems(NodeList nodelist){
		// The last node and its cache slot are removed together so the two lists stay aligned, and
		// the loop then adds one null slot for each appended node.
		list.remove(list.size()-1);
		views.remove(views.size()-1);
		
		for(int i=0;i<nodelist.getLength();i++){
			views.add(null);
			list.add(nodelist.item(i));
		}
		
		// Clears the loading flag and notifies the list, which redraws the rows.
		More(false);
	}
	
	private class ViewHolder {
		public ImageView pic;	
		public TextView text;
	}
	
	public boolean isMoring(){
		return this.isUpdate;
	}
	
	public void More(boolean value){
		this.isUpdate = value;
		this.notifyDataSetChanged();
	}
	
}
