/*
 * Feeds a list from XML nodes whose "type" attribute picks one of two row layouts: an album row
 * with title, "songer" and a cover image, or a load-more row. Cover bitmaps load asynchronously
 * through ImageControl.SetImage and are cached in views, which is kept index-aligned with list.
 * The caller sets the load-more row to a spinner with More(true), then passes the next page to
 * UpdateItems, which drops the last row, appends the new nodes and calls More(false).
 */
package com.bridetix.ui.adapter;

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

public class AlbumAdapter extends BaseAdapter {

	/**
	 * View type ids used by the list to recycle rows; they must stay in 0..1 because
	 * getViewTypeCount returns 2.
	 */
	private final int TYPE_ITEM = 0;// item
	private final int TYPE_MORE = 1;// more

	private ArrayList<Node> list;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * True while a next page is being fetched, which switches the load-more row to its spinner;
	 * changed only through More.
	 */
	private boolean isUpdate = false;

	private class ViewHolder {
		public TextView text;
		public TextView info;
		public ImageView pic;
	}

	/**
	 * Bitmap cache indexed like list, where null means not loaded yet; the constructor pads it
	 * with one null per node and UpdateItems keeps both lists the same length, so
	 * views.get(position) stays in range.
	 */
	private ArrayList<Bitmap> views = null;

	public AlbumAdapter(Context _context, ArrayList<Node> _list) {
		context = _context;
		mInflater = LayoutInflater.from(context);
		list = _list;
		views = new ArrayList<Bitmap>();
		for (int i = 0; i < list.size(); i++) {
			views.add(null);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// Any type value other than "item" maps to TYPE_MORE; a node without a type attribute
		// makes getNamedItem return null and this line throw.
		return (list.get(position).getAttributes().getNamedItem("type")
				.getNodeValue().equals("item") ? TYPE_ITEM : TYPE_MORE);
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		NamedNodeMap attr = list.get(position).getAttributes();
		ViewHolder holder;
		int type = getItemViewType(position);

		// The list recycles views per getItemViewType, so a reused view always has the holder and
		// layout of the same type.
		if (view == null) {

			holder = new ViewHolder();

			switch (type) {
			case TYPE_ITEM:
				view = mInflater.inflate(R.layout.tingplaza_list_item_1, null);
				holder.text = (TextView) view
						.findViewById(R.id.tp_listitem_1_title);
				holder.info = (TextView) view
						.findViewById(R.id.tp_listitem_1_tips);
				holder.pic = (ImageView) view
						.findViewById(R.id.tp_listitem_1_icon);
				break;
			case TYPE_MORE:
				view = mInflater.inflate(R.layout.ui_search_result_bottom, null);
				holder.text = (TextView) view.findViewById(R.id.tp_listitem_4_title);
				holder.pic = (ImageView) view.findViewById(R.id.small_blue_loading);
				break;
			default:
				break;
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (type == TYPE_ITEM) {
			holder.text.setText(attr.getNamedItem("title").getNodeValue());
			holder.info.setText(attr.getNamedItem("songer").getNodeValue());
			String ImageUrl = attr.getNamedItem("url").getNodeValue();
			final ImageView imageView = holder.pic;
			final String s = "img" + position;
			// The placeholder is set first, so a recycled view does not keep showing another row's
			// bitmap while this one loads. The tag names the row the view now shows, so a bitmap
			// that arrives after the view was reused for another row is only cached.
			holder.pic.setImageResource(R.drawable.default_album_2);
			holder.pic.setTag(s);
			final int mPos = position;

			// A cached bitmap is shown at once with no request; until a handler stores one, each
			// getView for this position sends another request.
			if (views.get(position) != null) {
				holder.pic.setImageBitmap(views.get(position));
			} else {
				// the loaded bitmap is cached per position and shown once it arrives
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The no-argument Handler is bound to the thread that ran getView, the UI
						// thread, so this runs there and may touch views; mPos sends the bitmap to
						// this row's cache slot even if the view was recycled meanwhile.
						views.set(mPos, (Bitmap) msg.obj);
						if (s.equals(imageView.getTag()))
							imageView.setImageBitmap((Bitmap) msg.obj);
					}
				};
				ImageControl.SetImage(context, handler, ImageUrl);
			}
		} else if (type == TYPE_MORE) {
			// The cast requires the loading image in this layout to be an AnimationDrawable.
			if (isMoring()) {
				holder.text.setText(R.string.str_wait);
				holder.pic.setVisibility(View.VISIBLE);
				((AnimationDrawable) holder.pic.getDrawable()).start();
			} else {
				holder.pic.setVisibility(View.GONE);
				holder.text.setText(R.string.str_more);
			}
		}

		return view;
	}

	/**
	 * Expects the last entry to be the load-more row, removing it from list and views before
	 * appending each new node with a null cache slot; for 10 rows plus the more row and a page of
	 * 11 nodes, the count goes from 11 to 21.
	 */
	public void UpdateItems(NodeList nodelist) {
		list.remove(list.size() - 1);
		views.remove(views.size() - 1);
		for (int i = 0; i < nodelist.getLength(); i++) {
			list.add(nodelist.item(i));
			views.add(null);
		}
		More(false);
	}

	public boolean isMoring() {
		return isUpdate;
	}

	/**
	 * notifyDataSetChanged redraws the load-more row with either the spinner or the more text.
	 */
	public void More(boolean value) {
		isUpdate = value;
		notifyDataSetChanged();
	}

}
