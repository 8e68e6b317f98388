/*
 * Robolectric tests cover the online side: the search screen with its own keyboard and history,
 * the song, album and singer lists paged by a "more" row, playing and the long-press popup from a
 * song row, and covers loaded into list rows. openSearch starts the app and opens Search from the
 * search bar. type() feeds key codes straight to the KeyboardView's action listener, as if keys
 * were pressed. The assertions match row texts that begin with the row kind: head, item, more or
 * bottom.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridetix.helper.SearchHistoryHelper;
import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.Activitys.Search;
import com.bridetix.unit.commonType.setList;
import com.bridetix.unit.consts.global;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class OnlineListsTest extends AppTestBase {

	private Search openSearch() {
		startApp();
		click(main, R.id.search_bar_container);
		return next(main, Search.class);
	}

	private void type(Search s, int... codes) {
		KeyboardView kv = (KeyboardView) s.findViewById(R.id.keyboard_view);
		for (int code : codes)
			((KeyboardView.OnKeyboardActionListener) ReflectionHelpers.callInstanceMethod(kv,
					"getOnKeyboardActionListener")).onKey(code, null);
	}

	@Test
	public void searchTypesOnTheKeyboardAndPagesTheResults() {
		Search s = openSearch();
		assertEquals(View.VISIBLE, s.findViewById(R.id.keyboard_view).getVisibility());
		type(s, 1610, 1575, 1585, 1585, -5); // ي ا ر ر, delete
		// After the delete removes the last key, three characters remain in the field.
		assertEquals("\ufef3\ufe8e\ufead", text(s, R.id.search_history_et));
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_history_clear_btn).getVisibility());
		click(s, R.id.search_go_btn);
		// A search closes the Search screen and shows the results on main.
		assertTrue(s.isFinishing());
		ListView list = rows(12); // head, ten songs, more
		assertTrue(row(list, 0).startsWith("head"));
		assertEquals("item يارىم سەن", row(list, 1));
		assertEquals("more", row(list, 11));
		// Row 11 is the "more" row; the tap loads the next page of results.
		tapRow(list, 11);
		rows(13);
		// The search is stored as one history entry.
		assertEquals("[يار]", SearchHistoryHelper.getHistory().toString());
	}

	@Test
	public void blankTextDoesNothingAndHistoryRowSearchesAsStored() {
		SearchHistoryHelper.addHistory("كومپيۇتېر");
		Search s = openSearch();
		// Code 32 is a space, and a blank search must not close the screen.
		type(s, 32);
		click(s, R.id.search_go_btn);
		assertFalse(s.isFinishing());
		click(s, R.id.search_history_clear_btn);
		assertEquals("", text(s, R.id.search_history_et));
		// back hides the keyboard first
		s.onBackPressed();
		assertEquals(View.GONE, s.findViewById(R.id.keyboard_view).getVisibility());
		assertFalse(s.isFinishing());
		// Row 0 of the history list is the stored entry, and a tap searches it.
		tapRow((ListView) s.findViewById(R.id.search_historylist), 0);
		ListView list = rows(1); // no match: only the head row
		assertTrue(row(list, 0).startsWith("head"));
	}

	@Test
	public void failedSearchShowsTheErrorAndTheEmptyView() throws Exception {
		startApp();
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		main.showSearch("يار");
		// The wait ends once an error toast has appeared.
		waitFor(() -> main.getString(R.string.err_http404).length() > 0 && toast() != null);
		View empty = ((View) topList().getParent()).findViewById(R.id.search_norsword_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// On failure the empty view shows and the list is hidden.
		assertEquals(View.GONE, topList().getVisibility());
	}

	@Test
	public void songListsLoadAndPage() {
		startApp();
		click(main, R.id.new_song_frame);
		ListView list = rows(11);
		assertEquals("item سېغىندىم يار", row(list, 0)); // newest first
		// Row 10 is "more". Ten songs plus more become twenty songs plus more, which is 21 rows.
		tapRow(list, 10);
		rows(21);
		main.onBackPressed();
		click(main, R.id.rank_song_frame);
		assertEquals("item سېغىندىم يار", row(rows(11), 0)); // most played first
		main.onBackPressed();
		click(main, R.id.radio_frame);
		rows(11);
	}

	@Test
	public void albumOpensItsSongsAndBackReturnsToTheList() {
		startApp();
		click(main, R.id.new_album_frame);
		ListView albums = rows(11);
		tapRow(albums, 10);
		// Ten albums plus more become thirteen plus more, which is 14 rows.
		rows(14);
		tapRow(topList(), 0); // باھار ناخشىلىرى
		ListView songs = rows(4); // head, two songs, bottom
		assertEquals("head باھار ناخشىلىرى", row(songs, 0));
		assertEquals("item يارىم سەن", row(songs, 1));
		assertEquals("bottom", row(songs, 3));
		main.onBackPressed();
		// Back returns to the same list object, not a rebuilt one.
		assertEquals(albums, topList());
		main.onBackPressed();
		click(main, R.id.good_album_frame);
		rows(6);
	}

	@Test
	public void singersByIndexAndTheirAlbums() {
		startApp();
		click(main, R.id.new_singer_frame);
		ListView singers = rows(17); // six index heads, ten singers, more
		assertEquals("head", row(singers, 0));
		tapRow(singers, 0); // index A
		ListView index = rows(2);
		// Row 1 is the first singer under index A.
		tapRow(index, 1);
		ListView albums = rows(3); // head, album, bottom
		tapRow(albums, 1);
		assertEquals("head يۇرتۇم", row(rows(4), 0));
		main.onBackPressed();
		main.onBackPressed();
		// Three backs go from songs to albums, to the index list, and back to the singers.
		main.onBackPressed();
		// Row 16 is "more"; the next page makes 24 rows.
		tapRow(singers, 16);
		rows(24);
	}

	@Test
	public void songRowPlaysOnTapAndShowsThePopupOnLongPress() {
		startApp();
		click(main, R.id.new_song_frame);
		ListView list = rows(11);
		tapRow(list, 0);
		waitFor(() -> global.mService.GetIsPlay());
		assertEquals("سېغىندىم يار", global.mService.mPlayList.get(global.mService.currIndex).title);
		View row = list.getAdapter().getView(1, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.go_download));
	}

	@Test
	public void coversLoadUnlessImagesAreTurnedOff() {
		// The settings object is read before the app starts and written back later with images
		// turned off.
		setList set = SettingHelper.getSetList();
		startApp();
		click(main, R.id.new_album_frame);
		ListView list = rows(11);
		View row = list.getAdapter().getView(0, null, list);
		ImageView cover = (ImageView) row.findViewById(R.id.tp_listitem_1_icon);
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		main.onBackPressed();
		set.set_showimage = false;
		SettingHelper.UpdateSetList(set);
		click(main, R.id.new_singer_frame);
		ListView singers = rows(17);
		View srow = singers.getAdapter().getView(1, null, singers);
		// Idling gives any pending load time to finish, yet the placeholder default_album_2 must
		// remain.
		idle();
		ImageView photo = (ImageView) srow.findViewById(R.id.tp_listitem_1_icon);
		assertEquals(R.drawable.default_album_2, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aRowViewReusedBeforeItsCoverArrivesKeepsTheCoverOfTheRowItShows() {
		startApp();
		click(main, R.id.new_album_frame);
		keepsItsCover(rows(11), 9, 1);
		main.onBackPressed();
		click(main, R.id.new_singer_frame);
		ListView singers = rows(17);
		// Row 15 must be an item row, not a head or more row, so it has a cover to load.
		assertEquals("item", row(singers, 15).split(" ")[0]);
		keepsItsCover(singers, 15, 1);
	}

	/** The view of row own, scrolled to row other, whose cover isn't loaded yet, and back before it arrives. */
	private static void keepsItsCover(ListView list, int other, int own) {
		Adapter adapter = list.getAdapter();
		// The adapter's private "views" field holds an entry per row, non-null once that row's
		// cover is cached.
		List<?> cached = ReflectionHelpers.getField(adapter, "views");
		View row = adapter.getView(own, null, list);
		ImageView cover = (ImageView) row.findViewById(R.id.tp_listitem_1_icon);
		waitFor(() -> cached.get(own) != null);
		assertNull(cached.get(other));
		// The view showing own is reused for other, whose cover starts loading, and then right
		// away taken back for own.
		adapter.getView(other, row, list);
		adapter.getView(own, row, list); // its cover is cached: shown at once
		waitFor(() -> cached.get(other) != null); // other's cover arrived late
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		assertEquals(64, shown.getWidth()); // a cover, not the placeholder
		// When other's late cover arrives, it must not replace the cover the reused view shows.
		assertNotSame(cached.get(other), shown);
	}
}
