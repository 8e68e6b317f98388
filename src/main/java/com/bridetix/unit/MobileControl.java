/*
 * Static helpers that connect UI actions to phone services: message boxes, SIM carrier detection,
 * long-press popup menus for local and online songs, ringtone setting, SMS sending, song
 * downloads, and web or banner navigation. Each popup method inflates a full-screen menu, places
 * it near the pressed row, and wires each button to another helper here, such as setRingBell,
 * GetRingRequest, DownloadSong or a share dialog. Carrier detection feeds both GetRingRequest and
 * SetRing. Several paths read the shared global.mMain, global.mService and global.downHelper, so
 * these must be set before the menus or banner actions are used.
 */
package com.bridetix.unit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.Activitys.ContentWeb;
import com.bridetix.nahxa.ContextUtil;
import com.bridetix.nahxa.R;
import com.bridetix.nahxa.service.PlayList;
import com.bridetix.ui.UDialogShare;
import com.bridetix.ui.UMsgBox;
import com.bridetix.ui.adapter.LocalListAdapter;
import com.bridetix.unit.commonType.plyList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.ServiceConst;
import com.bridetix.unit.consts.global;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 手机类别控制工具类
 */
public class MobileControl {
 
	/**
	 * Both overloads show a UMsgBox at once; this one takes a string resource id, the next takes
	 * ready text.
	 */
	public static void msgBox(Context context,int ressid) {
		UMsgBox dlg = new UMsgBox(context, ressid);
		dlg.show();
	}
 
	public static void msgBox(Context context,String cnt) {
		UMsgBox dlg = new UMsgBox(context, cnt);
		dlg.show();
	}

	public static int getMobileType() {
		TelephonyManager telManager = (TelephonyManager) ContextUtil
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the SIM operator code as a string, which is matched against the
		// fixed code lists below; any code not in a list falls through to MOBILE_TYPE_NONE.
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
					|| operator.equals("46007") || operator.equals("46008")) {
				// 中国移动
				return GlobalConst.MOBILE_TYPE_MOBILE;
			} else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
				// 中国联通
				return GlobalConst.MOBILE_TYPE_UNICOM;
			} else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
				// 中国电信
				return GlobalConst.MOBILE_TYPE_TELECOM;
			}
		}
		return GlobalConst.MOBILE_TYPE_NONE;
	}




	public static PopupWindow showLocalPOPUP(final Context context,
			final View parentView, View DecorView,final LocalListAdapter adap,final int _index,final int arg_mt) {
		// The entry is read once, before the menu opens, so the info and ringtone buttons act on
		// this snapshot even if the adapter's list changes later.
		final plyList list=(plyList)adap.getItem(_index);
		
		View music_popupwindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.longmenu_local, null);
		
		/* 显示选择用PopupWindow */
		final PopupWindow mPopupWindow = new PopupWindow(music_popupwindow,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopupWindow.getContentView().setBackgroundDrawable(
				new BitmapDrawable());
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPopupWindow
				.getContentView().findViewById(R.id.ui_popup_menu1)
				.getLayoutParams();
		int[] point = new int[2];
		parentView.getLocationOnScreen(point);

		// The top margin places the menu half a row above the pressed view: with the view at
		// screen y 400 and height 100, the margin is 400 - 50 = 350.
		lp.setMargins(0, point[1] - parentView.getHeight() / 2, 0, 0);
		mPopupWindow.getContentView().findViewById(R.id.ui_popup_menu1)
				.setLayoutParams(lp);
		mPopupWindow
				.getContentView()
				.findViewById(R.id.ui_popup_menu1)
				.setAnimation(
						AnimationUtils.loadAnimation(context,
								R.anim.popup_grow_from_bottomleft_to_topright));
		// The popup is shown at 0,0 of DecorView and fills the screen, so the margin set above
		// does the real placement.
		mPopupWindow.showAtLocation(DecorView, Gravity.NO_GRAVITY, 0, 0);
		/* 显示选择用PopupWindow完毕 */

		mPopupWindow.getContentView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping the backdrop outside the buttons closes the menu; the buttons
						// handle their own clicks.
						mPopupWindow.dismiss();
					}
				});

		mPopupWindow.getContentView().findViewById(R.id.go_ring)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						File f = new File(list.url);
						String len = "0MB";
						// The file name is everything after the last slash; with no slash,
						// lastIndexOf gives -1 and the whole url is kept.
						String filename = list.url.substring(list.url.lastIndexOf("/") + 1);
						// len and time keep these placeholders if reading the file below throws.
						String time = "2011-1-1";
	
						try {
							// Converts bytes to megabytes with two decimals: 3,145,728 bytes gives
							// 3.00MB, and a missing file has length 0 and shows 0.00MB.
							len = String.format("%.2fMB", f.length() / (1024f * 1024f));
							Date d = new Date(f.lastModified());
							SimpleDateFormat sf = new SimpleDateFormat(
									"yyyy/MM/dd  HH:mm:ss");
							time = sf.format(d);
	
						} catch (Exception ex) {
							Log.e("context menu",
									String.valueOf(ex.getMessage()));
						}
						String cnt = String.format(context.getString(R.string.info_format),filename,
								len, time);
						MobileControl.msgBox(context,cnt );
					}
				});
		mPopupWindow.getContentView().findViewById(R.id.go_download)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						
						// The go_download button in this menu asks for confirmation and then sets
						// the file as the ringtone; only the sure button is wired, and the toast
						// reports setRingBell's result.
						final UMsgBox dlg = new UMsgBox(context,
								context.getString(R.string.bell_warning),false);
						dlg.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								if(setRingBell(context,list.url)){
									FontController.showToast(R.string.bell_suc);
								}else{
									FontController.showToast(R.string.bell_err);
								}
							}
						});
						dlg.show();
					}
				});
		mPopupWindow.getContentView().findViewById(R.id.go_share)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPopupWindow.dismiss();

						(new Handler() {
							// Passes the row's _id to PlayList.delPlayList as the "_id=?"
							// selection, then removes the row from the adapter's list. It asks the
							// service to reload only when the service's current type equals
							// arg_mt. The id is read before remove, so the position has not yet
							// shifted.
							public void handleMessage(Message msg) {
								ArrayList<plyList> _list=adap.getList();
								PlayList.delPlayList("_id=?",
										new String[] { _list.get(_index)._id + "" });
								_list.remove(_index);
								adap.notifyDataSetChanged();
								if(global.mService.GetCurrentType()==arg_mt){
									global.mService.updatePlayList();
								}
							}
						}).sendEmptyMessage(1);

					}
				});

		return mPopupWindow;
	}

	/**
	 * 设置铃声
	 */
	static boolean setRingBell(Context context, String url) {
		  // r starts true and is cleared only by an exception; a null insert result returns false
		  // directly.
		  boolean r=true;
		try {
			File sdfile = new File(url);

			ContentValues values = new ContentValues();

			values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());

			values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());

			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

			// These flags mark the new media row as a ringtone and as nothing else.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

			values.put(MediaStore.Audio.Media.IS_ALARM, false);

			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile
					.getAbsolutePath());
			Uri newUri = context
					.getContentResolver()
					.insert(uri,
							values);
			if (newUri == null)
				return false;
			// Only a successful insert reaches this call, which makes the new row's uri the
			// default phone ringtone.
			RingtoneManager.setActualDefaultRingtoneUri(
					context,
					RingtoneManager.TYPE_RINGTONE,
					newUri);

		} catch (Exception e) {
			r=false;
		}
		return r;
	}

	/**
	 * Uses the same menu placement as showLocalPOPUP, but for an online song given by its fields.
	 * The buttons request ring info by id, start a download, or open a share dialog with title,
	 * singer, id and url.
	 */
	public static PopupWindow showFastPOPUP(final Context context,
			final View parentView, View DecorView, final String id,
			final String url, final String lrc, final String img,
			final String singer, final String title) {
		View music_popupwindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.longmenu, null);
		/* 显示选择用PopupWindow */
		final PopupWindow mPopupWindow = new PopupWindow(music_popupwindow,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopupWindow.getContentView().setBackgroundDrawable(
				new BitmapDrawable());
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPopupWindow
				.getContentView().findViewById(R.id.ui_popup_menu1)
				.getLayoutParams();
		int[] point = new int[2];
		parentView.getLocationOnScreen(point);

		lp.setMargins(0, point[1] - parentView.getHeight() / 2, 0, 0);
		mPopupWindow.getContentView().findViewById(R.id.ui_popup_menu1)
				.setLayoutParams(lp);
		mPopupWindow
				.getContentView()
				.findViewById(R.id.ui_popup_menu1)
				.setAnimation(
						AnimationUtils.loadAnimation(context,
								R.anim.popup_grow_from_bottomleft_to_topright));
		mPopupWindow.showAtLocation(DecorView, Gravity.NO_GRAVITY, 0, 0);
		/* 显示选择用PopupWindow完毕 */

		mPopupWindow.getContentView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mPopupWindow.dismiss();
					}
				});

		mPopupWindow.getContentView().findViewById(R.id.go_ring)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						GetRingRequest(context, id);
					}
				});
		mPopupWindow.getContentView().findViewById(R.id.go_download)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						DownloadSong(context, id, url, lrc, img, singer, title);

					}
				});
		mPopupWindow.getContentView().findViewById(R.id.go_share)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPopupWindow.dismiss();

						UDialogShare dlg = new UDialogShare(context,title,singer,id,url);
						dlg.show();
					}
				});

		return mPopupWindow;
	}

	public static PopupWindow showFastPOPUP(Context context,
			View parentView, View DecorView, Node node) {
		// Unpacks the node's id, url, lrc, img, songer and title attributes, with songer feeding
		// singer. A missing attribute makes getNamedItem return null, so the call throws before
		// any popup shows.
		return showFastPOPUP(context, parentView, DecorView,
				node.getAttributes().getNamedItem("id").getNodeValue(),
				node.getAttributes().getNamedItem("url").getNodeValue(),
				node.getAttributes().getNamedItem("lrc").getNodeValue(),
				node.getAttributes().getNamedItem("img").getNodeValue(),
				node.getAttributes().getNamedItem("songer").getNodeValue(),
				node.getAttributes().getNamedItem("title").getNodeValue());
	}

	public static void GetRingRequest(Context context, String id) {
		int mType = getMobileType();
		// With no recognised carrier, an error box is shown and no request is made; otherwise
		// AsyncUtil gets the ring-info action, the carrier type and the song id.
		if (mType == GlobalConst.MOBILE_TYPE_NONE) {
			UMsgBox dlg = new UMsgBox(context, R.string.err_no_card);
			dlg.show();
		} else {
			AsyncUtil util = new AsyncUtil(context,
					GlobalConst.GSL_RING_INFO, mType, null, id);
			util.execute();
		}
	}

	public static void SetRing(final Context context,Node node) {
		// A node of type "item" leads to a confirmed SMS; any other type shows a no-ring message
		// naming the user's carrier.
		if (node.getAttributes().getNamedItem("type").getNodeValue()
				.equals("item")) {

			final NamedNodeMap attr = node.getAttributes();
			// The warning shows the money and company attributes. Confirming sends an SMS whose
			// recipient is the "to" attribute and whose body is the "num" attribute.
			String content = String.format(
					context.getString(R.string.ring_warning), attr
							.getNamedItem("money").getNodeValue(), attr
							.getNamedItem("company").getNodeValue());
			final UMsgBox dlg = new UMsgBox(context,
					content ,false);

			dlg.findViewById(R.id.sure).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();

							if (SendSMS(attr.getNamedItem("to").getNodeValue(),
									attr.getNamedItem("num").getNodeValue())) {
								FontController.showToast(R.string.send_suc);
							} else {
								FontController.showToast(R.string.send_err);
							}
						}
					});
			dlg.show();
		} else {
			int mt = getMobileType();
			
			String yys;
			// MOBILE_TYPE_NONE falls to the last branch together with the mobile type, and both
			// get str_mobile.
			if (mt == GlobalConst.MOBILE_TYPE_UNICOM) {
				yys = context.getString(R.string.str_unicom);
			} else if (mt == GlobalConst.MOBILE_TYPE_TELECOM) {
				yys = context.getString(R.string.str_telecom);
			} else {
				yys=  context.getString(R.string.str_mobile);
			}
			UMsgBox dlg = new UMsgBox(context,
					String.format(context.getString(R.string.err_no_ring),yys));
			dlg.show();
		}
	}

	public static boolean SendSMS(String to, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		try {
			// true only means sendTextMessage did not throw; with null sent and delivery intents,
			// there is no report of actual delivery.
			smsManager.sendTextMessage(to, null, content, null, null);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	public static void DownloadSong(Context context, Node node) {
		// Same attribute unpacking as the node form of showFastPOPUP; a missing attribute throws
		// before any network check.
		DownloadSong(context, node.getAttributes().getNamedItem("id")
				.getNodeValue(), node.getAttributes().getNamedItem("url")
				.getNodeValue(), node.getAttributes().getNamedItem("lrc")
				.getNodeValue(), node.getAttributes().getNamedItem("img")
				.getNodeValue(), node.getAttributes().getNamedItem("songer")
				.getNodeValue(), node.getAttributes().getNamedItem("title")
				.getNodeValue());
	}

	public static void DownloadSong(Context context, String id, String url,
			String lrc, String img, String singer, String title) {
		
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// When the wifi-only setting is on, any state other than an active wifi network, including
		// no network at all, blocks the download.
		if(SettingHelper.getSetList().set_down_only_wifi
				&& (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)){
			msgBox(context,R.string.down_wifi_err);
		}else{
			// The GetMusicType result decides the path: -1 or a net song may be downloaded, a
			// downloaded song gets the already-downloaded message, and any other type is silently
			// ignored.
			int mt = PlayList.GetMusicType(id);
			if (mt == -1 || mt == ServiceConst.MUSICTYPE_NET) {
				// Only one download runs at a time: if downHelper reports one in progress, the
				// user is told and nothing is queued.
				if (global.downHelper.GetIsDownloading()) {
					msgBox(context,
							R.string.err_download_have);
				} else {
					plyList pl = new plyList();
					// id must be a decimal integer string, or parseInt throws
					// NumberFormatException out of this method.
					pl.id = Integer.parseInt(id);
					pl.img = img;
					pl.lrc = lrc;
					pl.musictype = ServiceConst.MUSICTYPE_NET;
					pl.singer = singer;
					pl.title = title;
					pl.url = url;
					AsyncUtil util = new AsyncUtil(context,
							GlobalConst.ACTION_DOWN_SONG, pl, null,null);
					util.execute();
				}
			} else if (mt == ServiceConst.MUSICTYPE_DOWN) {
				msgBox(context,
						R.string.err_download_was);
			} 
		}
	}

	/**
	 * 显示网页
	 * @param context		context
	 * @param url			url
	 */
	public static void showWeb(final Context context, final String url) {
		Intent intent = new Intent(context,ContentWeb.class);
		intent.putExtra("url", url);
		// context should be an Activity, since no new-task flag is added before startActivity.
		context.startActivity(intent);
	}
	/**
	 * 处理uielan点击
	 */
	public static void showElanContent(final Context context, final String action,final String content){
		// action must be non-null. "http" opens content as a url, "null" or "none" show a fixed
		// message on global.mMain rather than on context, "album" asks the main screen to show
		// that album's songs, and any other action does nothing.
		if(action.equals("http")){
			showWeb(context, content);
		}else if(action.equals("null")||action.equals("none")){
			msgBox(global.mMain,R.string.ads_content);
		}else if(action.equals("album")){
			global.mMain.showAlbumSong(content);
		}
	}
}
