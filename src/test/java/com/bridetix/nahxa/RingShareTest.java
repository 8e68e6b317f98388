/*
 * Robolectric tests of ring tones and sharing: the ring list plays a ring and orders it by SMS,
 * the song popup asks for a song's ring or shares the song, and errors are shown when there is no
 * SIM, no ring for the carrier or no server. A SIM operator is set on the shadow TelephonyManager
 * before the app starts, and sent messages are read back from the shadow SmsManager. An
 * unreachable server is faked by pointing the HTTP proxy port at a port where nothing listens.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.bridetix.nahxa.Activitys.AppRing;
import com.bridetix.ui.UMsgBox;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.uyghurJoin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class RingShareTest extends AppTestBase {

	/** Puts a SIM of this operator in the phone (46000 and 46007 carrier 1, 46003 carrier 3). */
	private static void sim(String operator) {
		// Called before startApp, so the app sees this operator from the start.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	/** The new songs list; its row 8 is song 1, يارىم سەن. */
	private ListView newSongs() {
		click(main, R.id.new_song_frame);
		ListView list = rows(11);
		// Checked here, so a change in list order fails at once and not inside a later step.
		assertEquals("item يارىم سەن", row(list, 8));
		return list;
	}

	private static ShadowSmsManager.TextSmsParams sms() {
		// Only the last message is returned; each test sends at most one.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static int count(ListView list) {
		// Returns -1 while the list has no adapter, so waitFor can keep polling without a null
		// dereference.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	@Test
	public void ringListPlaysARingAndOrdersItBySms() {
		sim("46000");
		startApp();
		tapRow(newSongs(), 0);
		waitFor(() -> global.mService.GetIsPlay());
		click(main, R.id.my_home_ring);
		AppRing ring = next(main, AppRing.class);
		// The ring screen receives the carrier through its "type" extra: 1 for this SIM.
		assertEquals(1, ring.getIntent().getIntExtra("type", -1));
		ListView list = (ListView) ring.findViewById(R.id.ting_plaza_search_list);
		waitFor(() -> count(list) == 12); // head, ten rings, more
		// Row 11, "more", loads the rest; the list then has 14 rows.
		tapRow(list, 11);
		waitFor(() -> count(list) == 14); // and the last three
		// Row 12 is the first of the rings added by "more".
		tapRow(list, 12);
		assertEquals(View.VISIBLE, ring.findViewById(R.id.ring_panel).getVisibility());
		assertEquals(uyghurJoin.AylanK("يار بىلەن باغدا"), text(ring, R.id.ring_title));
		assertFalse(global.mService.GetIsPlay()); // the app's music pauses for the ring
		// The ring screen plays through its own MediaPlayer, kept apart from the service's.
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(ring, "mp"));
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource("http://m.songhost.example/file/ring/12.mp3"), player.getDataSource());

		click(ring, R.id.btn_reload);
		// The confirm box shows the ring_warning text filled with the two values the ring carries.
		assertEquals(shown(R.string.ring_warning, "2", "نەغمە سەنئەت شىركىتى"), message());
		click(dialogView(), R.id.sure);
		assertEquals(shown(R.string.send_suc), toast());
		assertEquals("10658099", sms().getDestinationAddress());
		assertEquals("ZL1012", sms().getText());
		ring.onBackPressed();
		assertTrue(ring.isFinishing());
		// Leaving the screen releases its player, which reaches the END state.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void songPopupAsksForTheSongsRingAndOrdersItBySms() {
		sim("46007");
		startApp();
		// Long-pressing row 8 opens the song popup; go_ring asks for that song's ring.
		click(longPress(newSongs(), 8), R.id.go_ring);
		// The lookup runs in the background; the message box appears once it answers.
		waitFor(() -> dialog() instanceof UMsgBox);
		assertEquals(shown(R.string.ring_warning, "2", "نەغمە سەنئەت شىركىتى"), message());
		click(dialogView(), R.id.sure);
		assertEquals(shown(R.string.send_suc), toast());
		assertEquals("10658099", sms().getDestinationAddress());
		assertEquals("ZL1001", sms().getText());
	}

	@Test
	public void songPopupSharesTheSongThroughTheChooser() {
		startApp();
		ListView list = newSongs();
		click(longPress(list, 8), R.id.go_share);
		// Row 1 of the share choices is picked before confirming.
		tapRow((ListView) dialogView().findViewById(R.id.choice_list), 1);
		click(dialogView(), R.id.sure);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.share_friend_circle),
				chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is "title - artist", a newline, then a link that ends in the song's id,
		// 1.
		assertTrue(text, text.startsWith("يارىم سەن - ئابدۇۋەلى قادىر\nhttp://"));
		assertTrue(text, text.endsWith("?id=1"));

		// A second round is cancelled: the dialog closes and no activity starts.
		click(longPress(list, 8), R.id.go_share);
		click(dialogView(), R.id.cancel);
		assertFalse(dialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void withoutASimCardRingsAreRefused() {
		startApp();
		click(main, R.id.my_home_ring);
		// Without a SIM, the ring screen is refused before it opens.
		assertEquals(shown(R.string.err_no_card), message());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(dialogView(), R.id.only_sure);

		tapRow(newSongs(), 8);
		waitFor(() -> global.mService.GetIsPlay());
		click(main, R.id.mb_container);
		Player player = next(main, Player.class);
		idle();
		// The Player's player_music_myfav button is refused the same way.
		click(player, R.id.player_music_myfav);
		assertEquals(shown(R.string.err_no_card), message());
		player.onBackPressed();
	}

	@Test
	public void missingCarrierRingAndUnreachableRingServerAreReported() {
		sim("46003");
		startApp();
		ListView list = newSongs();
		click(longPress(list, 8), R.id.go_ring);
		waitFor(() -> dialog() instanceof UMsgBox);
		// With this operator, no ring is found for the song, and the message names the str_telecom
		// carrier.
		assertEquals(shown(R.string.err_no_ring, main.getString(R.string.str_telecom)), message());
		click(dialogView(), R.id.only_sure);

		System.setProperty("http.proxyPort", "1"); // nothing listens there
		click(longPress(list, 8), R.id.go_ring);
		waitFor(() -> shown(R.string.err_http404).equals(toast()));
		// The loading box is closed when the request fails.
		assertFalse(dialog().isShowing());
		click(main, R.id.my_home_ring);
		AppRing ring = next(main, AppRing.class);
		// A failed ring fetch shows the empty view and hides the list.
		waitFor(() -> ring.findViewById(R.id.search_norsword_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ring.findViewById(R.id.ting_plaza_search_list).getVisibility());
	}
}
