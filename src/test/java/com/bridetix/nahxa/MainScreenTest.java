/*
 * Robolectric tests drive the main screen with synthetic touches and a paused main looper clock:
 * tab and page switching on the ViewFlow, the two banners that turn their slides on timers, banner
 * taps that open a web page, an album or a notice box, and behaviour when the server can't be
 * reached. The private helpers turn fractions of a view's size into window coordinates and
 * dispatch MotionEvents through the activity. They idle the main looper after each event, so
 * posted clicks and handlers run before the next event. page() and slide() then read the settled
 * ViewFlow scroll and the ViewFlipper's shown child. To make the network fail, tests set the
 * http.proxyPort system property to a port with no listener.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.bridetix.helper.ElanHelper;
import com.bridetix.nahxa.Activitys.ContentWeb;
import com.bridetix.ui.spec.ViewFlow;
import com.bridetix.unit.consts.global;

import java.time.Duration;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void startShowsTabsBannersAndMiniBar() {
		startApp();
		assertEquals(shown(R.string.tab_online_music), text(main, R.id.home_item_1));
		assertEquals(shown(R.string.tab_local_music), text(main, R.id.home_item_2));
		assertEquals(shown(R.string.tab_search_music), text(main, R.id.home_item_3));
		// Tab 1 starts selected, and page() below confirms it is page 0.
		assertTrue(main.findViewById(R.id.home_item_1).isSelected());
		assertFalse(main.findViewById(R.id.home_item_2).isSelected());
		// every slide of both banners gets its picture (160x80) from the server's check
		waitFor(() -> slidesFilled(R.id.elan_item_1) && slidesFilled(R.id.elan_item_2));
		// The first banner entry has the "http" action that the banner-tap test relies on to open
		// a web page.
		assertEquals("http", ElanHelper.GetElanList().get(0).action);
		// Before anything plays, the mini bar's track name is the mobile_song string.
		assertEquals(shown(R.string.mobile_song), text(main, R.id.mb_text_trackname));
	}

	@Test
	public void tabsSwitchByTapAndBySwipeButNotFromABanner() {
		startApp();
		click(main, R.id.home_item_3);
		assertTrue(main.findViewById(R.id.home_item_3).isSelected());
		assertFalse(main.findViewById(R.id.home_item_1).isSelected());
		// Tab 3 is page index 2, because page() counts from zero as scrollX divided by the
		// ViewFlow width.
		assertEquals(2, page());
		click(main, R.id.home_item_1);
		assertEquals(0, page());
		// a swipe to the left on the page's list moves one page
		drag(main.findViewById(R.id.new_song_frame), 0.9f, 0.5f, 0.1f, 0.5f, () -> {});
		assertEquals(1, page());
		// The swipe also moves the tab selection, so the highlight follows the page and not only
		// taps.
		assertTrue(main.findViewById(R.id.home_item_2).isSelected());
		click(main, R.id.home_item_1);
		assertEquals(0, page());
		// the same swipe on a banner is the banner's
		drag(main.findViewById(R.id.elan_item_1), 0.9f, 0.5f, 0.1f, 0.5f,
				() -> assertTrue(global.___isbesil));
		assertEquals(0, page());
		assertTrue(main.findViewById(R.id.home_item_1).isSelected());
		assertFalse(global.___isbesil);
		assertEquals(1, slide(R.id.elan_item_1)); // it flung to its next slide
	}

	@Test
	public void bannerTapOpensThePageTheAlbumOrTheEmptyBox() {
		startApp();
		waitFor(() -> slidesFilled(R.id.elan_item_1) && slidesFilled(R.id.elan_item_2));
		tap(main.findViewById(R.id.elan_item_1)); // slide 0: entry 0, http
		// next() returns the ContentWeb activity that main started.
		ContentWeb web = next(main, ContentWeb.class);
		assertEquals("http://m.songhost.example/page/0.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// the small banner, below the lists, turns a slide each 6 s: slide 2 is entry 7, empty
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		View scroll = main.findViewById(R.id.om_scroll);
		// Two held upward drags scroll om_scroll down until the small banner is on screen; holding
		// keeps a fling from carrying the scroll further.
		dragAndHold(scroll, 0.5f, 0.9f, 0.5f, 0.1f);
		dragAndHold(scroll, 0.5f, 0.9f, 0.5f, 0.1f);
		// page() is called only for its side effects: one more second of idling and a full draw so
		// that layout and scroll settle. Its result is ignored.
		page();
		assertEquals(2, slide(R.id.elan_item_2));
		tap(main.findViewById(R.id.elan_item_2));
		// Entry 7 has no action, so a tap on it shows the ads_content box instead of opening
		// anything.
		assertTrue(dialog().isShowing());
		assertEquals(shown(R.string.ads_content),
				text(dialog().getWindow().getDecorView(), R.id.dialog_text_message));
		// performClick returns true only when a click listener is set, so this also checks that
		// the button is wired.
		assertTrue(dialog().findViewById(R.id.only_sure).performClick());
		assertFalse(dialog().isShowing());
		// back up, the big banner turns after 24 s: slide 1 is entry 1, album 3
		dragAndHold(scroll, 0.5f, 0.1f, 0.5f, 0.9f);
		dragAndHold(scroll, 0.5f, 0.1f, 0.5f, 0.9f);
		// Together with the 12 s idled earlier and the second inside page(), this carries the
		// clock past the big banner's 24 s turn, so slide 1 is expected below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		page();
		assertEquals(1, slide(R.id.elan_item_1));
		tap(main.findViewById(R.id.elan_item_1));
		ListView songs = rows(4); // head, two songs, bottom
		// The header row's text is "head" followed by the album title.
		assertEquals("head قەشقەر كەچلىرى", row(songs, 0));
	}

	// ---- faults ----

	@Test
	public void bannersStopTurningOnceTheMainScreenIsClosed() {
		startApp();
		main.onBackPressed(); // no list is open: back closes the screen
		assertTrue(main.isFinishing());
		// finish() only marks the activity as finishing. The controller has to take it through
		// pause, stop and destroy before the banner timers are expected to stop.
		mainScreen.pause().stop().destroy();
		// 25 s covers one 24 s turn of the big banner and four 6 s turns of the small one. Slide 0
		// on both shows that their timers stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25)); // a turn of the big one, four of the small
		assertEquals(0, slide(R.id.elan_item_1));
		assertEquals(0, slide(R.id.elan_item_2));
	}

	@Test
	public void scrollStartedOnABannerLeavesTheSwipeToThePages() {
		startApp();
		View scroll = main.findViewById(R.id.om_scroll);
		// The drag starts on the big banner and goes upward past its top edge (0.9 to -0.3 of its
		// height). Being vertical, it must be handed to the scroll view rather than kept by the
		// banner.
		dragAndHold(main.findViewById(R.id.elan_item_1), 0.5f, 0.9f, 0.5f, -0.3f);
		assertTrue(scroll.getScrollY() > 0); // the page's list scrolled
		dragAndHold(scroll, 0.5f, 0.9f, 0.5f, 0.1f);
		dragAndHold(scroll, 0.5f, 0.9f, 0.5f, 0.1f); // down to the bottom
		int bottom = scroll.getScrollY();
		dragAndHold(main.findViewById(R.id.elan_item_2), 0.5f, 0.1f, 0.5f, 0.9f); // back up from the small one
		assertTrue(scroll.getScrollY() < bottom);
		// A horizontal swipe after the vertical drags through banners still turns the page, so no
		// banner kept hold of the touch.
		drag(scroll, 0.9f, 0.5f, 0.1f, 0.5f, () -> {});
		assertEquals(1, page());
	}

	@Test
	public void serverDownAtStartKeepsTheDefaultBanners() {
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		startApp();
		idle();
		// Banner slides are child views with ids 100 plus their index, the same ids slidesFilled
		// reads.
		ImageView slide = (ImageView) main.findViewById(R.id.elan_item_1).findViewById(100);
		// With no answer from the server, slide 0 keeps the default picture loaded from resources.
		assertEquals(R.drawable.def_thematic_picture, shadowOf(slide.getDrawable()).getCreatedFromResId());
		assertNull(dialog()); // no update box
		// A tap on a default slide shows the same ads_content box as an entry with no action.
		tap(main.findViewById(R.id.elan_item_1));
		assertEquals(shown(R.string.ads_content),
				text(dialog().getWindow().getDecorView(), R.id.dialog_text_message));
	}

	@Test
	public void bannerPageThatFailsShowsTheErrorAndReloadTriesAgain() {
		startApp();
		// Waiting here gives the slide its server entry with the http action before the server
		// goes away; otherwise the tap would only show the box.
		waitFor(() -> slidesFilled(R.id.elan_item_1));
		System.setProperty("http.proxyPort", "1"); // the server goes away
		tap(main.findViewById(R.id.elan_item_1));
		ContentWeb web = next(main, ContentWeb.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		// what the WebView reports of the failed load (the shadow loads nothing)
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The callbacks arrive in a real WebView's order: started, error, finished. The later
		// onPageFinished must leave the error panel showing and the page hidden.
		client.onPageStarted(view, url, null);
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "net::ERR_PROXY_CONNECTION_FAILED", url);
		client.onPageFinished(view, url);
		assertEquals(View.VISIBLE, web.findViewById(R.id.error).getVisibility());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.img_loading).getVisibility());
		click(web, R.id.btn_reload);
		// Exactly one reload() call on the WebView is expected from the button.
		assertEquals(1, shadowOf(view).getReloadInvocations());
		assertEquals(View.GONE, web.findViewById(R.id.error).getVisibility());
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	/**
	 * True only when all five slides (ids 100 to 104) hold a 160x80 bitmap. A resource picture may
	 * also be a BitmapDrawable, so the size check is what tells the server's picture from a
	 * default one.
	 */
	private boolean slidesFilled(int banner) {
		for (int i = 0; i < 5; i++) {
			Drawable d = ((ImageView) main.findViewById(banner).findViewById(100 + i)).getDrawable();
			if (!(d instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b.getWidth() != 160 || b.getHeight() != 80)
				return false;
		}
		return true;
	}

	/** The slide a banner shows. */
	private int slide(int banner) {
		// The banner's first child is its ViewFlipper.
		return ((ViewFlipper) ((ViewGroup) main.findViewById(banner)).getChildAt(0)).getDisplayedChild();
	}

	/** The page the ViewFlow shows once its scroll has settled (a frame drawn a second later). */
	private int page() {
		// One second of looper time lets the ViewFlow's scroll animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = main.getWindow().getDecorView();
		// Drawing the window into an off-screen bitmap makes each child's computeScroll run. That
		// is where a scroller-driven view moves its scroll position; without a draw, scrollX would
		// stay where the touch left it.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		// The scroll must rest exactly on a page edge. For example, width 480 with scrollX 960
		// gives page 2, while scrollX 700 would fail here rather than round down.
		assertEquals(0, flow.getScrollX() % flow.getWidth());
		return flow.getScrollX() / flow.getWidth();
	}

	/**
	 * A finger put down on v at (fx0, fy0), moved in ten steps to (fx1, fy1) and lifted; the
	 * points are fractions of v's size. during runs before the finger is lifted.
	 */
	private void drag(View v, float fx0, float fy0, float fx1, float fy1, Runnable during) {
		drag(v, fx0, fy0, fx1, fy1, false, during);
	}

	/** A drag that stops before the finger is lifted, so that it flings nothing. */
	private void dragAndHold(View v, float fx0, float fy0, float fx1, float fy1) {
		drag(v, fx0, fy0, fx1, fy1, true, () -> {});
	}

	/**
	 * Example: a 480x300 view at window (0, 200) dragged from fx0 0.9 to fx1 0.1 gives x0 432 and
	 * x1 48, and each of the ten moves steps x by -38.4. Without hold, the events come at t, t+10
	 * … t+100, then up at t+110. With hold, an extra still move comes at t+400 and the up at
	 * t+410. Those 300 ms without movement bring the velocity near zero, so nothing flings.
	 */
	private void drag(View v, float fx0, float fy0, float fx1, float fy1, boolean hold, Runnable during) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x0 = at[0] + fx0 * v.getWidth(), y0 = at[1] + fy0 * v.getHeight();
		float x1 = at[0] + fx1 * v.getWidth(), y1 = at[1] + fy1 * v.getHeight();
		long t = SystemClock.uptimeMillis(), end = t + 100;
		send(MotionEvent.ACTION_DOWN, t, t, x0, y0);
		for (int i = 1; i <= 10; i++)
			send(MotionEvent.ACTION_MOVE, t, t + i * 10, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		if (hold)
			send(MotionEvent.ACTION_MOVE, t, end += 300, x1, y1);
		// Runs after the last move and before ACTION_UP, so it observes state while the finger is
		// still down.
		during.run();
		send(MotionEvent.ACTION_UP, t, end + 10, x1, y1);
	}

	/** A tap in the middle of v: down, then up. */
	private void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, t, t, x, y);
		// Lifting after 50 ms keeps the touch well under the long-press timeout, so it counts as a
		// tap.
		send(MotionEvent.ACTION_UP, t, t + 50, x, y);
	}

	private void send(int action, long down, long time, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState. All events of one
		// gesture share the same downTime.
		MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
		main.dispatchTouchEvent(ev);
		// The pooled event is recycled after dispatch and must not be touched again.
		ev.recycle();
		// Idling after every event runs whatever the touch posted, such as the click a View posts
		// on ACTION_UP, before the next event is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
