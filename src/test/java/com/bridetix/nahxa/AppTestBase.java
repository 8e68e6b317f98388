/*
 * Base for end-to-end tests. Each test starts with cleared globals and an empty lyric, the app
 * uses a stub server as its proxy, and every media file reports 200 s. startApp builds
 * MainActivity, then builds the service from the intent the activity recorded. The helpers tap
 * views as a user would and step the main looper while real background threads run. Tests reach
 * started activities with next() and read dialogs, toasts and panels through the shadows.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bridetix.nahxa.service.NahxaService;
import com.bridetix.ui.lyric.LyricView;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.uyghurJoin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.MusicServer;

/**
 * Starts the app as a user does, against the stub music server, with Robolectric standing in for
 * the device: the system's part (starting the service and the activities the app asks for) is done
 * here through Robolectric's controllers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final Path CATALOGUE = Paths.get("stubs/catalogue.txt");
	/**
	 * Started on first use and kept for later tests; other is a server for one test only, made by
	 * serve().
	 */
	private static MusicServer server;
	private MusicServer other;

	protected MainActivity main;
	/** The main screen's lifecycle, for a test that closes it as the system does. */
	protected ActivityController<MainActivity> mainScreen;
	protected ServiceController<NahxaService> service;

	@Before
	public void resetApp() throws Exception {
		// Statics outlive a test, so each is cleared; otherwise a screen or service from an
		// earlier test could answer this one.
		global.mMain = null;
		global.mService = null;
		global.downHelper = null;
		global.___isbesil = false;
		// read(null) installs an empty map.
		LyricView.read(null);
		if (server == null)
			server = MusicServer.start(CATALOGUE);
		// Points the app back at the shared server, because an earlier serve() may have pointed it
		// elsewhere.
		server.useAsProxy();
		// Every data source reports a 200000 ms length with a 10 ms preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 10));
	}

	@After
	public void stopService() {
		// Destroys the service so its work ends with the test, and stops the extra server if
		// serve() started one.
		if (service != null)
			service.destroy();
		if (other != null)
			other.stop();
	}

	/**
	 * Starts another stub server on a copy of the catalogue in which each line goes through edit
	 * (null drops the line) and points the app at it; it stops after the test.
	 */
	protected MusicServer serve(UnaryOperator<String> edit) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(CATALOGUE, StandardCharsets.UTF_8)) {
			String kept = edit.apply(line);
			// Lines for which edit returns null are dropped; for example, line -> line.contains(x)
			// ? null : line removes them.
			if (kept != null)
				lines.add(kept);
		}
		Path copy = Files.createTempFile("catalogue", ".txt");
		// Deleted when the JVM exits, so the copy lasts through the test but not beyond the run.
		copy.toFile().deleteOnExit();
		Files.write(copy, lines, StandardCharsets.UTF_8);
		other = MusicServer.start(copy).useAsProxy();
		return other;
	}

	/** Launches MainActivity and the service it starts, and waits for the server check. */
	protected MainActivity startApp() {
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainScreen.get();
		// The activity's startService only recorded this intent; it is taken here and built with
		// create and one start command.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(NahxaService.class, started).create().startCommand(0, 1);
		idle();
		return main;
	}

	/** Runs the main looper until cond holds, while background work (network) goes on. */
	protected static void waitFor(BooleanSupplier cond) {
		// Gives up after 15 s; the final assert then reports a time-out if cond still fails.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				// The sleep lets background threads make progress between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", cond.getAsBoolean());
	}

	/** Lets pending background tasks finish. */
	protected static void idle() {
		// Fifteen rounds of 40 ms, about 0.6 s, with looper runs between them. It never checks
		// whether the work is done, so slower tasks need waitFor.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity the given one asked to start, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next recorded start, so calls must follow the order in which the app started
		// activities; a different class fails the assert.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + cls.getSimpleName() + " started", intent != null
				&& cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the view `id`, which a user can only do while it shows. */
	protected static void click(Activity a, int id) {
		// isShown requires the view and all its parents to be visible and attached, and
		// performClick must reach a listener, so a hidden or dead view fails the test.
		assertTrue(a.findViewById(id).isShown() && a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row `position` of a list. */
	protected static void tapRow(ListView list, int position) {
		// The row view is built fresh from the adapter, so the row does not need to be laid out on
		// screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses row `position` of a list and returns the popup menu it opens. */
	protected static View longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The listener must return true, accepting the press, or the test fails.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
		shadowOf(Looper.getMainLooper()).idle();
		// The newest popup window the app showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Taps the view `id` inside root: a popup menu, or a dialog's window (dialogView()). */
	protected static void click(View root, int id) {
		assertTrue(root.findViewById(id).isShown() && root.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window of the latest dialog, to read or tap its views. */
	protected static View dialogView() {
		assertTrue(dialog() != null && dialog().isShowing());
		return dialog().getWindow().getDecorView();
	}

	/** The text of the latest message box (UMsgBox). */
	protected static String message() {
		return text(dialogView(), R.id.dialog_text_message);
	}

	/** A string resource formatted with args and shaped, as the app's texts and toasts show it. */
	protected static String shown(int res, Object... args) {
		// Texts are compared as they appear, after formatting and AylanK shaping.
		return uyghurJoin.AylanK(String.format(RuntimeEnvironment.getApplication().getString(res), args));
	}

	/** The list of the panel on top of the main screen. */
	protected ListView topList() {
		android.view.ViewGroup c = (android.view.ViewGroup) main.findViewById(R.id.content_container);
		// The last child of content_container is the newest panel, and its list is the one
		// returned.
		return (ListView) c.getChildAt(c.getChildCount() - 1).findViewById(R.id.list);
	}

	/** Waits until the top panel's list holds `rows` rows. */
	protected ListView rows(int rows) {
		// Calls idle until the count matches or 15 s pass; a missing adapter counts as -1 in the
		// final check.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (topList().getAdapter() == null
				|| topList().getAdapter().getCount() != rows))
			idle();
		assertEquals(rows, topList().getAdapter() == null ? -1 : topList().getAdapter().getCount());
		return topList();
	}

	/** The "type" and "title" of row i of an online list. */
	protected static String row(ListView list, int i) {
		// Online rows are DOM nodes, so a song titled X reads "item X" and a row without a title
		// reads just its type, such as "more".
		org.w3c.dom.NamedNodeMap a = ((org.w3c.dom.Node) list.getAdapter().getItem(i)).getAttributes();
		return a.getNamedItem("type").getNodeValue()
				+ (a.getNamedItem("title") == null ? "" : " " + a.getNamedItem("title").getNodeValue());
	}

	protected static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static android.app.Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
