/*
 * Plays music in the background through one MediaPlayer, drawing songs from a list that is loaded
 * per category through PlayList and reporting state to up to two UI handlers (sPlayerHandler and
 * bPlayerHandler) as messages for song info, position, seek progress, completion, play/pause and
 * list changes. onCreate must run first. It creates the player, publishes the service in
 * global.mService, connects DownloadHelper to DownloadHandler, loads the list, calls init to
 * register the player, call-state and accelerometer listeners, and starts a polling thread. When a
 * song ends, the play mode picks what comes next. Download and playback notifications share
 * notification id 0.
 */
package com.bridetix.nahxa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.bridetix.helper.DownloadHelper;
import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.R;
import com.bridetix.unit.FontController;
import com.bridetix.unit.ServerCheckUnit;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.ServiceConst;
import com.bridetix.unit.consts.global;
import com.bridetix.unit.consts.messages;
import com.bridetix.unit.uyghurJoin;

import dalvik.system.VMRuntime;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class NahxaService extends Service {

	private static final String					tag							= "NahxaService";

	/**
	 * Assigned only in onStartCommand; the cancel in notifacApplication is wrapped in a try
	 * because this can still be null when that runs.
	 */
	private NotificationManager				mNotificationManager;

	/**
	 * Built by notifacDownload and updated in place by notifacProgress, so DM_START must arrive
	 * before any DM_PROGRESS.
	 */
	private Notification								download_notification;

	/**
	 * The last intent passed to onStartCommand; null until the first start command.
	 */
	private Intent											mIntent;

	public Intent GetIntent() {
		return mIntent;
	}

	/**
	 * 播放模式
	 * 
	 * <pre>
	 * 						1：循环当前分类
	 * 						2：单曲循环
	 * 						3：顺序播放一遍
	 * 						4：随机播放
	 * 
	 * </pre>
	 */
	private int												mPlayType						= ServiceConst.PLAY_TYPE_CIRCLE;
	/**
	 * Set only when an incoming call paused playback, so callIsDown resumes after a call but never
	 * undoes a pause the user made.
	 */
	private boolean										pauseFromPhone			= false;

	/**
	 * Loop condition of the polling thread started in onCreate; onDestroy clears it to end that
	 * thread.
	 */
	private boolean										isRun								= true;

	/**
	 * 下载消息，负责处理从downHelper传过来的信息
	 */
	private Handler										DownloadHandler			= new Handler() {
																							// Created while the service is constructed, so
																							// DownloadHelper's messages run on the service's
																							// main thread and can touch the player and the lists
																							// directly.
																							@Override
																							public void handleMessage(Message msg) {
																								switch (msg.what) {
																									// 开始下载
																									case messages.DM_START:
																										notifacDownload();
																										FontController.showToast(R.string.str_download_start);
																										break;
																									// 下载完成
																									case messages.DM_COMPLATE:
																										// Saves the finished song, then reloads the current
																										// category so that, if it is the download list, the
																										// new row shows up. The current song keeps playing
																										// when it is still in the reloaded list.
																										PlayList.saveSong(CurrentDownloadFile);
																										setPlayList(currType);
																										FontController.showToast(R.string.str_download_complate);
																										notifacApplication("chushurush tamam");
																										if (SettingHelper.getSetList().set_downcomplate_auto_play) {
																											if (currType != ServiceConst.MUSICTYPE_DOWN) {
																												setPlayList(ServiceConst.MUSICTYPE_DOWN);
																											}
																											// Relies on SetCurrentDownloadFile having been
																											// called for this download; playFromId does nothing
																											// if the id is not in the list.
																											playFromId(CurrentDownloadFile.id);
																										}
																										break;
																									// 下载错误
																									case messages.DM_ERR:
																										FontController.showToast(R.string.err_download_err);
																										break;
																									// 下载进度
																									case messages.DM_PROGRESS:
																										// msg.obj's string form must be a whole-number
																										// percent; anything else throws
																										// NumberFormatException on this thread.
																										notifacProgress(Integer.parseInt(msg.obj.toString()));
																										break;
																									default:
																										break;
																								}
																								Log.e("download Handler", String.valueOf(msg.what));
																							}
																						};

	/**
	 * Cycles the mode by incrementing, which relies on the four constants being consecutive
	 * integers from CIRCLE to ORDER_RANDOM, as the 1–4 list above gives. For example, 2 becomes 3,
	 * and ORDER_RANDOM wraps back to CIRCLE.
	 */
	public void setPlayType() {
		if (mPlayType == ServiceConst.PLAY_TYPE_ORDER_RANDOM)
			mPlayType = ServiceConst.PLAY_TYPE_CIRCLE;
		else
			mPlayType++;
		if (mPlayType == ServiceConst.PLAY_TYPE_CIRCLE)
			FontController.showToast(R.string.play_type_circle);
		else if (mPlayType == ServiceConst.PLAY_TYPE_CIRCLE_UNIT)
			FontController.showToast(R.string.play_type_circle_unit);
		else if (mPlayType == ServiceConst.PLAY_TYPE_ORDER_NORMAL)
			FontController.showToast(R.string.play_type_order_normal);
		else if (mPlayType == ServiceConst.PLAY_TYPE_ORDER_RANDOM)
			FontController.showToast(R.string.play_type_order_random);

		if (sPlayerHandler != null) {
			Message msg = sPlayerHandler.obtainMessage(messages.WM_PLAY_TYPE_CHANGE);
			sPlayerHandler.sendMessage(msg);
		}
		if (bPlayerHandler != null) {
			Message msg = bPlayerHandler.obtainMessage(messages.WM_PLAY_TYPE_CHANGE);
			bPlayerHandler.sendMessage(msg);
		}
	}

	public int getPlayType() {
		return mPlayType;
	}

	// 监听电话
	private final class CallPhoneListener extends PhoneStateListener {
		/**
		 * Pauses on RINGING and resumes on IDLE. OFFHOOK falls to default, so answering a call
		 * keeps the pause until the line goes idle again.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					callIsDown();
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					callIsComing();
					break;

				default:
					break;
			}
		}

	}

	/**
	 * Shake to next (set_next_to_action): an acceleration over twice gravity plays the next song.
	 * Events within a second of the last strong one belong to the same shake and count once.
	 */
	private final class ShakeListener implements SensorEventListener {
		/**
		 * elapsedRealtime in ms up to which strong events count as the same shake. Every strong
		 * event pushes it one second past itself. With events at t, t+800 and t+1500, only t
		 * triggers; the next trigger can come at t+2600, which is past t+2500.
		 */
		private long	shakeEnd	= 0;

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// The magnitude includes gravity, so a device at rest reads about 9.8 m/s²; the
			// threshold is about 19.6. shakeEnd is moved even when the setting is off.
			if (Math.sqrt(x * x + y * y + z * z) > 2 * SensorManager.GRAVITY_EARTH) {
				long now = SystemClock.elapsedRealtime();
				if (now > shakeEnd && SettingHelper.getSetList().set_next_to_action)
					PlayNext();
				shakeEnd = now + 1000;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	}

	private final ShakeListener	shakeListener	= new ShakeListener();

	private final CallPhoneListener	callPhoneListener	= new CallPhoneListener();

	/**
	 * Pauses only if something is playing, so a call during silence sets no flag.
	 */
	private void callIsComing() {
		if (GetIsPlay()) {
			pauseFromPhone = true;
			mp.pause();
		}
	}

	/**
	 * Resumes only if playback is still stopped, so nothing starts twice if playback was restarted
	 * during the call.
	 */
	private void callIsDown() {
		if (!GetIsPlay() && pauseFromPhone) {
			mp.start();
			pauseFromPhone = false;
		}
	}

	public void setsPlayerHandler(Handler handler) {
		this.sPlayerHandler = handler;
	}

	public void SetCurrentDownloadFile(plyList pl) {
		this.CurrentDownloadFile = pl;
	}

	/**
	 * Applies the equalizer preset i (0-9) on the player's audio session; 10 turns it off.
	 */
	public void SetEqual(int i) {
		// Created lazily on the first call and bound to the player's audio session with priority
		// 0.
		if (mEqualizer == null)
			mEqualizer = new Equalizer(0, mp.getAudioSessionId());
		// Any value outside 0–9, not only 10, disables the equalizer.
		if (i >= 0 && i < 10) {
			mEqualizer.usePreset((short) i);
			mEqualizer.setEnabled(true);
		}
		else
			mEqualizer.setEnabled(false);
	}

	/**
	 * Returns false without touching the player while isComplate is set: between Play and
	 * onPrepared, after completion and after onDestroy. Errors from isPlaying are logged and count
	 * as not playing.
	 */
	public boolean GetIsPlay() {
		boolean isplay = false;
		if (isComplate)
			return isplay;
		try {
			isplay = mp.isPlaying();
		}
		catch (Exception e) {
			Log.e(tag, String.valueOf(e.getMessage()));
		}
		return isplay;
	}

	/**
	 * Length in ms, or 0 when there is no current song or nothing is prepared.
	 */
	public int GetDuration() {
		int duration = 0;
		if (isComplate)
			return duration;
		try {
			if (currIndex != -1)
				duration = mp.getDuration();
		}
		catch (Exception e) {}
		return duration;
	}

	/**
	 * Position in ms, with the same 0 cases as GetDuration.
	 */
	public int GetCurrDuration() {
		int progress = 0;
		if (isComplate)
			return progress;
		try {
			if (currIndex != -1)
				progress = mp.getCurrentPosition();
		}
		catch (Exception e) {
			Log.e(tag, String.valueOf(e.getMessage()));
		}
		return progress;
	}

	/**
	 * Set by the polling thread every second and cleared by notifacProgress, which limits download
	 * bar updates to about one per tick.
	 */
	private boolean	secondPassed	= false;

	@Override
	public void onCreate() {
		super.onCreate();

		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		// Must exist before setPlayList below: with currIndex still -1 there is no current song,
		// so setPlayList always calls mp.reset().
		mp = new MediaPlayer();

		// 声明全局变量保存service对象，做一次性处理，方便调用
		global.mService = this;
		// 调用处理下载的对象，赋给service的downHelper全局变量
		global.downHelper = new DownloadHelper();
		// The handler is in place before any download can start.
		global.downHelper.SetHandler(DownloadHandler); // 设定下载消息handler
		// With currIndex at -1, PlayNext does nothing, so the service starts with the net list
		// loaded and silent. The completion messages go nowhere because both handlers are still
		// null.
		setPlayList(currType);

		try {
			// A missing main activity throws here; the exception is logged and sPlayerHandler
			// stays null until setsPlayerHandler sets it.
			sPlayerHandler = global.mMain.sPlyHandler;
		}
		catch (Exception ex) {

			Log.e(tag, String.valueOf(ex.getMessage()));
		}

		init();
		// 读取歌曲进度条
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls once a second until onDestroy clears isRun. Each pass also sets
				// secondPassed, which limits download progress notices to about one per second.
				while (isRun) {
					try {
						Thread.sleep(1000);
					}
					catch (Exception ex) {}
					secondPassed = true;
					// Only local and downloaded songs are polled; net songs get their progress
					// from onBufferingUpdate, which also carries a buffer percent.
					if (currType == ServiceConst.MUSICTYPE_DOWN || currType == ServiceConst.MUSICTYPE_LOCAL)
						if (GetIsPlay() && !isComplate) {
							if (sPlayerHandler != null) {
								// Each handler gets its own SeekInfo, so neither receiver shares
								// an object with the other.
								SeekInfo si = new SeekInfo();
								si.allDuration = GetDuration();
								si.progress = GetCurrDuration();
								si.buffPercent = 0;
								Message msg = sPlayerHandler.obtainMessage(messages.WM_SETSEEK, si);
								sPlayerHandler.sendMessage(msg);
							}
							if (bPlayerHandler != null) {
								SeekInfo si = new SeekInfo();
								si.allDuration = GetDuration();
								si.progress = GetCurrDuration();
								si.buffPercent = 0;

								Message msg = bPlayerHandler.obtainMessage(messages.WM_SETSEEK, si);
								bPlayerHandler.sendMessage(msg);
							}
						}
				}
			}
		}).start();

	}

	public int GetCurrentType() {
		return currType;
	}

	/**
	 * Called from onCreate after the player exists. onDestroy unregisters the call-state and
	 * sensor listeners registered here.
	 */
	public void init() {
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starting here ends the preparation that Play began with prepareAsync; clearing
				// isComplate lets the getters read the player again.
				mp.start();
				isComplate = false;

			};
		});
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Set before the UIs are told, so the getters return 0 and GetIsPlay returns false
				// from here on.
				isComplate = true;

				if (sPlayerHandler != null) {
					Message msg = sPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
					sPlayerHandler.sendMessage(msg);
				}
				if (bPlayerHandler != null) {
					Message msg = bPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
					bPlayerHandler.sendMessage(msg);
				}
				Log.e(tag, "tohtaldi!!!! play_index:" + currIndex);
				if (!GetIsPlay()) {
					// isControl is true only while PlayPrev or PlayNext are running; an
					// auto-advance is skipped in that window.
					if (isControl)
						return;
					// The next song is chosen one second later on a new Handler on the callback
					// thread. ORDER_NORMAL stops after the last song: with 5 songs, index 4 is not
					// below 4, so nothing plays.
					new Handler() {
						public void handleMessage(Message msg) {
							if (mPlayType == ServiceConst.PLAY_TYPE_CIRCLE) {
								PlayNext();
							}
							else if (mPlayType == ServiceConst.PLAY_TYPE_CIRCLE_UNIT) {
								Play(currIndex);
							}
							else if (mPlayType == ServiceConst.PLAY_TYPE_ORDER_NORMAL) {
								if (currIndex < mPlayList.size() - 1)
									PlayNext();
							}
							else if (mPlayType == ServiceConst.PLAY_TYPE_ORDER_RANDOM) {
								// With 5 songs, Math.random()*5 truncates to 0–4, and the pick may
								// be the same song. A one-song list does not repeat in this mode.
								if (mPlayList.size() > 1)
									Play((int) (Math.random() * mPlayList.size()));
							}
						};
					}.sendEmptyMessageDelayed(0, 1000);
				}

			}
		});
		mp.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Returns false, so the info event is only logged and not marked as handled.
				Log.e(tag, "infolistener what:" + what);
				return false;
			}
		});
		mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Skipped after completion or before preparation, when the getters would return 0
				// anyway.
				if (!isComplate) {
					if (sPlayerHandler != null) {
						SeekInfo si = new SeekInfo();
						si.allDuration = GetDuration();
						si.progress = GetCurrDuration();
						si.buffPercent = percent;

						Message msg = sPlayerHandler.obtainMessage(messages.WM_SETSEEK, si);
						sPlayerHandler.sendMessage(msg);
					}
					if (bPlayerHandler != null) {
						SeekInfo si = new SeekInfo();
						si.allDuration = GetDuration();
						si.progress = GetCurrDuration();
						si.buffPercent = percent;
						Message msg = bPlayerHandler.obtainMessage(messages.WM_SETSEEK, si);
						bPlayerHandler.sendMessage(msg);
					}
				}
			}
		});
		// 监听电话
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		telephonyManager.listen(callPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Samples at SENSOR_DELAY_UI rate; shakes are handled by ShakeListener above.
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);

	}

	/**
	 * Clears the global reference and the thread flag, and unregisters the listeners before
	 * releasing the player, so nothing calls into it afterwards.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Log.e("service", "destory");
		global.mService = null;
		isRun = false;
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callPhoneListener, PhoneStateListener.LISTEN_NONE);
		// Set before release so GetIsPlay and the other getters, which the polling thread may
		// still call, return early instead of touching a released player.
		isComplate = true;
		if (mp != null) {
			mp.stop();
			mp.release();
			if (sPlayerHandler != null) {
				Message msg = sPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				sPlayerHandler.sendMessage(msg);
			}
			if (bPlayerHandler != null) {
				Message msg = bPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				bPlayerHandler.sendMessage(msg);
			}
		}
		super.onDestroy();
	}

	/**
	 * Without a main activity the service stops itself at once. Otherwise it posts the slogan
	 * notification (twice when the activity has an intent) and runs ServerCheckUnit.StartCheck on
	 * every start command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mIntent = intent;
		int result = super.onStartCommand(intent, flags, startId);
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		if (global.mMain != null) {
			if (global.mMain.getIntent() != null) {
				notifacApplication(getString(R.string.slogan));
			}

			ServerCheckUnit.StartCheck();
			notifacApplication(getString(R.string.slogan));
		}
		else {
			stopSelf();
		}
		return result;
	}

	/**
	 * Returns null when there is no current song or the index is past the end of the list.
	 */
	private plyList getCurrentPlyList() {
		if (currIndex == -1 || mPlayList.size() <= currIndex)
			return null;
		else
			return mPlayList.get(currIndex);
	}

	// 设定播放列表大类
	public void setPlayList(int type) {
		// The current song keeps playing only when the category is unchanged and its id is still
		// in the reloaded list. Otherwise the player is reset and PlayNext runs on the new list
		// with the old index: going from index 2 to a 5-song list plays index 3.
		plyList curr = getCurrentPlyList();
		boolean ischangethistype = true;
		if (currType != type)
			ischangethistype = false;
		currType = type;
		mPlayList = PlayList.GetPlayList(String.valueOf(currType));
		boolean isremovecurr = true;
		if (ischangethistype)
			for (int i = 0; i < mPlayList.size(); i++) {
				if (curr != null)
					if (mPlayList.get(i).id == curr.id) {
						isremovecurr = false;
						break;
					}
			}
		if (isremovecurr) {
			mp.reset();

			if (sPlayerHandler != null) {
				Message msg = sPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				sPlayerHandler.sendMessage(msg);
			}
			if (bPlayerHandler != null) {
				Message msg = bPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				bPlayerHandler.sendMessage(msg);
			}
			PlayNext();
		}
		// An empty list clears the index so that the getters and controls see no current song.
		if (mPlayList.size() == 0) {
			currIndex = -1;

		}
		// The UIs are told about the list change in every case, including when the song is kept.
		if (sPlayerHandler != null) {
			Message msg = sPlayerHandler.obtainMessage(messages.WM_PLAYLIST_CHANCHE, 0);
			sPlayerHandler.sendMessage(msg);
		}
		if (bPlayerHandler != null) {
			Message msg = bPlayerHandler.obtainMessage(messages.WM_PLAYLIST_CHANCHE, 0);
			bPlayerHandler.sendMessage(msg);
		}
	}

	/**
	 * Both handlers may be null, so every send checks them first.
	 */
	private Handler	bPlayerHandler	= null;
	private Handler	sPlayerHandler	= null;
	private int			currType				= ServiceConst.MUSICTYPE_NET;												// 当前播放大分类
	/**
	 * -1 means no current song; playback methods check this before indexing mPlayList.
	 */
	public int			currIndex				= -1;												// 当前列表内的歌曲index
	/**
	 * Replaced by each reload rather than edited in place; it is first assigned by setPlayList in
	 * onCreate.
	 */
	public ArrayList<plyList>	mPlayList;										// 正在播放的列表
	private MediaPlayer							mp							= null;
	private Equalizer								mEqualizer					= null;
	/**
	 * True from Play's reset until onPrepared, after completion and after onDestroy; the getters
	 * and seek ignore the player while it is set.
	 */
	private boolean									isComplate			= true;	// 当前歌曲是否播放完成
	private boolean									isControl				= false;
	private plyList									CurrentDownloadFile	= null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 播放在线列表里的指定歌曲，根据xml文件中的节点
	 * 
	 * @param node
	 */
	public void Play(Node node) {

		// Reads the attributes id, img, lrc, songer, title and url. A missing attribute throws
		// NullPointerException, and a non-numeric id throws NumberFormatException.
		int mt = PlayList.GetMusicType(node.getAttributes().getNamedItem("id").getNodeValue());
		// -1 sends the song down the unknown-song path: it is added to the net list, the net list
		// is selected and index 0 is played.
		if (mt == -1) {
			plyList pl = new plyList();
			pl.id = Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue());
			pl.img = node.getAttributes().getNamedItem("img").getNodeValue();
			pl.lrc = node.getAttributes().getNamedItem("lrc").getNodeValue();
			pl.musictype = ServiceConst.MUSICTYPE_NET;
			pl.singer = node.getAttributes().getNamedItem("songer").getNodeValue();
			pl.title = node.getAttributes().getNamedItem("title").getNodeValue();
			pl.url = node.getAttributes().getNamedItem("url").getNodeValue();
			PlayList.addPlayList(pl);
			setPlayList(ServiceConst.MUSICTYPE_NET);
			Play(0);
		}
		else {
			// 如果传进来的node正在设定的播放列表里，不切换列表。
			if (currType != mt) {
				setPlayList(mt);
			}
			playFromId(Integer.parseInt(node.getAttributes().getNamedItem("id").getNodeValue()));
		}

	}

	/**
	 * Uses the first match only. Playback is stopped and completion reported before Play restarts
	 * it; an unknown id leaves playback untouched.
	 */
	public void playFromId(int id) {
		for (int i = 0; i < mPlayList.size(); i++) {
			if (mPlayList.get(i).id == id) {
				mp.stop();
				if (sPlayerHandler != null) {
					Message msg = sPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
					sPlayerHandler.sendMessage(msg);
				}
				if (bPlayerHandler != null) {
					Message msg = bPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
					bPlayerHandler.sendMessage(msg);
				}
				Play(i);
				break;
			}
		}
	}

	/**
	 * progress is a percent. For example, 25 on a 240000 ms song seeks to 60000 ms. The product
	 * stays within int range up to about 21474836 ms of duration.
	 */
	public void seek(int progress) {
		if (!isComplate && currIndex != -1)

			mp.seekTo(GetDuration() * progress / 100);
	}

	/**
	 * A new handler at once gets the current song's info so it can show it; passing null detaches
	 * the UI.
	 */
	public void setPlayerHandler(Handler hwnd) {
		this.bPlayerHandler = hwnd;

		if (currIndex != -1) {
			if (hwnd != null)
				if (mPlayList.size() > currIndex) {
					Message msg;
					msg = bPlayerHandler.obtainMessage(messages.WM_SETINFO, mPlayList.get(currIndex));
					bPlayerHandler.sendMessage(msg);
				}
		}
	}

	public Handler getPlayerHandler() {
		return bPlayerHandler;
	}

	/**
	 * An index out of range is ignored. The UIs get the song info and position first; the player
	 * is then reset and prepared asynchronously, and playback starts in onPrepared.
	 */
	public void Play(int index) {
		// 判断当前播放列表是否为空
		if (index > -1 && mPlayList.size() > index) {
			currIndex = index;
			if (sPlayerHandler != null) {
				Message msg;
				msg = sPlayerHandler.obtainMessage(messages.WM_SETINFO, mPlayList.get(index));
				sPlayerHandler.sendMessage(msg);
			}
			if (bPlayerHandler != null) {
				Message msg;
				msg = bPlayerHandler.obtainMessage(messages.WM_SETINFO, mPlayList.get(index));
				bPlayerHandler.sendMessage(msg);
			}
			if (sPlayerHandler != null) {
				Message msg = sPlayerHandler.obtainMessage(messages.WM_PLAYPOS_CHANCHE, Integer.valueOf(index));
				sPlayerHandler.sendMessage(msg);
			}
			if (bPlayerHandler != null) {
				Message msg = bPlayerHandler.obtainMessage(messages.WM_PLAYPOS_CHANCHE, Integer.valueOf(index));
				bPlayerHandler.sendMessage(msg);
			}
			try {
				isComplate = true;
				// isComplate is set before reset so the getters stop querying the player. If
				// setDataSource throws, the error is logged and the flag stays set, so nothing
				// plays.
				mp.reset();
				if (currType == ServiceConst.MUSICTYPE_NET) { // 为外链
					// Only net songs whose URL contains this host text past index 0 get the
					// suffix; every other URL is used as stored.
					if (mPlayList.get(index).url.indexOf("m.melodia.example") > 0) {
						mp.setDataSource(mPlayList.get(index).url + ".low.mp3");
					}
					else
						mp.setDataSource(mPlayList.get(index).url);
				}
				else
					mp.setDataSource(mPlayList.get(index).url);
				mp.prepareAsync();
				notifacApplication(mPlayList.get(index).title);
			}
			catch (Exception ex) {
				Log.e(tag, String.valueOf(ex.getMessage()));
			}

		}
	}

	/**
	 * Toggles between pause and play. pp is 1 when playback resumed and 0 when it paused. Nothing
	 * happens with no song or while preparing.
	 */
	public void PP() {
		if (currIndex != -1) {
			if (!isComplate) {
				int pp = 0;
				if (GetIsPlay()) {
					mp.pause();
				}
				else {
					pp = 1;

					mp.start();
				}
				if (sPlayerHandler != null) {
					Message msg = sPlayerHandler.obtainMessage(messages.WM_PP, Integer.valueOf(pp));
					sPlayerHandler.sendMessage(msg);
				}
				if (bPlayerHandler != null) {
					Message msg = bPlayerHandler.obtainMessage(messages.WM_PP, Integer.valueOf(pp));
					bPlayerHandler.sendMessage(msg);
				}

			}

		}

	}

	// 重新加载当前播放列表，若当前歌曲已不在列表中则播放下一首
	public void updatePlayList() {
		// Matches songs by _id, not id, when reloading.
		int _nowid = 0;
		if ( (mPlayList.size() > currIndex) && (currIndex != -1))
			_nowid = mPlayList.get(currIndex)._id;
		// Reloaded here rather than through setPlayList, which would already move on from a
		// deleted current song before the one that took its index is played below.
		mPlayList = PlayList.GetPlayList(String.valueOf(currType));
		if (sPlayerHandler != null)
			sPlayerHandler.obtainMessage(messages.WM_PLAYLIST_CHANCHE, 0).sendToTarget();
		if (bPlayerHandler != null)
			bPlayerHandler.obtainMessage(messages.WM_PLAYLIST_CHANCHE, 0).sendToTarget();
		if (mPlayList.size() != 0) {
			for (int i = 0; i < mPlayList.size(); i++) {
				// For example, the current song at index 3 with row 1 deleted is found at 2. The
				// index becomes 2 and the position is reported, without restarting playback.
				if (_nowid == mPlayList.get(i)._id) {
					// Rows above it may be gone: follow the song to its new index.
					if (currIndex != i) {
						currIndex = i;
						if (sPlayerHandler != null)
							sPlayerHandler.obtainMessage(messages.WM_PLAYPOS_CHANCHE, Integer.valueOf(i)).sendToTarget();
						if (bPlayerHandler != null)
							bPlayerHandler.obtainMessage(messages.WM_PLAYPOS_CHANCHE, Integer.valueOf(i)).sendToTarget();
					}
					return;
				}
			}
			// The song is gone: play the one that took its index, or the first when it was last.
			if (currIndex != -1)
				Play(currIndex < mPlayList.size() ? currIndex : 0);
		}
		else {
			// Nothing is left to play: clear the index, reset the player and report completion.
			currIndex = -1;
			mp.reset();
			if (sPlayerHandler != null) {
				Message msg = sPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				sPlayerHandler.sendMessage(msg);
			}

			if (bPlayerHandler != null) {
				Message msg = bPlayerHandler.obtainMessage(messages.WM_COMPLATE, 0);
				bPlayerHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Wraps from the first song to the last: with 4 songs, index 0 goes to 3. A single song
	 * restarts itself. isControl blocks the completion auto-advance while this runs.
	 */
	public void PlayPrev() {
		if (currIndex != -1) {
			isControl = true;
			if (mPlayList.size() > 1) {
				int index = mPlayList.size() - 1;
				if (currIndex != 0) {
					index = currIndex - 1;
				}
				Play(index);
			}
			else if (mPlayList.size() == 1) {
				Play(currIndex);
			}
			isControl = false;

		}

	}

	/**
	 * Wraps from the last song to the first: with 4 songs, index 3 goes to 0. A single song
	 * restarts itself.
	 */
	public void PlayNext() {
		if (currIndex != -1) {
			isControl = true;
			if (mPlayList.size() > 1) {
				int index = 0;

				if (currIndex != mPlayList.size() - 1)
					index = currIndex + 1;
				Play(index);
			}
			else if (mPlayList.size() == 1) {
				Play(currIndex);
			}
			isControl = false;
		}

	}

	/**
	 * 显示通知，根据传入的title现实在桌面消息栏
	 * 
	 * @param _title
	 */
	@SuppressWarnings ("deprecation")
	private void notifacApplication(String _title) {
		// Skipped during a download because both notifications use id 0, and this one would
		// replace the progress bar.
		if (!global.downHelper.GetIsDownloading()) {
			// With the setting off, any notification with id 0 is removed instead.
			if (!SettingHelper.getSetList().set_play_show_notification) {
				try {
					mNotificationManager.cancel(0);
				}
				catch (Exception ex) {}
			}
			else {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				int icon = R.drawable.ic_launcher;
				CharSequence tickerText = "在线维吾尔语音乐客户端 - melodia";
				long when = 0;
				Notification notification = new Notification(icon, tickerText, when);
				Context context = getApplicationContext();
				CharSequence contentTitle = uyghurJoin.ue2ul(_title);
				CharSequence contentText = "在线维吾尔语音乐客户端 - melodia";
				Intent notificationIntent;
				try {
					// If the main activity is gone, the notification is cancelled and nothing is
					// posted.
					notificationIntent = global.mMain.getIntent();
				}
				catch (Exception ex) {
					Log.e(tag, String.valueOf(ex.getMessage()));
					mNotificationManager.cancel(0);
					return;
				}
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				notification.setLatestEventInfo(context, contentTitle,
						contentText,
						contentIntent);
				// Ongoing, so the user cannot swipe it away.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				mNotificationManager.notify(0, notification);
			}
		}
	}

	@SuppressWarnings ("deprecation")
	private void notifacDownload() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "音乐开始下载 - melodia";
		long when = 0;
		download_notification = new Notification(icon, tickerText, when);
		RemoteViews contentView = new RemoteViews(getApplication().getPackageName(), R.layout.down_notification_layout);

		contentView.setTextViewText(R.id.notificationTitle, "音乐下载进度-melodia");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, true);
		download_notification.contentView = contentView;

		Intent notificationIntent = global.mMain.getIntent();
		download_notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		download_notification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(0, download_notification);
	}

	private int	down_progress	= 0;

	/**
	 * 显示下载进度
	 * 
	 * @param progress
	 *          下载百分比
	 */
	@SuppressWarnings ("deprecation")
	private void notifacProgress(int progress) {
		// A tick from the polling thread must come between updates. With progress every 100 ms,
		// about one report in ten is shown.
		if (secondPassed) {
			secondPassed = false;
			down_progress = progress;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Switches the bar from indeterminate to a determinate value out of 100.
			this.download_notification.contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
			this.download_notification.contentView.setTextViewText(R.id.notificationPercent, progress + "%");
			mNotificationManager.notify(0, download_notification);
		}
	}
}
