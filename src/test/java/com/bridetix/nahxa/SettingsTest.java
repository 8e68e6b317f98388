/*
 * Robolectric tests of the settings screen and the screens it opens: check boxes that flip and are
 * stored through SettingHelper, the version check and update download against a local server whose
 * catalogue can be rewritten, cache cleaning, the about and feedback screens, and the ContentWeb
 * page with its toolbar. Each test reaches settings from the main screen through openSettings. The
 * last tests break the server by pointing the HTTP proxy port at port 1, so the same flows take
 * their error paths.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.Activitys.AboutProgram;
import com.bridetix.nahxa.Activitys.AppSetting;
import com.bridetix.nahxa.Activitys.ContentWeb;
import com.bridetix.nahxa.Activitys.Warning;
import com.bridetix.nahxa.Activitys.update;
import com.bridetix.ui.UMsgBox;
import com.bridetix.unit.commonType.setList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class SettingsTest extends AppTestBase {
	/**
	 * The update link the newer catalogue offers; the started update screen must receive exactly
	 * this string.
	 */
	private static final String NEWER_APK = "http://m.songhost.example/file/nahxa-1.1.apk";

	@Test
	public void settingsShowFlipAndAreStoredAndLatinRebuildsTheMainScreen() {
		AppSetting s = openSettings();
		setList stored = SettingHelper.getSetList(); // the first start's: on, off, on, on, off, off, off, on
		// want and boxes pair up by index, so both arrays must keep the same order.
		boolean[] want = { stored.set_showimage, stored.set_down_only_wifi, stored.set_next_to_action,
				stored.set_play_show_notification, stored.set_downcomplate_auto_play,
				stored.set_use_basic_charachter, stored.set_use_ULY, stored.set_use_lock_screen };
		int[] boxes = { R.id.set_showimage_check, R.id.set_down_only_wifi_check, R.id.set_next_to_action_check,
				R.id.set_play_show_notification_check, R.id.set_downcomplate_auto_play_check,
				R.id.set_use_basic_charachter_check, R.id.set_use_ULY_check, R.id.set_use_lock_screen_check };
		for (int i = 0; i < boxes.length; i++)
			assertEquals("box " + i, want[i], checked(s, boxes[i]));
		// Clicking the row, not the box itself, flips its check.
		click(s, R.id.set_showimage);
		click(s, R.id.set_use_ULY);
		assertFalse(checked(s, R.id.set_showimage_check));
		assertTrue(checked(s, R.id.set_use_ULY_check));
		// Leaving the screen stores the settings and rebuilds the main screen.
		s.onBackPressed();
		assertTrue(s.isFinishing());
		setList now = SettingHelper.getSetList();
		assertFalse(now.set_showimage);
		assertTrue(now.set_use_ULY);
		// A setting that wasn't touched keeps its first-start value.
		assertTrue(now.set_next_to_action);
		// the main screen was built anew, in Latin letters
		assertEquals("tor naxshiliri", text(main, R.id.home_item_1));
		// The range covers the Arabic block and the Arabic Presentation Forms blocks; no such
		// character may remain in the mini bar title.
		assertFalse(text(main, R.id.mb_text_trackname).matches(".*[\u0600-\u06ff\ufb50-\ufeff].*"));
	}

	@Test
	public void versionCheckSaysItIsCurrentOrOffersTheNewerOne() throws Exception {
		AppSetting s = openSettings();
		// The server offers the app's own version, so nothing was offered at start.
		assertNull(dialog()); // same version: the check at start offered nothing
		click(s, R.id.chkversion);
		waitFor(() -> toast() != null);
		assertEquals(shown(R.string.version_is_now), toast());
		// From here on the server offers 1.1, so the next check finds a newer version.
		String notes = startNewerServer();
		click(s, R.id.chkversion);
		waitFor(() -> dialog() instanceof UMsgBox);
		assertEquals(shown(R.string.update_confirm, notes),
				text(dialog().getWindow().getDecorView(), R.id.dialog_text_message));
		// performClick returns true only when a click listener handled it.
		assertTrue(dialog().findViewById(R.id.sure).performClick());
		assertFalse(dialog().isShowing());
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(update.class.getName(), started.getComponent().getClassName());
		// The update screen receives the link as its "url" extra.
		assertEquals(NEWER_APK, started.getStringExtra("url"));
	}

	@Test
	public void updateOfferedAtStartDownloadsAndHandsTheFileToTheInstaller() throws Exception {
		// The server is changed before the app starts, so the check at start already sees 1.1.
		String notes = startNewerServer();
		startApp();
		waitFor(() -> dialog() != null);
		assertEquals(shown(R.string.update_confirm, notes),
				text(dialog().getWindow().getDecorView(), R.id.dialog_text_message));
		assertTrue(dialog().findViewById(R.id.sure).performClick());
		update u = next(main, update.class);
		// The update screen finishes itself once the download is over.
		waitFor(u::isFinishing);
		assertEquals(100, ((ProgressBar) u.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("100%", text(u, R.id.textView1));
		Intent install = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data points at the downloaded file, which must be 64 * 1024 = 65536
		// bytes long.
		assertEquals(64 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void cleanCacheRemovesTheCachedImages() {
		AppSetting s = openSettings();
		File cache = new File(Environment.getExternalStorageDirectory(), s.getString(R.string.app_name) + "/cache");
		// Waits until the banner pictures have been written to the cache.
		waitFor(() -> files(cache) == 10); // the ten banners' pictures
		click(s, R.id.clean_buffer);
		waitFor(() -> toast() != null);
		assertEquals(shown(R.string.clean_buff_suc), toast());
		// The whole cache directory is removed, not only its files.
		assertFalse(cache.exists());
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackTheWarning() {
		AppSetting s = openSettings();
		click(s, R.id.about_sofware);
		AboutProgram about = next(s, AboutProgram.class);
		// "1.0" is the version the catalogue offers by default.
		assertEquals(shown(R.string.about_info, "1.0"),
				text(about, R.id.about_info));
		click(about, R.id.title_bar_left);
		assertTrue(about.isFinishing());
		click(s, R.id.layout_feedback);
		Warning warning = next(s, Warning.class);
		assertEquals(shown(R.string.feedback), text(warning, R.id.title_bar_title));
		assertEquals(shown(R.string.warning), text(warning, R.id.about_info));
		click(warning, R.id.title_bar_left);
		assertTrue(warning.isFinishing());
	}

	@Test
	public void webPageWalksBackHidesItsToolbarOnTouchRefreshesAndCloses() {
		AppSetting s = openSettings();
		click(s, R.id.sofware_recommend);
		ContentWeb web = next(s, ContentWeb.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(view);
		String friend = "file:///android_asset/friend.html", link = "http://m.songhost.example/page/3.html";
		assertEquals(friend, page.getLastLoadedUrl());
		page.pushEntryToHistory(friend); // the shadow keeps no history of its own
		// a link on the page: the client loads it here; the page then loads and finishes
		page.performSuccessfulPageLoadClientCallbacks();
		// Returning true means the client loads the link in this WebView itself.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, link));
		page.pushEntryToHistory(link);
		// Runs the posted callbacks, so the title and the back and forward buttons update.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, page.getLastLoadedUrl());
		assertEquals(link, text(web, R.id.title_bar_title)); // the page finished
		assertTrue(web.findViewById(R.id.backward).isEnabled());
		assertFalse(web.findViewById(R.id.forward).isEnabled());
		// Back walks the history instead of closing while there is a page to go back to.
		web.onBackPressed();
		assertEquals(friend, view.getUrl());
		assertFalse(web.isFinishing());
		// a touch on the page hides the toolbar, "show" brings it back
		touch(view);
		assertEquals(View.GONE, web.findViewById(R.id.widget).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.show).getVisibility());
		click(web, R.id.show);
		assertEquals(View.VISIBLE, web.findViewById(R.id.widget).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.show).getVisibility());
		assertFalse(web.findViewById(R.id.backward).isEnabled()); // back at the first page
		assertTrue(web.findViewById(R.id.forward).isEnabled());
		click(web, R.id.refresh);
		// Refresh reloads the page once.
		assertEquals(1, page.getReloadInvocations());
		click(web, R.id.close);
		assertTrue(web.isFinishing());
		// The screen is opened again to check that the left title-bar button also closes it.
		click(s, R.id.sofware_recommend);
		ContentWeb again = next(s, ContentWeb.class);
		click(again, R.id.title_bar_left);
		assertTrue(again.isFinishing());
	}

	// ---- faults ----

	@Test
	public void versionCheckWithTheServerDownSaysSo() {
		AppSetting s = openSettings();
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		click(s, R.id.chkversion);
		waitFor(() -> toast() != null);
		assertEquals(shown(R.string.err_http404), toast());
		// dialog() is the loading box here, shown during the check.
		assertFalse(dialog().isShowing()); // the loading box is gone
	}

	@Test
	public void failedDownloadSaysSoAndCloses() throws Exception {
		startNewerServer();
		startApp();
		waitFor(() -> dialog() != null);
		System.setProperty("http.proxyPort", "1"); // the server goes away before the download
		assertTrue(dialog().findViewById(R.id.sure).performClick());
		update u = next(main, update.class);
		waitFor(u::isFinishing);
		assertEquals(shown(R.string.err_download_err), toast());
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	private AppSetting openSettings() {
		startApp();
		click(main, R.id.home_item_2);
		click(main, R.id.home_setting_layout);
		return next(main, AppSetting.class);
	}

	/** Points the app at a server that offers version 1.1; returns its release notes. */
	private String startNewerServer() throws IOException {
		// serve rewrites each catalogue line; only the version line changes, to 1.1.
		serve(line -> line.replace("version|1.0|", "version|1.1|"));
		// The release notes are read from the unchanged catalogue file: the pipe is escaped for
		// split's regex, and for "version|1.0|notes" index 2 is "notes".
		for (String line : Files.readAllLines(CATALOGUE, StandardCharsets.UTF_8))
			if (line.startsWith("version|"))
				return line.split("\\|")[2];
		throw new AssertionError("no version line");
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckedTextView) a.findViewById(id)).isChecked();
	}

	private static int files(File dir) {
		// listFiles returns null for a missing directory, which counts as 0 files, so polling
		// before the cache exists works.
		File[] list = dir.listFiles();
		int n = 0;
		for (File f : list == null ? new File[0] : list)
			n += f.isDirectory() ? files(f) : 1;
		return n;
	}

	/** A finger put down on v and lifted (straight to v: Robolectric's WebView has no size). */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Both events share time t and the point (10, 10), with no meta state.
			MotionEvent ev = MotionEvent.obtain(t, t, action, 10, 10, 0);
			v.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// Runs whatever the touch posted, so the toolbar change can be checked at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
