/*
 * Shows the track that the shared service `global.mService` is playing and sends the user's
 * controls back to that service. In `onCreate` the activity registers `sPlyHandler` with the
 * service. The service then posts messages for track info, seek progress, play/pause state,
 * completion, playlist and position changes, and play-mode changes, and the handler redraws the
 * matching views. A track's lyric path reaches `SerchLrc`, which loads it into `LyricView`. A
 * background `LyricScroller` then scrolls that view, and `setSmallLRC` copies the current line
 * into a one-line text view on each seek update. A volume overlay opens from taps or the volume
 * keys, and `volumeTimer` hides it after 6000 ms. Both back and destroy clear `isShowing` and
 * detach the handler from the service.
 */
package com.bridetix.nahxa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.service.SeekInfo;
import com.bridetix.ui.UDialogAudio;
import com.bridetix.ui.UTextView;
import com.bridetix.ui.adapter.PlayerAdapter;
import com.bridetix.ui.adapter.PopupAdapter;
import com.bridetix.ui.lyric.LyricView;
import com.bridetix.ui.spec.FlowIndicator;
import com.bridetix.ui.spec.ViewFlow;
import com.bridetix.unit.ImageControl;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.ServiceConst;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.consts.messages;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.HashMap;

public class Player extends Activity {
	/**
	 * Index of the lyric line last copied into the small lyric view; -1 means none, and
	 * `initPlayer` resets it so the first line of a new track is always drawn.
	 */
	private int currlrcIndex = -1;
	private Thread lrcThread;
	private LyricView lyricView;

	/**
	 * Any message here hides the volume overlay. Callers post what=1 after removing pending ones,
	 * so only the most recent 6000 ms delay takes effect.
	 */
	private Handler volumeTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CloseVolume();
		}
	};
	/**
	 * Receives the service's messages on the thread that built the activity, so each case may
	 * touch views directly.
	 */
	private Handler sPlyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A null track object leaves the screen as it is; otherwise the view is first reset to
			// the empty state and then filled from the `plyList`.
			case messages.WM_SETINFO:
				if (msg.obj != null) {
					initPlayer();
					final plyList pl = (plyList) msg.obj;
					setRingButton(pl);
					((TextView) findViewById(R.id.playing_item1_title))
							.setText(pl.title);
					((TextView) findViewById(R.id.playing_item1_artist))
							.setText(pl.singer);
					((TextView) findViewById(R.id.playing_item2_title))
							.setText(pl.title);
					((TextView) findViewById(R.id.playing_item2_artist))
							.setText(pl.singer);
					final ImageView mb_image = (ImageView) Player.this
							.findViewById(R.id.player_music_image);
					final ImageView lyric_background = (ImageView) Player.this
							.findViewById(R.id.lyric_background);
					// Gets the loaded bitmap from `ImageControl.SetImage` and puts it on both the
					// album image and the dimmed lyric background.
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							mb_image.setImageBitmap((Bitmap) msg.obj);
							lyric_background.setImageBitmap((Bitmap) msg.obj);
						}
					};
					ImageControl.SetImage(Player.this, handler, pl.img);
					// Gets the lyric path; `SerchLrc` does nothing on null, so a track without
					// lyrics keeps the cleared state from `initPlayer`.
					Handler lh = new Handler() {
						public void handleMessage(Message msg) {
							Player.this.SerchLrc((String) msg.obj);
							lyricView.SetTextSize();
						}
					};
					ImageControl.SetLrc(Player.this, lh, pl.lrc);

					// Shows the same suspension icon that `WM_PP` uses for `pp == 1`.
					ImageButton mb_control = (ImageButton) Player.this
							.findViewById(R.id.player_music_play_control);
					mb_control
							.setImageResource(R.drawable.button_playing_suspension);
				}
				break;
			case messages.WM_SETSEEK:
				// 进度改变
				SeekInfo si = (SeekInfo) msg.obj;
				final SeekBar mb_progress_bar = (SeekBar) findViewById(R.id.player_music_progress_bar);
				mb_progress_bar.setMax(100);
				// A zero duration would divide by zero below, so the bar is only zeroed and the
				// time labels keep their old text.
				if (si.allDuration == 0) {
					mb_progress_bar.setProgress(0);
				} else {
					// The bar's max is 100, so this is a percent: progress 90000 with
					// `allDuration` 180000 gives 50. The buffer percent is used on the same 0..100
					// scale.
					mb_progress_bar.setProgress(si.progress * 100
							/ si.allDuration);
					mb_progress_bar.setSecondaryProgress(si.buffPercent);
					// Times are milliseconds and hours are dropped by the % 3600000. For example
					// 125000 gives minutes 2 and seconds 5, padded to "2:05", and 3725000 (one
					// hour, two minutes, five seconds) also shows "2:05".
					String minutes = (si.progress % 3600000) / 60000 + "";
					String seconds = (si.progress % 3600000) % 60000 / 1000
							+ "";
					if (seconds.length() == 1)
						seconds = "0" + seconds;
					((TextView) (Player.this
							.findViewById(R.id.player_music_current_time)))
							.setText(minutes + ":" + seconds);
					minutes = (si.allDuration % 3600000) / 60000 + "";
					seconds = (si.allDuration % 3600000) % 60000 / 1000 + "";
					if (seconds.length() == 1)
						seconds = "0" + seconds;
					((TextView) (Player.this
							.findViewById(R.id.player_music_total_time)))
							.setText(minutes + ":" + seconds);
					// Runs only once a duration is known, so the small lyric line follows each
					// progress update.
					setSmallLRC();
				}
				break;
			case messages.WM_PP:
				// 改变播放暂停图标
				int pp = (Integer) msg.obj;
				ImageButton mb_control = (ImageButton) findViewById(R.id.player_music_play_control);
				// 1 means playing and shows the suspension icon; any other value shows the play
				// icon.
				if (pp == 1) {
					mb_control
							.setImageResource(R.drawable.button_playing_suspension);
				} else {
					mb_control.setImageResource(R.drawable.button_playing_play);
				}
				break;
			case messages.WM_COMPLATE:
				// 没有播放歌曲
				initPlayer();
				break;
			// Rebuilds the playlist rows from the service's list with the same keys as
			// `showPlayList`, then marks the service's current index.
			case messages.WM_PLAYLIST_CHANCHE:
				ListView list = (ListView) findViewById(R.id.player_music_playlist);
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < global.mService.mPlayList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemImage", 0);// 加入图片
					map.put("title", global.mService.mPlayList.get(i).title);
					map.put("info", global.mService.mPlayList.get(i).singer);
					listItem.add(map);
				}
				PopupAdapter adap = new PopupAdapter(Player.this, listItem, false);
				list.setAdapter(adap);
				adap.setSelection(global.mService.currIndex);
				break;
			case messages.WM_PLAYPOS_CHANCHE:
				initPos((Integer) msg.obj);
				break;
			case messages.WM_PLAY_TYPE_CHANGE:
				setPlayTypeButtum();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set once a lyric file has been read; both `setSmallLRC` and the scroller thread wait for it.
	 */
	private boolean issetlrc = false;
	/**
	 * Created on the UI thread, so runnables posted from the scroller thread run there, where the
	 * lyric view may be redrawn.
	 */
	Handler mHandler = new Handler();
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			lyricView.invalidate(); // 更新视图
		}
	};
	/**
	 * Volatile so the scroller thread sees the false written on the UI thread and leaves its loop.
	 */
	private volatile boolean isShowing = true;

	/**
	 * If `getPlayType` throws, `mType` stays 0 and the icon changes only if a mode constant equals
	 * 0. The method ends by re-arming the hide timer, so a mode change also pushes back the
	 * overlay's auto-hide.
	 */
	private void setPlayTypeButtum() {
		volumeTimer.removeMessages(1);
		int mType = 0;
		try {
			mType = global.mService.getPlayType();
		} catch (Exception e) {
		}
		if (mType == ServiceConst.PLAY_TYPE_CIRCLE) {
			((ImageView) findViewById(R.id.player_mode))
					.setImageResource(R.drawable.ic_list_dropdown_circulationplay_normal);
		} else if (mType == ServiceConst.PLAY_TYPE_CIRCLE_UNIT) {
			((ImageView) findViewById(R.id.player_mode))
					.setImageResource(R.drawable.ic_list_dropdown_oneplay_normal);
		} else if (mType == ServiceConst.PLAY_TYPE_ORDER_NORMAL) {
			((ImageView) findViewById(R.id.player_mode))
					.setImageResource(R.drawable.ic_list_dropdown_orderofplay_normal);
		} else if (mType == ServiceConst.PLAY_TYPE_ORDER_RANDOM) {
			((ImageView) findViewById(R.id.player_mode))
					.setImageResource(R.drawable.ic_list_dropdown_random_normal);
		}
		volumeTimer.sendMessageDelayed(volumeTimer.obtainMessage(1), 6000);

	}

	/**
	 * Returns early until a lyric is loaded and the map has lines. It calls `setText` only when
	 * `lyricView.lrcIndex` changes, so five progress updates that all report index 4 repaint once.
	 */
	public void setSmallLRC() {
		if (!issetlrc || lyricView == null
				|| LyricView.lrc_map == null
				|| LyricView.lrc_map.size() <= 0)
			return;
		int _index = -1;
		try {
			_index = lyricView.lrcIndex;
			if (currlrcIndex == _index)
				return;
			currlrcIndex = _index;

		} catch (Exception ex) {
			Log.e("small lrc", ex.getMessage() + "");
		}
		if (_index != -1) {
			try {
				// Reads the line's text field for that index; any lookup or cast failure is logged
				// and the old text stays.
				String sl = LyricView.lrc_map.get(_index).tlrc;
				((UTextView) (findViewById(R.id.player_music_lyric)))
						.setText(sl);
			} catch (Exception ex) {
				Log.e("Player",
						ex.getMessage() + "\r\n" + "小歌词无法显示");
			}
		}

	}

	/**
	 * Does nothing until an adapter exists, that is until `WM_PLAYLIST_CHANCHE` or `showPlayList`
	 * has built the list.
	 */
	private void initPos(int index) {
		ListView list = (ListView) findViewById(R.id.player_music_playlist);
		if (list.getAdapter() != null) {
			((PopupAdapter) list.getAdapter()).setSelection(index);
		}
	}

	/**
	 * Puts the screen in its no-track state. Clearing `issetlrc` stops `LyricScroller` and
	 * `setSmallLRC` from working on the old lyric, and passing null to `setRingButton` hides the
	 * favourite and download buttons.
	 */
	private void initPlayer() {
		currlrcIndex = -1;
		issetlrc = false;
		setRingButton(null);
		// 初始化倒计时组件
		((ImageButton) findViewById(R.id.player_music_play_control))
				.setImageResource(R.drawable.button_playing_play);
		((TextView) findViewById(R.id.player_music_total_time)).setText("0:00");
		((TextView) findViewById(R.id.player_music_current_time))
				.setText("0:00");
		((SeekBar) findViewById(R.id.player_music_progress_bar)).setProgress(0);
		LyricView.read(null);// 无法读取歌词

		((TextView) findViewById(R.id.playing_item1_title))
				.setText(R.string.mobile_song);
		((TextView) findViewById(R.id.playing_item1_artist))
				.setText(R.string.mobile_song);

		((TextView) findViewById(R.id.playing_item2_title))
				.setText(R.string.mobile_song);
		((TextView) findViewById(R.id.playing_item2_artist))
				.setText(R.string.mobile_song);
		((TextView) findViewById(R.id.player_music_lyric))
				.setText(R.string.mobile_song);

		ImageView mb_image = (ImageView) Player.this
				.findViewById(R.id.player_music_image);
		ImageView lyric_background = (ImageView) Player.this
				.findViewById(R.id.lyric_background);
		mb_image.setImageResource(R.drawable.general_playing_album_poto_normal);
		lyric_background
				.setImageResource(R.drawable.general_playing_album_poto_normal);

	}

	/**
	 * Loads the lyric into `LyricView`'s static state and starts the scroll offset at 350. It then
	 * sets the flag that lets the scroller and the small line begin.
	 */
	public void SerchLrc(String adress) {
		if (adress != null) {
			LyricView.read(adress);
			lyricView.SetTextSize();
			lyricView.setOffsetY(350);// 默认在中间
			issetlrc = true;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the Dalvik runtime to aim for 75% heap use.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		// Keeps the screen on while this activity is shown, but only when the user's lock-screen
		// setting is on.
		if (SettingHelper.getSetList().set_use_lock_screen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.music_playing_layout);
		// Runs before the handler is registered, because the handler's cases use `lyricView` and
		// the views that `init` sets up.
		init();
		// Without a service the activity closes, and the lyric thread is never started.
		if (global.mService == null) {
			Player.this.finish();
		} else {
			try {
				global.mService.setPlayerHandler(sPlyHandler);
			} catch (Exception ex) {
				Log.e("Player", ex.getMessage() + "----setPlayerHandler");
			}
			// Scrolls the lyric every 100 ms off the UI thread. The loop ends once isShowing is
			// false, which onDestroy sets.
			lrcThread = new Thread(new LyricScroller());
			lrcThread.start();

		}

	}

	/**
	 * `initFlipper` attaches the `ViewFlow` adapter before the lyric view is looked up and
	 * `setPlayTypeButtum` reads the service.
	 */
	private void init() {
		initFlipper();
		initCommon();
		lyricView = (LyricView) findViewById(R.id.player2_music_lyric2);
		lyricView.init();
		setPlayTypeButtum();
		findViewById(R.id.player_mode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 切换
						try {
							// The icon is not changed here; it changes when the
							// `WM_PLAY_TYPE_CHANGE` message reaches `sPlyHandler`.
							global.mService.setPlayType();
						} catch (Exception e) {
						}
					}
				});
	}

	private void initCommon() {
		findViewById(R.id.title_bar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.title_bar_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showPlayList();
					}
				});
		findViewById(R.id.title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		SeekBar mb_progress_bar = (SeekBar) findViewById(R.id.player_music_progress_bar);
		mb_progress_bar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 播放进度条改变事件
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Network tracks cannot seek past what has been buffered. Dragging to 70
						// with 40 buffered seeks to 40, while local tracks seek to wherever the
						// thumb stops, in the bar's 0..100 scale.
						if (global.mService.GetCurrentType() == ServiceConst.MUSICTYPE_NET) {// 网络音乐
							if (seekBar.getProgress() <= seekBar
									.getSecondaryProgress()) {
								global.mService
										.seek(seekBar.getProgress());

							} else {
								global.mService
										.seek(seekBar
												.getSecondaryProgress());
							}
						} else {// 本地音乐...
							global.mService.seek(seekBar.getProgress());
						}
						// After a seek the lyric is scrolled so the line for the new position sits
						// at y220, one line height per lyric index. The lyric thread moves the same
						// offset, so both change it under the view's lock.
						synchronized (lyricView) {
							// For example, if `SelectIndex` returns 3, the word size is 20 and
							// `INTERVAL` is 10, the offset becomes `y220` − 3 × 29.
							lyricView
									.setOffsetY(lyricView.y220
											- lyricView
													.SelectIndex(global.mService.GetCurrDuration())
											* (lyricView.getSIZEWORD()
													+ lyricView.INTERVAL - 1));
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

		SeekBar progress_bar_volume = (SeekBar) findViewById(R.id.progress_bar_volume);
		progress_bar_volume
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 音量条改变事件
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					// Only drags by the user set the stream volume. `OpenVolume`'s own
					// `setProgress` arrives with `fromUser` false, so it does not write the volume
					// again. Each drag also restarts the 6000 ms hide delay.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							volumeTimer.removeMessages(1);
							AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
							am.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, AudioManager.FLAG_PLAY_SOUND);
							volumeTimer.sendMessageDelayed(volumeTimer.obtainMessage(1), 6000);
						}
					}
				});
		// Restarts the overlay's hide delay, then opens the audio dialog on top.
		findViewById(R.id.player_equalize).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						volumeTimer.removeMessages(1);
						volumeTimer.sendMessageDelayed(
								volumeTimer.obtainMessage(1), 6000);
						UDialogAudio dlg = new UDialogAudio(Player.this);
						dlg.show();
					}
				});
	}

	/**
	 * Sets up the `ViewFlow` pages with their indicator and dims the lyric background to alpha 80
	 * of 255. Four tap targets toggle the volume overlay, and the play, previous and next buttons
	 * call the service directly.
	 */
	private void initFlipper() {
		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		PlayerAdapter adapter = new PlayerAdapter(this);
		viewFlow.setAdapter(adapter);
		viewFlow.setFlowIndicator((FlowIndicator) findViewById(R.id.player_indector));
		((ImageView) (findViewById(R.id.lyric_background)))
				.setAlpha(80);
		findViewById(R.id.player2_music_lyric2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showVolume();
					}
				});
		findViewById(R.id.player_music_image_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showVolume();
					}
				});
		findViewById(R.id.player_music_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showVolume();
					}
				});

		findViewById(R.id.player_music_lyric).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showVolume();
					}
				});
		findViewById(R.id.player_music_play_control).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						global.mService.PP();
					}
				});
		findViewById(R.id.player_music_prev).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						global.mService.PlayPrev();
					}
				});
		findViewById(R.id.player_music_next).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						global.mService.PlayNext();
					}
				});
	}

	/**
	 * Whichever panel is visible, both are hidden first and then the other one grows in with its
	 * own animation. The playlist is rebuilt from the service every time, and a row tap plays that
	 * position and marks it.
	 */
	private void showPlayList() {
		final View player_music_info = findViewById(R.id.player_music_info);
		final View player_music_playlist_container = findViewById(R.id.player_music_playlist_container);
		if (player_music_info.getVisibility() == View.VISIBLE) {
			player_music_info.setVisibility(View.GONE);
			player_music_playlist_container.setVisibility(View.GONE);

			player_music_playlist_container
					.setAnimation(AnimationUtils
							.loadAnimation(
									this,
									R.anim.popup_grow_from_bottomright_to_topleft));
			player_music_playlist_container.setVisibility(View.VISIBLE);
		} else {
			player_music_info.setVisibility(View.GONE);
			player_music_playlist_container.setVisibility(View.GONE);

			player_music_info.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_grow_from_topleft_to_bottomright));
			player_music_info.setVisibility(View.VISIBLE);

		}
		// 播放列表
		ListView list = (ListView) findViewById(R.id.player_music_playlist);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < global.mService.mPlayList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", 0);// 加入图片
			map.put("title", global.mService.mPlayList.get(i).title);
			map.put("info", global.mService.mPlayList.get(i).singer);
			listItem.add(map);
		}

		final PopupAdapter adap = new PopupAdapter(Player.this, listItem, false);
		list.setAdapter(adap);
		adap.setSelection(global.mService.currIndex);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				global.mService.Play(position);
				adap.setSelection(position);
			}
		});
	}

	// 隐藏音量
	private void CloseVolume() {

		// Animates out only when the overlay is showing, but always clears any pending hide
		// message.
		View volume_view = findViewById(R.id.volume_view);
		if (volume_view.getVisibility() == View.VISIBLE) {
			volume_view.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_exit));
			volume_view.setVisibility(View.GONE);
		}
		volumeTimer.removeMessages(1);
	}

	// direction: 0 只显示音量条，1 增大音量，-1 减低音量
	private void OpenVolume(int direction) {
		// Cancels the pending hide, shows the overlay if it is hidden, then steps the volume by
		// one within 0..max. With max 15 and val 15, a step up leaves 15. Direction 0 only syncs
		// the slider, and the 6000 ms hide is re-armed at the end.
		volumeTimer.removeMessages(1);
		SeekBar sb = (SeekBar) findViewById(R.id.progress_bar_volume);
		View volume_view = findViewById(R.id.volume_view);
		if (volume_view.getVisibility() == View.GONE
				|| volume_view.getVisibility() == View.INVISIBLE) {
			volume_view.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.popup_enter));
			volume_view.setVisibility(View.VISIBLE);
		}

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int val = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (direction == 1) {
			if (val != max) {
				val++;
			}
		} else if (direction == -1) {
			if (val != 0) {
				val--;
			}
		}
		// The volume is written only for a step; `FLAG_PLAY_SOUND` plays the system's feedback
		// tone.
		if(direction!=0)
		am.setStreamVolume(AudioManager.STREAM_MUSIC, val,
				AudioManager.FLAG_PLAY_SOUND);
		sb.setMax(max);
		sb.setProgress(val);
		volumeTimer.sendMessageDelayed(volumeTimer.obtainMessage(1), 6000);
	}

	/**
	 * Toggles the overlay on each tap of the lyric or album views.
	 */
	private void showVolume() {
		if (findViewById(R.id.volume_view).getVisibility() != View.VISIBLE) {
			OpenVolume(0);
		} else {
			CloseVolume();
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the scroller and detaches the handler before finishing; `onDestroy` does the same
		// again with a null check on the service.
		isShowing = false;
		global.mService.setPlayerHandler(null);
		Player.this.finish();
		return;
	}

	@Override
	protected void onDestroy() {
		// However the screen closes, the lyric thread ends and the service lets go of it.
		isShowing = false;
		if (global.mService != null)
			global.mService.setPlayerHandler(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are handled here and return true, so the default key handling is skipped for
		// them; all other keys go to the superclass.
		boolean ok = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			OpenVolume(-1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			OpenVolume(1);
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}

	/**
	 * Null hides both buttons. The favourite button shows only for a nonzero id, and download
	 * shows only for network tracks. Each listener captures this `plyList`, so a new track
	 * replaces it.
	 */
	private void setRingButton(final plyList pl) {
		if (pl == null) {
			findViewById(R.id.player_music_myfav).setVisibility(View.INVISIBLE);
			findViewById(R.id.player_music_download).setVisibility(
					View.INVISIBLE);
		} else {
			if (pl.id == 0) {
				findViewById(R.id.player_music_myfav).setVisibility(
						View.INVISIBLE);
			} else {
				findViewById(R.id.player_music_myfav).setVisibility(
						View.VISIBLE);
				findViewById(R.id.player_music_myfav)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MobileControl.GetRingRequest(Player.this, pl.id+"");

							}
						});
			}
			if (pl.musictype != ServiceConst.MUSICTYPE_NET) {
				findViewById(R.id.player_music_download).setVisibility(
						View.INVISIBLE);
			} else {
				findViewById(R.id.player_music_download).setVisibility(
						View.VISIBLE);
				findViewById(R.id.player_music_download)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MobileControl.DownloadSong(Player.this, pl.id+"",
										pl.url, pl.lrc, pl.img, pl.singer,
										pl.title);

							}
						});
			}
		}
	}

	/**
	 * Each pass runs only while the service reports playing and a lyric with a positive `y220` is
	 * loaded. It moves the offset up by `SpeedLrc` under the view's lock, updates the current
	 * index, and posts the redraw to the UI thread. An interrupt is printed and the loop keeps
	 * going.
	 */
	class LyricScroller implements Runnable {
		public LyricScroller() {
		}

		public void run() {
			while (isShowing) {
				try {
					Thread.sleep(100);
					if (global.mService.GetIsPlay()) {
						if (issetlrc
								&& lyricView.y220 > 0) {
							synchronized (lyricView) {
								lyricView.setOffsetY(lyricView.getOffsetY()
										- lyricView.SpeedLrc());
							}
							lyricView.SelectIndex(global.mService.GetCurrDuration());
							mHandler.post(mUpdateResults);
						}
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

		}
	}

}
