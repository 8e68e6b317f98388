/*
 * Robolectric tests cover the "my music" lists (played online songs, downloads and local files),
 * the list editor, the row popup actions and the download rules. A fake media store provider is
 * registered under the "media" authority. It serves rows for audio files the test writes to
 * external storage and records the values of any insert, so ringtone setting can be checked; flags
 * on it make the insert throw or return no row. Static helpers read titles, the playing mark and
 * the editor's checked rows straight from the adapters. The player state is read through
 * global.mService. set() writes download settings before startApp so the app starts with them.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.bridetix.helper.CacheHelper;
import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.Activitys.ListEditor;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.commonType.setList;
import com.bridetix.unit.consts.global;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MyMusicTest extends AppTestBase {

	/** The phone's media store: its audio files, and the rows the app inserts into it. */
	private static class MediaStoreProvider extends ContentProvider {
		/**
		 * The files that query() returns, in the order they were added.
		 */
		final List<File> files = new ArrayList<>();
		/**
		 * Values of the last successful insert; null until one happens.
		 */
		ContentValues inserted;
		/**
		 * The URI the last successful insert returned.
		 */
		Uri given;
		/**
		 * When true, insert throws SecurityException, as a refused write to the store would.
		 */
		boolean readOnly;
		boolean registered; // the file is in the store already: insert gives no row

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored, so every query returns all files in the
			// order added. The lists show them newest first, which is reversed.
			MatrixCursor c = new MatrixCursor(new String[] { "_data", "title", "artist" });
			for (File f : files)
				c.addRow(new Object[] { f.getPath(), f.getName().replace(".mp3", ""), "ئابدۇۋەلى قادىر" });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// readOnly is checked before registered, so it wins when both are set.
			if (readOnly)
				throw new SecurityException("media store is read-only");
			if (registered)
				return null;
			inserted = values;
			// The returned URI is the given one with id 41 appended. It is kept so a test can
			// compare it with the ringtone setting.
			return given = ContentUris.withAppendedId(uri, 41);
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports audio/mpeg.
			return "audio/mpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// delete and update change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts 1.5 MB audio files with these titles on the SD card and in the media store. */
	private static MediaStoreProvider mediaStore(String... titles) throws Exception {
		MediaStoreProvider media = new MediaStoreProvider();
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		for (String t : titles) {
			File f = new File(dir, t + ".mp3");
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
				// 1536 * 1024 is 1,572,864 bytes, exactly 1.5 MB, which the info box shows as
				// "1.50MB". Only the length is set; no content is written.
				raf.setLength(1536 * 1024);
			}
			media.files.add(f);
		}
		// MediaStore URIs use the "media" authority, so the app's queries and inserts reach this
		// provider.
		ShadowContentResolver.registerProviderInternal("media", media);
		return media;
	}

	/**
	 * Every item is cast to plyList, so this works only for lists of songs. The result uses
	 * List.toString's "[a, b]" form, which the assertions compare against.
	 */
	private static String titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(((plyList) list.getAdapter().getItem(i)).title);
		return t.toString();
	}

	/** The row showing the playing mark, -1 for none. */
	private static int marked(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.tp_list_item_2_state)
					.getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}

	/**
	 * The indexes of editor rows whose check box is ticked, e.g. "[0, 1]".
	 */
	private static String checked(ListEditor editor) {
		ListView list = (ListView) editor.findViewById(R.id.local_edit_list);
		List<Integer> on = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((CheckedTextView) list.getAdapter().getView(i, null, list).findViewById(R.id.edit_item_choice))
					.isChecked())
				on.add(i);
		return on.toString();
	}

	/** The url of the service's current song, null for none. */
	private static String current() {
		int i = global.mService.currIndex;
		// The bounds check turns a currIndex of -1 or one past the end into null instead of an
		// exception.
		return i >= 0 && i < global.mService.mPlayList.size() ? global.mService.mPlayList.get(i).url : null;
	}

	private static boolean playing(String url) {
		// url must not be null; a match also requires the service to be playing.
		return global.mService.GetIsPlay() && url.equals(current());
	}

	private ListEditor edit(ListView list) {
		// The edit button title_bar_right is found two levels above the list, in the container
		// that holds the list and its title bar.
		click((View) list.getParent().getParent(), R.id.title_bar_right);
		return next(main, ListEditor.class);
	}

	private static void set(boolean wifiOnly, boolean autoPlay) {
		// The whole setList is read, changed and written back, so the other settings keep their
		// values.
		setList set = SettingHelper.getSetList();
		set.set_down_only_wifi = wifiOnly;
		set.set_downcomplate_auto_play = autoPlay;
		SettingHelper.UpdateSetList(set);
	}

	@Test
	public void myMusicListsShowTheirSongsAndATapPlaysFromThatList() throws Exception {
		MediaStoreProvider media = mediaStore("مۇقام", "دۇتار");
		startApp();
		// Playing one online song first gives the played-songs list (my_home_net) its single
		// entry.
		click(main, R.id.new_song_frame);
		tapRow(rows(11), 0);
		waitFor(() -> global.mService.GetIsPlay());
		main.onBackPressed();
		click(main, R.id.my_home_net);
		ListView net = rows(1);
		assertEquals("[سېغىندىم يار]", titles(net));
		assertEquals(0, marked(net));
		main.onBackPressed();
		click(main, R.id.my_home_down);
		rows(0);
		assertEquals(View.VISIBLE,
				((View) topList().getParent()).findViewById(R.id.search_norsword_empty).getVisibility());
		main.onBackPressed();
		click(main, R.id.my_home_local);
		ListView local = rows(2);
		assertEquals("[دۇتار, مۇقام]", titles(local)); // newest first
		assertEquals(-1, marked(local));
		// Row 1 is the older file, media.files.get(0), because the list is newest first.
		tapRow(local, 1);
		waitFor(() -> playing(media.files.get(0).getPath()));
		// After a play from the local list the service reports type 2; the download test expects 1
		// after a downloaded file plays.
		assertEquals(2, global.mService.GetCurrentType());
		assertEquals(1, marked(local));
		main.onBackPressed();
		click(main, R.id.my_home_local); // files already listed are not added again
		rows(2);
	}

	@Test
	public void localPopupShowsTheFileSetsItAsRingtoneAndRemovesTheRow() throws Exception {
		MediaStoreProvider media = mediaStore("مۇقام", "دۇتار");
		File muqam = media.files.get(0);
		startApp();
		click(main, R.id.my_home_local);
		ListView local = rows(2);
		tapRow(local, 1);
		waitFor(() -> playing(muqam.getPath()));

		click(longPress(local, 1), R.id.go_ring); // info
		// The expected date is built from the file's own lastModified, with two spaces between
		// date and time.
		String date = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date(muqam.lastModified()));
		// The size part is 1,572,864 / 1,048,576 = 1.5, shown with two decimals.
		assertEquals(shown(R.string.info_format, "مۇقام.mp3", "1.50MB", date), message());
		click(dialogView(), R.id.only_sure);

		click(longPress(local, 1), R.id.go_download); // set as ringtone
		assertEquals(shown(R.string.bell_warning), message());
		click(dialogView(), R.id.sure);
		assertEquals(shown(R.string.bell_suc), toast());
		// The inserted row carries the file path under _data and is_ringtone set to true.
		assertEquals(muqam.getPath(), media.inserted.getAsString("_data"));
		assertTrue(media.inserted.getAsBoolean("is_ringtone"));
		// The system ringtone setting must hold the URI the provider returned.
		assertEquals(media.given.toString(),
				Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));

		click(longPress(local, 1), R.id.go_share); // delete from the list
		assertEquals("[دۇتار]", titles(rows(1)));
		// The removed row was the playing file, so playing moves on to the remaining file,
		// files.get(1).
		waitFor(() -> playing(media.files.get(1).getPath())); // the service's list lost it too
	}

	@Test
	public void editorTogglesSelectsAllInvertsAndDeletesTheSelectedRows() throws Exception {
		MediaStoreProvider media = mediaStore("مۇقام", "دۇتار", "راۋاپ");
		String muqam = media.files.get(0).getPath();
		startApp();
		click(main, R.id.my_home_local);
		ListView local = rows(3);
		// Three files listed newest first put مۇقام, added first, at row 2.
		assertEquals("[راۋاپ, دۇتار, مۇقام]", titles(local));
		tapRow(local, 2);
		waitFor(() -> playing(muqam));

		ListEditor editor = edit(local);
		// The local list opens the editor with the extra mt set to 2.
		assertEquals(2, editor.getIntent().getIntExtra("mt", -1));
		ListView rows = (ListView) editor.findViewById(R.id.local_edit_list);
		// A tap on an editor row toggles its check.
		tapRow(rows, 2);
		assertEquals("[2]", checked(editor));
		click(editor, R.id.layout_local_edit_header_id); // select all
		assertEquals("[0, 1, 2]", checked(editor));
		assertTrue(((CheckedTextView) editor.findViewById(R.id.checkbox_select_all)).isChecked());
		click(editor, R.id.layout_local_edit_header_id); // and none
		assertEquals("[]", checked(editor));
		tapRow(rows, 2);
		// Inverting a selection of row 2 alone gives rows 0 and 1.
		click(editor, R.id.local_edit_add_to_playlist); // reselect inverts
		assertEquals("[0, 1]", checked(editor));
		// Rows 0 and 1 are deleted, leaving مۇقام, the playing song, alone at row 0.
		click(editor, R.id.local_edit_delete);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("[مۇقام]", titles(local));
		assertEquals(muqam, current()); // the playing song goes on, still marked
		assertTrue(global.mService.GetIsPlay());
		assertEquals(0, marked(local));
	}

	@Test
	public void deletingThePlayingRowOfThePlayedListPlaysTheSongThatTookItsPlaceOnce() {
		startApp();
		click(main, R.id.new_song_frame);
		ListView songs = rows(11);
		// Each tap plays that song, so the played-songs list ends with four entries.
		for (int i = 0; i < 4; i++)
			tapRow(songs, i);
		main.onBackPressed();
		click(main, R.id.my_home_net);
		ListView net = rows(4);
		plyList next = (plyList) net.getAdapter().getItem(1);
		assertEquals(0, global.mService.currIndex);
		List<String> told = new ArrayList<>(); // the songs the service announces, as to the Player
		// This handler takes the Player's place. Messages with what 1 carry the plyList of the
		// song the service announces.
		global.mService.setPlayerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					told.add(((plyList) msg.obj).title);
			}
		});
		// Idling before clearing drops announcements left over from the earlier plays.
		idle();
		told.clear();
		ListEditor editor = edit(net);
		ListView rows = (ListView) editor.findViewById(R.id.local_edit_list);
		// Row 0 is the playing song and row 3 another. Both are deleted, leaving two rows.
		tapRow(rows, 0);
		tapRow(rows, 3);
		click(editor, R.id.local_edit_delete);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// The song from row 1 moves to row 0 and plays.
		waitFor(() -> playing(next.url));
		assertEquals(0, global.mService.currIndex);
		// One entry means the service announced the new song exactly once.
		assertEquals("[" + next.title + "]", told.toString());
		assertEquals(0, marked(net));
	}

	@Test
	public void downloadFromThePlayerStoresTheSongAndPlaysIt() {
		set(false, true); // play after download
		startApp();
		click(main, R.id.new_song_frame);
		tapRow(rows(11), 0);
		waitFor(() -> global.mService.GetIsPlay());
		String url = current();
		// Tapping the mini bar opens the Player.
		click(main, R.id.mb_container);
		Player player = next(main, Player.class);
		idle();
		click(player, R.id.player_music_download);
		waitFor(() -> shown(R.string.str_download_complate).equals(toast()));
		// toast() now gives the completion toast, so showedToast searches every toast shown for
		// the start one.
		assertTrue(ShadowToast.showedToast(shown(R.string.str_download_start)));
		// The download is stored under the app name's Download folder, named by the MD5 of the
		// song url plus ".mp3".
		File file = new File(Environment.getExternalStorageDirectory(),
				main.getString(R.string.app_name) + "/Download/" + CacheHelper.getMD5Str(url) + ".mp3");
		// The stored file must be exactly 49,152 bytes.
		assertEquals(48 * 1024, file.length());
		waitFor(() -> playing(file.getPath()));
		// With auto play on, the downloaded file plays, and the service reports type 1.
		assertEquals(1, global.mService.GetCurrentType());
		player.onBackPressed();
		click(main, R.id.my_home_down);
		assertEquals("[سېغىندىم يار]", titles(rows(1)));
	}

	@Test
	public void refusedRingtoneEmptySelectionAndEmptyListAreShown() throws Exception {
		MediaStoreProvider media = mediaStore("مۇقام");
		// With the store read-only, insert throws, and the app shows bell_err.
		media.readOnly = true;
		startApp();
		click(main, R.id.my_home_local);
		ListView local = rows(1);
		click(longPress(local, 0), R.id.go_download);
		click(dialogView(), R.id.sure);
		assertEquals(shown(R.string.bell_err), toast());
		media.readOnly = false;
		// With the file already registered, insert returns no row, which gives the same bell_err.
		media.registered = true;
		click(longPress(local, 0), R.id.go_download);
		click(dialogView(), R.id.sure);
		assertEquals(shown(R.string.bell_err), toast());
		// Neither failure writes the ringtone setting.
		assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));

		ListEditor editor = edit(local);
		// Delete with nothing checked shows err_not_select and removes no row.
		click(editor, R.id.local_edit_delete);
		assertEquals(shown(R.string.err_not_select), message());
		assertEquals(1, local.getAdapter().getCount());
		editor.finish();

		main.onBackPressed();
		click(main, R.id.my_home_down);
		// An editor opened on the empty downloads list shows the empty wrapper instead of the list
		// container.
		ListEditor empty = edit(rows(0));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.local_edit_empty_wrapper).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.edit_container).getVisibility());

		global.mMain = null; // the system brings the editor back without the main screen
		// The editor is built with no intent extras, and it must still come up in the empty state.
		ListEditor restored = Robolectric.buildActivity(ListEditor.class).setup().get();
		assertEquals(View.VISIBLE, restored.findViewById(R.id.local_edit_empty_wrapper).getVisibility());
		assertEquals(View.GONE, restored.findViewById(R.id.edit_container).getVisibility());
	}

	@Test
	public void wifiOnlyRefusesADownloadOnTheMobileNetworkAndASongIsNotDownloadedTwice() {
		set(true, false);
		startApp();
		click(main, R.id.new_song_frame);
		ListView list = rows(11);
		click(longPress(list, 0), R.id.go_download); // the phone is on the mobile network
		assertEquals(shown(R.string.down_wifi_err), message());
		click(dialogView(), R.id.only_sure);
		// The phone is switched to a connected wifi network, so the same download is allowed now.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		click(longPress(list, 0), R.id.go_download);
		waitFor(() -> shown(R.string.str_download_complate).equals(toast()));
		// Once the song is stored, another download of it is refused with err_download_was.
		click(longPress(list, 0), R.id.go_download);
		assertEquals(shown(R.string.err_download_was), message());
	}

	@Test
	public void secondDownloadIsRefusedWhileOneRunsAndAFailedOneIsReported() throws Exception {
		startApp();
		click(main, R.id.new_song_frame);
		ListView list = rows(11);
		// Port 0 picks a free port on the loopback address, with a backlog of 50.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// accept() gives up after 15 s, so the test fails rather than hangs if the app never
		// connects.
		silent.setSoTimeout(15000);
		// The app's HTTP requests now go to this silent socket.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		click(longPress(list, 0), R.id.go_download);
		Socket call = silent.accept(); // the download waits on a server that doesn't answer
		// While the first download waits, a second one is refused with err_download_have.
		click(longPress(list, 1), R.id.go_download);
		assertEquals(shown(R.string.err_download_have), message());
		silent.close();
		// Closing both sockets without a reply makes the waiting download fail with
		// err_download_err.
		call.close(); // the server hangs up
		waitFor(() -> shown(R.string.err_download_err).equals(toast()));
		main.onBackPressed();
		click(main, R.id.my_home_down);
		// The failed download leaves no row in the downloads list.
		rows(0);
	}
}
