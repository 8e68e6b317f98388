/*
 * Renders an album detail list from XML nodes whose "type" attribute selects a head row (title,
 * "songer", time, count and cover), song rows, or a bottom row repeating the song count. Every
 * call inflates a fresh view and leaves the recycled one unused. The cover is fetched through
 * ImageControl.SetImage and kept in the bitmap field for later head rows. setSelection marks one
 * song row and refreshes the list.
 */
package com.bridetix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class AlbumSongAdapter extends BaseAdapter {
	private ArrayList<Node> list;
	/**
	 * Position of the highlighted song row; -1 means none.
	 */
	private int selectItem = -1;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Cover bitmap shared by every head row; null until a load's handler stores it.
	 */
	private Bitmap bitmap;

	public AlbumSongAdapter(Context _context, ArrayList<Node> _list) {
		context = _context;
		mInflater = LayoutInflater.from(context);
		list = _list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Node getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelection(int pos) {
		selectItem = pos;
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		NamedNodeMap attr = list.get(position).getAttributes();
		if (attr.getNamedItem("type").getNodeValue().equals("head")) {
			view = mInflater.inflate(R.layout.online_album_details_head, null);
		} else if (attr.getNamedItem("type").getNodeValue().equals("item")) {
			view = mInflater.inflate(R.layout.tingplaza_list_item_2, null);
		} else if (attr.getNamedItem("type").getNodeValue().equals("bottom")) {
			view = mInflater.inflate(R.layout.online_album_song_bottom, null);
		}

		if (attr.getNamedItem("type").getNodeValue().equals("head")) {
			TextView title = (TextView) view
					.findViewById(R.id.tingplaza_head_album_title);
			TextView info = (TextView) view
					.findViewById(R.id.tingplaza_head_album_artist);
			TextView time = (TextView) view
					.findViewById(R.id.tingplaza_head_album_time);
			TextView count = (TextView) view
					.findViewById(R.id.tingplaza_head_album_count);
			title.setText(attr.getNamedItem("title").getNodeValue());
			info.setText(attr.getNamedItem("songer").getNodeValue());
			// album_time and song_count are format strings taking one argument, filled with the
			// node's time and count attributes.
			time.setText(String.format(context.getString(R.string.album_time),
					attr.getNamedItem("time").getNodeValue()));
			count.setText(String.format(context.getString(R.string.song_count),
					attr.getNamedItem("count").getNodeValue()));

			final ImageView imageView = (ImageView) view
					.findViewById(R.id.tingplaza_head_album_image);
			String ImageUrl = attr.getNamedItem("url").getNodeValue();

			// Until the first bitmap arrives, each redraw of the head row starts another request.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Runs on the UI thread that built the Handler inside getView, so it may
						// set the image directly.
						bitmap = ((Bitmap) msg.obj);
						imageView.setImageBitmap(bitmap);
					}
				};
				ImageControl.SetImage(context, handler, ImageUrl);
			}

		} else if (attr.getNamedItem("type").getNodeValue().equals("item")) {
			TextView sans = (TextView) view.findViewById(R.id.tp_list_item_2_pos);
			TextView title = (TextView) view
					.findViewById(R.id.tp_list_item_2_title);
			TextView info = (TextView) view
					.findViewById(R.id.tp_list_item_2_tips);
			title.setText(attr.getNamedItem("title").getNodeValue());
			info.setText(attr.getNamedItem("songer").getNodeValue());
			sans.setText(attr.getNamedItem("value").getNodeValue());
			// The state marker is shown only on the selected row; because every view is newly
			// inflated, other rows keep the layout's defaults.
			if (selectItem == position) {
				view.findViewById(R.id.tp_list_item_2_state).setVisibility(
						View.VISIBLE);
				title.setSelected(true);
				info.setSelected(true);
			} else {
				view.setSelected(false);
			}
		} else if (attr.getNamedItem("type").getNodeValue().equals("bottom")) {
			TextView bottom = (TextView) view.findViewById(R.id.textView1);
			// The count is read from list.get(0), so the first node must carry a count attribute.
			bottom.setText(String.format(context.getString(R.string.song_count),
					list.get(0).getAttributes().getNamedItem("count")
							.getNodeValue()));
		}
		return view;
	}

}
