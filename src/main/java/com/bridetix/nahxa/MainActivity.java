/*
 * Builds the main screen, points every tile at onClick, and stacks list panels in
 * content_container; panels records them so back removes the newest first. Online lists are filled
 * by AsyncUtil and handle taps through OnlineClick. My-music lists read PlayList for one type and
 * are remembered as openerList and openerType, so the service's messages through sPlyHandler can
 * refresh them. The service reaches this screen through global.mMain, and the screen reaches the
 * service through global.mService, which can still be null just after start; that is why most uses
 * check it first.
 */
package com.bridetix.nahxa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetix.helper.SearchHistoryHelper;
import com.bridetix.nahxa.Activitys.AppRing;
import com.bridetix.nahxa.Activitys.AppSetting;
import com.bridetix.nahxa.Activitys.ListEditor;
import com.bridetix.nahxa.Activitys.Search;
import com.bridetix.nahxa.service.NahxaService;
import com.bridetix.nahxa.service.PlayList;
import com.bridetix.nahxa.service.SeekInfo;
import com.bridetix.ui.adapter.AlbumAdapter;
import com.bridetix.ui.adapter.AlbumSongAdapter;
import com.bridetix.ui.adapter.LocalListAdapter;
import com.bridetix.ui.adapter.MainAdapter;
import com.bridetix.ui.adapter.SearchResultAdapter;
import com.bridetix.ui.adapter.SingerAdapter;
import com.bridetix.ui.adapter.SingerAlbumAdapter;
import com.bridetix.ui.spec.FlowIndicator;
import com.bridetix.ui.spec.ViewFlow;
import com.bridetix.unit.AsyncUtil;
import com.bridetix.unit.ImageControl;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.ServiceConst;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.consts.messages;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Main screen: three pages (online music, my music, search) under a tab bar, the mini player bar,
 * and lists that open in panels over the pages; back closes the top panel.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Panels in the order they were opened: the last one is on top and is the one back removes.
	 * init clears it because setContentView drops the old views.
	 */
	private ArrayList<View> panels = new ArrayList<View>();
	/** The open my-music list and its category, -1 when none is open. */
	private ListView openerList = null;
	/**
	 * Compared with the service's current type to decide whether playing-position messages apply
	 * to the open list.
	 */
	private int openerType = -1;

	/**
	 * Takes the service's messages (messages.WM_*) for the mini bar and the open my-music list.
	 */
	public Handler sPlyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case messages.WM_SETINFO:
				showSong((plyList) msg.obj);
				break;
			case messages.WM_SETSEEK:
				SeekInfo si = (SeekInfo) msg.obj;
				ProgressBar bar = (ProgressBar) findViewById(R.id.mb_progress_bar);
				// A zero duration would divide by zero, so the bar waits until the length is
				// known; for example, 30000 of 200000 ms gives 15.
				if (si.allDuration > 0)
					bar.setProgress(si.progress * 100 / si.allDuration);
				// The buffer value is already a percent and goes straight to the bar.
				bar.setSecondaryProgress(si.buffPercent);
				break;
			case messages.WM_PP:
				// A value of 1 means playing and shows the pause image; any other value shows the
				// play image.
				setPlayIcon((Integer) msg.obj == 1);
				break;
			case messages.WM_COMPLATE:
				setPlayIcon(false);
				((ProgressBar) findViewById(R.id.mb_progress_bar)).setProgress(0);
				break;
			case messages.WM_PLAYLIST_CHANCHE:
				// Reloads PlayList into the adapter's own list and keeps the same list object;
				// nothing happens while no my-music list is open.
				if (openerList != null) {
					LocalListAdapter adap = (LocalListAdapter) openerList.getAdapter();
					adap.getList().clear();
					adap.getList().addAll(PlayList.GetPlayList(openerType + ""));
					adap.notifyDataSetChanged();
				}
				break;
			case messages.WM_PLAYPOS_CHANCHE:
				// Only a list of the category the service is playing follows the position; another
				// open category would mark the wrong row.
				if (openerList != null && global.mService != null
						&& global.mService.GetCurrentType() == openerType)
					((LocalListAdapter) openerList.getAdapter()).setSelectedIndex((Integer) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init so the service can find this screen. The handler is only passed here if
		// the service already exists.
		global.mMain = this;
		init();
		if (global.mService != null)
			global.mService.setsPlayerHandler(sPlyHandler);
		// When the service is already running, this only delivers another start command.
		startService(new Intent(this, NahxaService.class));
	}

	/**
	 * Builds the screen; run again after a letter setting changes, it sets every text anew.
	 */
	public void init() {
		// setContentView replaces every view, so panels and openerList are reset to match the new,
		// empty stack.
		setContentView(R.layout.activity_main);
		panels.clear();
		openerList = null;
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setAdapter(new MainAdapter(this));
		viewFlow.setFlowIndicator((FlowIndicator) findViewById(R.id.main_indector));
		// Every id here has to exist in activity_main, because a null from findViewById would
		// throw inside the loop.
		int[] ids = { R.id.home_item_1, R.id.home_item_2, R.id.home_item_3, R.id.new_song_frame,
				R.id.rank_song_frame, R.id.radio_frame, R.id.new_album_frame, R.id.good_album_frame,
				R.id.new_singer_frame, R.id.my_home_local, R.id.my_home_down, R.id.my_home_net,
				R.id.my_home_ring, R.id.home_setting_layout, R.id.search_bar_container, R.id.mb_container,
				R.id.mb_control, R.id.mb_control_next };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		// Restores the mini bar when the service already holds a song; the range check keeps get()
		// within the play list and skips -1.
		if (global.mService != null && global.mService.currIndex != -1
				&& global.mService.currIndex < global.mService.mPlayList.size())
			showSong(global.mService.mPlayList.get(global.mService.currIndex));
	}

	@Override
	public void onClick(View v) {
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		switch (v.getId()) {
		case R.id.home_item_1:
			viewFlow.setSelection(0);
			break;
		case R.id.home_item_2:
			viewFlow.setSelection(1);
			break;
		case R.id.home_item_3:
			viewFlow.setSelection(2);
			break;
		case R.id.new_song_frame:
			showList(getString(R.string.online_new_song), GlobalConst.GSL_NEWSONG, null, null);
			break;
		case R.id.rank_song_frame:
			showList(getString(R.string.online_click_music), GlobalConst.GSL_RANKSONG, null, null);
			break;
		case R.id.radio_frame:
			showList(getString(R.string.online_radio), GlobalConst.GSL_ULINIX, null, null);
			break;
		case R.id.new_album_frame:
			showList(getString(R.string.online_new_disc), GlobalConst.GSL_ALBOM, null, null);
			break;
		case R.id.good_album_frame:
			showList(getString(R.string.online_good_disc), GlobalConst.GSL_GOODALBOM, null, null);
			break;
		case R.id.new_singer_frame:
			showList(getString(R.string.online_songer), GlobalConst.GSL_SINGER, null, null);
			break;
		case R.id.my_home_local:
			showLocalList(R.string.mymusic_local, ServiceConst.MUSICTYPE_LOCAL);
			break;
		case R.id.my_home_down:
			showLocalList(R.string.mymusic_download, ServiceConst.MUSICTYPE_DOWN);
			break;
		case R.id.my_home_net:
			showLocalList(R.string.mymusic_history, ServiceConst.MUSICTYPE_NET);
			break;
		case R.id.my_home_ring:
			// With MOBILE_TYPE_NONE, a message box with err_no_card shows instead of the ring
			// page; any other type goes to AppRing as the "type" extra.
			int mt = MobileControl.getMobileType();
			if (mt == GlobalConst.MOBILE_TYPE_NONE)
				MobileControl.msgBox(this, R.string.err_no_card);
			else
				startActivity(new Intent(this, AppRing.class).putExtra("type", mt));
			break;
		case R.id.home_setting_layout:
			startActivity(new Intent(this, AppSetting.class));
			break;
		case R.id.search_bar_container:
			startActivity(new Intent(this, Search.class));
			break;
		case R.id.mb_container:
			startActivity(new Intent(this, Player.class));
			break;
		case R.id.mb_control:
			// Taps on the mini bar's buttons do nothing until the service exists.
			if (global.mService != null)
				global.mService.PP();
			break;
		case R.id.mb_control_next:
			if (global.mService != null)
				global.mService.PlayNext();
			break;
		}
	}

	/**
	 * Records the query in history, then opens a result panel whose empty text reads no-result.
	 * The query is passed both as the first page's url and as the key for later pages.
	 */
	public void showSearch(String query) {
		SearchHistoryHelper.addHistory(query);
		ListView list = showList(getString(R.string.search_result), GlobalConst.GSL_SEARCH, query, query);
		((TextView) ((View) list.getParent()).findViewById(R.id.search_norsword_empty))
				.setText(R.string.search_noresult);
	}

	/**
	 * Album songs have no key, so a more row sends only its value when it asks for the next page.
	 */
	public void showAlbumSong(String id) {
		showList(getString(R.string.album_song), GlobalConst.GSL_ALBUM_SONG, id, null);
	}

	public ListView getOpenerList() {
		return openerList;
	}

	/**
	 * Opens an online list in a new panel: code is its GSL code, url its AsyncUtil url, and key
	 * what its next pages need besides the page (the search words or the singer index).
	 */
	private ListView showList(String title, int code, String url, String key) {
		ListView list = openPanel(title);
		// The empty view sits next to the list in the panel, so it is found through the list's
		// parent.
		View empty = ((View) list.getParent()).findViewById(R.id.search_norsword_empty);
		new AsyncUtil(this, code, list, empty, url).execute();
		// Next pages use the code that follows the list's own, so every GSL list code must have
		// its more code directly after it.
		OnlineClick click = new OnlineClick(code + 1, key);
		list.setOnItemClickListener(click);
		list.setOnItemLongClickListener(click);
		return list;
	}

	/**
	 * Inflates a new panel with a back arrow, adds it on top of content_container and to panels,
	 * and returns its list.
	 */
	private ListView openPanel(String title) {
		View panel = LayoutInflater.from(this).inflate(R.layout.ui_layout_search_result_view, null);
		((TextView) panel.findViewById(R.id.title_bar_title)).setText(title);
		panel.findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow acts like back, so it closes only the top panel.
				onBackPressed();
			}
		});
		((FrameLayout) findViewById(R.id.content_container)).addView(panel);
		panels.add(panel);
		return (ListView) panel.findViewById(R.id.list);
	}

	@Override
	public void onBackPressed() {
		// With no panel open, back leaves the screen as usual.
		if (panels.isEmpty()) {
			super.onBackPressed();
			return;
		}
		// Only the newest panel is removed; any panels under it stay.
		View panel = panels.remove(panels.size() - 1);
		((ViewGroup) panel.getParent()).removeView(panel);
		// Forgetting a closed my-music list stops service messages from updating a list that is no
		// longer shown.
		if (panel.findViewById(R.id.list) == openerList)
			openerList = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ListEditor may have removed rows from the open list
		if (openerList != null)
			((LocalListAdapter) openerList.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Opens a my-music list of one type. For the local type it first adds new media files. The
	 * title bar gets an edit pen that opens ListEditor with the type, and the list becomes
	 * openerList.
	 */
	private void showLocalList(int title, final int type) {
		if (type == ServiceConst.MUSICTYPE_LOCAL)
			addLocalMusic();
		final ListView list = openPanel(getString(title));
		// The panel is taken two levels above the list, so the empty view is looked up in the
		// whole panel.
		View panel = (View) list.getParent().getParent();
		list.setEmptyView(panel.findViewById(R.id.search_norsword_empty));
		ImageView edit = (ImageView) panel.findViewById(R.id.title_bar_right);
		edit.setImageResource(R.drawable.ic_title_editorpen);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ListEditor.class).putExtra("mt", type));
			}
		});
		// The adapter starts from PlayList's rows for the type; if the service is playing that
		// type now, its current row is marked.
		final LocalListAdapter adap = new LocalListAdapter(this, PlayList.GetPlayList(type + ""));
		list.setAdapter(adap);
		if (global.mService != null && global.mService.GetCurrentType() == type)
			adap.setSelectedIndex(global.mService.currIndex);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches the service to this category first, so the tapped position points into
				// the list shown here.
				if (global.mService.GetCurrentType() != type)
					global.mService.setPlayList(type);
				global.mService.Play(position);
				adap.setSelectedIndex(position);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MobileControl.showLocalPOPUP(MainActivity.this, view, getWindow().getDecorView(), adap,
						position, type);
				return true;
			}
		});
		// Recorded last, so service messages only reach a list that is fully set up; a newer
		// my-music panel replaces an older one here.
		openerList = list;
		openerType = type;
	}

	/**
	 * Adds each audio file of the media store that the local list lacks.
	 */
	private void addLocalMusic() {
		// Holds the urls already in the local list. Paths added during the scan join it too, so a
		// path the media store lists twice is added only once.
		ArrayList<String> have = new ArrayList<String>();
		for (plyList pl : PlayList.GetPlayList(ServiceConst.MUSICTYPE_LOCAL + ""))
			have.add(pl.url);
		boolean added = false;
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, null);
		// A null cursor skips the scan, and nothing is added.
		if (c != null) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
				if (have.contains(path))
					continue;
				plyList pl = new plyList();
				pl.musictype = ServiceConst.MUSICTYPE_LOCAL;
				pl.title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
				pl.singer = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				pl.url = path;
				pl.img = "null";
				pl.lrc = "null";
				PlayList.addPlayList(pl);
				have.add(path);
				added = true;
			}
			c.close();
		}
		// The service reloads its list only if rows were added and it is playing the local type,
		// so its positions match the longer list.
		if (added && global.mService != null
				&& global.mService.GetCurrentType() == ServiceConst.MUSICTYPE_LOCAL)
			global.mService.updatePlayList();
	}

	/**
	 * Fills the mini bar with title and artist, shows the default cover until ImageControl hands a
	 * bitmap to the handler, and shows the pause image because a newly shown song counts as
	 * playing.
	 */
	private void showSong(plyList pl) {
		((TextView) findViewById(R.id.mb_text_trackname)).setText(pl.title);
		((TextView) findViewById(R.id.mb_text_artist)).setText(pl.singer);
		final ImageView image = (ImageView) findViewById(R.id.mb_image);
		image.setImageResource(R.drawable.general_playing_album_poto_normal);
		ImageControl.SetImage(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				image.setImageBitmap((Bitmap) msg.obj);
			}
		}, pl.img);
		setPlayIcon(true);
	}

	/**
	 * true shows the suspension (pause) image, false the play image.
	 */
	private void setPlayIcon(boolean playing) {
		((ImageButton) findViewById(R.id.mb_control)).setImageResource(
				playing ? R.drawable.button_playing_suspension : R.drawable.button_playing_play);
	}

	/**
	 * Taps on the rows of an online list: a song plays, an album opens its songs, a singer its
	 * albums, an index letter its singers, and a more row loads the next page with moreCode.
	 */
	private class OnlineClick implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * moreCode loads the next page; key, when set, goes along with every next-page request.
		 */
		private int moreCode;
		private String key;

		OnlineClick(int moreCode, String key) {
			this.moreCode = moreCode;
			this.key = key;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object adap = parent.getAdapter();
			Node node = (Node) parent.getItemAtPosition(position);
			String type = attr(node, "type");
			// startMore returns false while the adapter is still loading a page, so repeated taps
			// on a more row start only one load.
			if (type.equals("more")) {
				if (startMore(adap)) {
					// With a key, the row's value goes before the key; without one, the value
					// alone goes in the key's place.
					if (key != null)
						new AsyncUtil(MainActivity.this, moreCode, adap, attr(node, "value"), key).execute();
					else
						new AsyncUtil(MainActivity.this, moreCode, adap, null, attr(node, "value")).execute();
				}
			} else if (type.equals("head") && adap instanceof SingerAdapter) {
				String index = attr(node, "value");
				showList(String.format(getString(R.string.start_of), index),
						GlobalConst.GSL_SINGER_FROM_INDEX, index, index);
			} else if (type.equals("item")) {
				if (adap instanceof AlbumAdapter || adap instanceof SingerAlbumAdapter) {
					showAlbumSong(attr(node, "id"));
				} else if (adap instanceof SingerAdapter) {
					showList(attr(node, "title"), GlobalConst.GSL_SINGER_ALBUM, attr(node, "id"), null);
				} else {
					// Any other adapter is treated as a song list: the node goes to the service to
					// play, and the row is marked as selected.
					global.mService.Play(node);
					if (adap instanceof SearchResultAdapter)
						((SearchResultAdapter) adap).setSelection(position);
					else
						((AlbumSongAdapter) adap).setSelection(position);
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object adap = parent.getAdapter();
			Node node = (Node) parent.getItemAtPosition(position);
			// Only song rows of the two song lists get the quick menu; anything else returns
			// false, so the long press is not handled.
			if (!attr(node, "type").equals("item")
					|| !(adap instanceof SearchResultAdapter || adap instanceof AlbumSongAdapter))
				return false;
			MobileControl.showFastPOPUP(MainActivity.this, view, getWindow().getDecorView(), node);
			return true;
		}

		/** Marks the list as loading its next page; false while a page is already loading. */
		private boolean startMore(Object adap) {
			if (adap instanceof SearchResultAdapter) {
				if (((SearchResultAdapter) adap).isMoring())
					return false;
				((SearchResultAdapter) adap).More(true);
			} else if (adap instanceof AlbumAdapter) {
				if (((AlbumAdapter) adap).isMoring())
					return false;
				((AlbumAdapter) adap).More(true);
			} else if (adap instanceof SingerAdapter) {
				if (((SingerAdapter) adap).isMoring())
					return false;
				((SingerAdapter) adap).More(true);
			}
			// Adapters without a loading flag always let a more row load.
			return true;
		}
	}

	/**
	 * Reads one attribute of a row node. getNamedItem returns null for a missing attribute and
	 * getNodeValue would then throw, so every row must carry the attributes asked for.
	 */
	private static String attr(Node node, String name) {
		return node.getAttributes().getNamedItem(name).getNodeValue();
	}
}
