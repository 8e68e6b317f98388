/*
 * Binds DOM nodes for one singer's albums to a ListView: a heading row with a title, an album
 * count and a cover, album rows with "title", "songer" and a cover, and a bottom row that repeats
 * the count. On each call the layout is chosen from the node's "type" attribute and a new view is
 * inflated, so no holder is used and no view is recycled. Covers load through
 * ImageControl.SetImage, whose Handler delivers the bitmap on the UI thread. The heading cover is
 * kept in one field and album covers in a cache keyed by URL.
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SingerAlbumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Node> list;
	/**
	 * The heading row's cover once it has loaded; it is reused on every later bind, whatever URL
	 * the head node holds.
	 */
	private Bitmap bitmap;
	/**
	 * Soft references let the runtime reclaim cached album covers when memory runs low; a cleared
	 * entry is fetched again on the next bind.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;

	public SingerAlbumAdapter(Context context, ArrayList<Node> list) { 
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = list;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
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
	public View getView(int position, View view, ViewGroup parent) {
		NamedNodeMap attr = list.get(position).getAttributes();
		
		// Only the types "head", "item" and "bottom" inflate a layout here.
		if (attr.getNamedItem("type").getNodeValue().equals("head")) {
			view= mInflater.inflate(R.layout.online_album_details_head, null);
		} else if (attr.getNamedItem("type").getNodeValue().equals("item")) {
			view = mInflater.inflate(R.layout.tingplaza_list_item_1, null);
		} else if (attr.getNamedItem("type").getNodeValue().equals("bottom")) {
			view = mInflater.inflate(R.layout.online_album_song_bottom, null);	
		}
		
		if (attr.getNamedItem("type").getNodeValue().equals("head")) {
			TextView title = (TextView) view.findViewById(R.id.tingplaza_head_album_title);
			TextView info = (TextView) view.findViewById(R.id.tingplaza_head_album_artist);
			TextView time = (TextView) view.findViewById(R.id.tingplaza_head_album_time);

			title.setText(attr.getNamedItem("title").getNodeValue());
			// Fills the album_count format string with the node's "count" attribute, so a count of
			// "12" puts 12 in its placeholder.
			info.setText(String.format(
					context.getString(R.string.album_count),
					attr.getNamedItem("count").getNodeValue()));
			time.setText(R.string.next_is_album);
			
			final ImageView imageView = (ImageView) view.findViewById(R.id.tingplaza_head_album_image);
			final String ImageUrl = attr.getNamedItem("url").getNodeValue();
			// While bitmap is null, each bind of the heading starts a new request; every reply
			// overwrites the field, and later binds show it without a request.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						bitmap = (Bitmap) msg.obj;
						imageView.setImageBitmap(bitmap);
					}
				};

				ImageControl.SetImage(context, handler, ImageUrl);
			}

		} else if (attr.getNamedItem("type").getNodeValue().equals("item")) {	
			TextView title = (TextView) view.findViewById(R.id.tp_listitem_1_title);
			TextView info = (TextView) view.findViewById(R.id.tp_listitem_1_tips);
			title.setText(list.get(position).getAttributes()
					.getNamedItem("title").getNodeValue());
			info.setText(list.get(position).getAttributes()
					.getNamedItem("songer").getNodeValue());

			final ImageView imageView = (ImageView) view.findViewById(R.id.tp_listitem_1_icon);
			final String ImageUrl = list.get(position).getAttributes().getNamedItem("url").getNodeValue();
			
			// The placeholder shows until a cached or downloaded cover replaces it.
			imageView.setImageResource(R.drawable.default_album_2);
			
			// A URL whose bitmap is still in the map is not requested again; one whose reference
			// was cleared is requested anew.
			if (imageCache.containsKey(ImageUrl) && imageCache.get(ImageUrl).get() != null) {
				// The map is read again and bmp checked again, because the garbage collector can
				// clear a soft reference at any moment after the check above.
				SoftReference<Bitmap> ref = imageCache.get(ImageUrl);
				Bitmap bmp = ref.get();
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				}
			} else {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The bitmap is cached under the URL captured at bind time and set on the
						// ImageView from that bind.
						imageCache.put(ImageUrl, new SoftReference<Bitmap>((Bitmap) msg.obj));
						imageView.setImageBitmap((Bitmap) msg.obj);
					}
				};
				
				ImageControl.SetImage(context,handler,list.get(position).getAttributes().getNamedItem("url").getNodeValue());
			}
		} else if (attr.getNamedItem("type").getNodeValue().equals("bottom")) {
			TextView bottom = (TextView) view.findViewById(R.id.textView1);
			// The count is read from the first node, so position 0 must hold a node with a "count"
			// attribute, such as the head node.
			bottom.setText(String.format(
					context.getString(R.string.album_count),
					list.get(0).getAttributes().getNamedItem("count")
							.getNodeValue()));
		}

		return view;
	}
}
