/*
 * Robolectric tests of the music player screen, driven from the app's main screen: each test
 * starts the app, plays songs from the new-songs list and opens Player from the mini bar. The
 * tests reach the shared playback service through global.mService. They read its private fields
 * (its MediaPlayer, equalizer and the Player's lyric thread) by reflection to fake buffering
 * reports, inspect equalizer parameters or watch the thread end. Time moves only when the main
 * looper is idled forward, so song ends, the volume panel's timeout and lyric progress happen
 * without real waiting, apart from one short real sleep for the lyric thread.
 */
package com.bridetix.nahxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.Activitys.AppSetting;
import com.bridetix.ui.UDialogAudio;
import com.bridetix.ui.lyric.LyricView;
import com.bridetix.unit.commonType.setList;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.uyghurJoin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class PlaybackTest extends AppTestBase {

	/** Plays the two newest songs from the new-songs list, then opens the Player from the mini bar. */
	private Player playTwoAndOpenPlayer() {
		// startApp must run first, because it sets up main, which every later click targets.
		startApp();
		click(main, R.id.new_song_frame);
		ListView songs = rows(11);
		// Tapping both rows queues two songs, so the playlist holds exactly two entries; the
		// wrap-around, play-mode and playlist-pane checks rely on that count.
		tapRow(songs, 0);
		tapRow(songs, 1);
		// Player is opened only after the service reports playing, so its views already show the
		// playing song.
		waitFor(() -> global.mService.GetIsPlay());
		click(main, R.id.mb_container);
		Player player = next(main, Player.class);
		// Lets the Player's posted start-up work run before a test reads its views.
		idle();
		return player;
	}

	private static MediaPlayer mp() {
		// The field is read on every call, so whatever player the service holds at that moment is
		// returned.
		return ReflectionHelpers.getField(global.mService, "mp");
	}

	/** The device's media player reports how much of the stream it has buffered. */
	private static void buffered(int percent) {
		// Calls the listener the service registered on its MediaPlayer directly, so the service
		// handles the percentage as if the stream had reported it.
		MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(mp(), "mOnBufferingUpdateListener");
		l.onBufferingUpdate(mp(), percent);
		idle();
	}

	private static void elapse(int seconds) {
		// Moves the main looper's clock forward and runs every task due in that span; the shadow
		// player's position follows the same clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String playing() {
		// Title of the playlist entry at the service's current index.
		return global.mService.mPlayList.get(global.mService.currIndex).title;
	}

	private static void seekTo(Player p, int percent) {
		SeekBar bar = (SeekBar) p.findViewById(R.id.player_music_progress_bar);
		bar.setProgress(percent);
		// setProgress alone does not call the stop-tracking handler; calling it by hand plays the
		// part of the finger lifting, which is when the seek takes effect.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	@Test
	public void playsWithProgressPauseNextPreviousAndSeekWithinTheBuffer() {
		Player p = playTwoAndOpenPlayer();
		assertEquals("ئاي يۈزلۈك يار", playing());
		// The views show the title passed through uyghurJoin.AylanK, so the expected text is built
		// the same way.
		assertEquals(uyghurJoin.AylanK(playing()), text(main, R.id.mb_text_trackname));
		assertEquals(uyghurJoin.AylanK(playing()), text(p, R.id.playing_item1_title));
		elapse(65);
		buffered(60);
		// 65 s of looper time shows as 1:05; the total of 3:20 is 200 s, the length the seek check
		// below relies on.
		assertEquals("1:05", text(p, R.id.player_music_current_time));
		assertEquals("3:20", text(p, R.id.player_music_total_time));
		click(p, R.id.player_music_play_control);
		assertFalse(global.mService.GetIsPlay());
		click(p, R.id.player_music_play_control);
		assertTrue(global.mService.GetIsPlay());
		click(p, R.id.player_music_prev); // wraps from the first to the last
		assertEquals(1, global.mService.currIndex);
		click(p, R.id.player_music_next); // and from the last to the first
		assertEquals(0, global.mService.currIndex);
		waitFor(() -> global.mService.GetIsPlay());
		buffered(50);
		seekTo(p, 90); // a network song seeks only as far as it has buffered
		// Traced: 90% of 200 s would be 180 s, but only 50% is buffered, so the position stops at
		// 100 s, 100000 ms, checked within 1000 ms.
		assertEquals(100000, global.mService.GetCurrDuration(), 1000);
	}

	@Test
	public void playModeCyclesAndDecidesWhatFollowsASong() {
		Player p = playTwoAndOpenPlayer();
		int[] toasts = { R.string.play_type_circle_unit, R.string.play_type_order_normal,
				R.string.play_type_order_random, R.string.play_type_circle };
		int[] icons = { R.drawable.ic_list_dropdown_oneplay_normal, R.drawable.ic_list_dropdown_orderofplay_normal,
				R.drawable.ic_list_dropdown_random_normal, R.drawable.ic_list_dropdown_circulationplay_normal };
		// Four clicks walk the whole cycle and end on circle, the mode the first song end below
		// runs under.
		for (int i = 0; i < 4; i++) {
			click(p, R.id.player_mode);
			assertEquals(shown(toasts[i]), toast());
			ImageView mode = (ImageView) p.findViewById(R.id.player_mode);
			assertEquals(icons[i], shadowOf(mode.getDrawable()).getCreatedFromResId());
		}
		// 202 s of looper time passes the 200 s end of song 0, so circle moves to index 1.
		elapse(202); // circle: the song ends and the next one starts
		waitFor(() -> global.mService.GetIsPlay());
		assertEquals(1, global.mService.currIndex);
		// The fifth click starts the cycle again, at single.
		click(p, R.id.player_mode); // single: the same song again
		elapse(202);
		waitFor(() -> global.mService.GetIsPlay());
		assertEquals(1, global.mService.currIndex);
		// Order once is next; index 1 is the last of two entries, so playback stops.
		click(p, R.id.player_mode); // order once: nothing follows the last song
		elapse(202);
		// Lets the completion handling finish before the play state is read.
		idle();
		assertFalse(global.mService.GetIsPlay());
	}

	@Test
	public void coverPageShowsItsTextsAndThePlaylistPaneMarksThePlayingRowAndPlaysATappedOne() {
		Player p = playTwoAndOpenPlayer();
		for (int id : new int[] { R.id.playing_item1_title, R.id.playing_item1_artist, R.id.player_music_lyric }) {
			Rect seen = new Rect();
			View v = p.findViewById(id);
			// getGlobalVisibleRect returns false for a view that isn't shown, and a clipped view
			// gives a shorter rectangle, so both parts are needed.
			assertTrue(v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight()); // whole on screen
		}
		// The right title-bar button swaps the cover page for the playlist pane.
		click(p, R.id.title_bar_right);
		assertEquals(View.VISIBLE, p.findViewById(R.id.player_music_playlist_container).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.player_music_info).getVisibility());
		ListView list = (ListView) p.findViewById(R.id.player_music_playlist);
		assertEquals(2, list.getAdapter().getCount());
		// The row is built straight from the adapter, so the check does not depend on the ListView
		// having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.popup_list_item_indicator).getVisibility());
		// Tapping the second row switches playback to it directly.
		tapRow(list, 1);
		assertEquals("سېغىندىم يار", playing());
	}

	@Test
	public void playerClosedByItsTitleButtonEndsItsLyricThreadAndLetsGoOfTheService() throws Exception {
		startApp();
		click(main, R.id.new_song_frame);
		tapRow(rows(11), 0);
		waitFor(() -> global.mService.GetIsPlay());
		click(main, R.id.mb_container);
		// A controller is built here so the test can drive pause, stop and destroy itself.
		ActivityController<Player> screen = Robolectric.buildActivity(Player.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The Player's lyric thread, taken by reflection so its end can be watched.
		Thread lyric = ReflectionHelpers.getField(screen.get(), "lrcThread");
		assertTrue(lyric.isAlive());
		click(screen.get(), R.id.title_bar_left);
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// Waits up to 2 s for the thread to exit; if it is still alive, the next check fails.
		lyric.join(2000);
		assertFalse(lyric.isAlive());
		// After destroy, the service must no longer hold a handler into the closed Player.
		assertNull(global.mService.getPlayerHandler());
	}

	@Test
	public void shakePlaysTheNextSongOncePerShakeUntilTurnedOffInSettings() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the app starts, so it exists when the Player looks for
		// a sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		Player p = playTwoAndOpenPlayer();
		// The reading's magnitude is about 21.4 (the square root of 324 + 96.04 + 36), more than
		// twice the 9.8 of a phone at rest.
		SensorEvent jolt = SensorEventBuilder.newBuilder(accelerometer, new float[] { 18f, 9.8f, 6f }).build();
		shadowOf(sm).sendSensorEventToListeners(jolt);
		shadowOf(sm).sendSensorEventToListeners(jolt); // the same shake
		// Two events of one shake move the index only once, from 0 to 1.
		assertEquals(1, global.mService.currIndex);
		p.onBackPressed();
		click(main, R.id.home_item_2);
		click(main, R.id.home_setting_layout);
		AppSetting s = next(main, AppSetting.class);
		// Clicking this row turns shake-to-next off.
		click(s, R.id.set_next_to_action);
		s.onBackPressed();
		// Time passes, so the unchanged index below comes from the setting and not from the
		// earlier shake still counting.
		elapse(2);
		shadowOf(sm).sendSensorEventToListeners(jolt);
		assertEquals(1, global.mService.currIndex);
	}

	@Test
	public void volumePanelStepsTheVolumeAndHidesAfterSixSeconds() {
		Player p = playTwoAndOpenPlayer();
		AudioManager am = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
		int before = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Tapping the cover art opens the volume panel.
		click(p, R.id.player_music_image);
		assertEquals(View.VISIBLE, p.findViewById(R.id.volume_view).getVisibility());
		// The Player handles the key itself: the music stream goes up one step and the panel's
		// seek bar follows it.
		p.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(before + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(before + 1, ((SeekBar) p.findViewById(R.id.progress_bar_volume)).getProgress());
		// The panel hides itself after 6 s without use.
		elapse(6);
		assertEquals(View.GONE, p.findViewById(R.id.volume_view).getVisibility());
	}

	@Test
	public void lyricFollowsPlaybackJumpsOnSeekAndIsEmptyForASongWithout() throws Exception {
		Player p = playTwoAndOpenPlayer();
		// The lyric loads in the background; the test waits until all four lines of this song are
		// parsed.
		waitFor(() -> LyricView.lrc_map.size() == 4);
		LyricView lyric = (LyricView) p.findViewById(R.id.player2_music_lyric2);
		// Fully buffered, so the seeks below are not cut short.
		buffered(100);
		click(p, R.id.player_music_play_control); // paused, so the lyric stays where the seek puts it
		// 5% of 200 s is 10 s, inside the second line.
		seekTo(p, 5); // 10 s: the second line
		seekTo(p, 5); // the player has taken the first seek: the second line jumps to y220
		assertEquals(1, lyric.lrcIndex);
		assertEquals(lyric.y220 - (lyric.getSIZEWORD() + lyric.INTERVAL - 1), lyric.getOffsetY(), 0.5);
		click(p, R.id.player_music_play_control);
		// 10 s + 6 s = 16 s of play, which reaches the third line, index 2.
		elapse(6);
		// A real sleep is needed because the lyric thread runs outside the looper, and idling
		// moves no real time.
		Thread.sleep(300); // the Player's lyric thread follows the playing time
		assertEquals(2, lyric.lrcIndex);
		assertTrue(lyric.getOffsetY() < lyric.y220 - (lyric.getSIZEWORD() + lyric.INTERVAL - 1));
		buffered(100);
		assertEquals(uyghurJoin.AylanK(LyricView.lrc_map.get(2).tlrc), text(p, R.id.player_music_lyric));
		// Album 13 is opened directly; row 1 of its four-row list is the song without a lyric.
		main.showAlbumSong("13"); // ئانا has no lyric
		tapRow(rows(4), 1);
		waitFor(() -> playing().equals("ئانا"));
		idle();
		// The map is emptied for the new song, and the lyric view falls back to the mobile_song
		// text.
		assertEquals(0, LyricView.lrc_map.size());
		assertEquals(shown(R.string.mobile_song), text(p, R.id.player_music_lyric));
	}

	@Test
	public void equalizerDialogAppliesTheChosenPreset() {
		Player p = playTwoAndOpenPlayer();
		click(p, R.id.player_equalize);
		UDialogAudio dlg = (UDialogAudio) ShadowDialog.getLatestDialog();
		ListView presets = (ListView) dlg.findViewById(R.id.choice_list);
		// Eleven rows: the presets, and row 10, which turns the equalizer off.
		assertEquals(11, presets.getAdapter().getCount());
		tapRow(presets, 3);
		Equalizer eq = ReflectionHelpers.getField(global.mService, "mEqualizer");
		// The shadow Equalizer keeps every set parameter in a map keyed by byte buffers, so the
		// chosen preset is looked up there.
		Map<ByteBuffer, ByteBuffer> params = ReflectionHelpers.getField(Shadow.extract(eq), "parameters");
		// Stays -1 when no current-preset entry is found, which fails the check below.
		short preset = -1;
		// Keys and values are read in native byte order: an int parameter id as the key and a
		// short preset number as the value.
		for (Map.Entry<ByteBuffer, ByteBuffer> e : params.entrySet())
			if (e.getKey().order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET)
				preset = e.getValue().order(ByteOrder.nativeOrder()).getShort(0);
		assertEquals(3, preset);
		assertTrue(eq.getEnabled());
		tapRow(presets, 10); // off
		assertFalse(eq.getEnabled());
	}

	@Test
	public void notificationShowsTheLatinTitleUnlessTurnedOff() {
		Player p = playTwoAndOpenPlayer();
		NotificationManager nm = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 carries the title in Latin letters.
		assertEquals("ay yüzlük yar", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
		setList set = SettingHelper.getSetList();
		// The setting is changed through SettingHelper directly; the next song shows whether the
		// service honours it.
		set.set_play_show_notification = false;
		SettingHelper.UpdateSetList(set);
		click(p, R.id.player_music_next);
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void ringingPausesAndIdleResumesOnlyWhatTheCallPaused() {
		Player p = playTwoAndOpenPlayer();
		TelephonyManager tm = (TelephonyManager) p.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow passes the new call state to the app's listener at once, so the check right
		// after sees its effect.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(global.mService.GetIsPlay());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(global.mService.GetIsPlay());
		click(p, R.id.player_music_play_control); // paused by the user
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Music the user paused is not resumed when the call ends.
		assertFalse(global.mService.GetIsPlay());
	}
}
