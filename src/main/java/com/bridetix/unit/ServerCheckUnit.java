/*
 * Runs a periodic server check and applies its reply. StartCheck sends an AsyncUtil request only
 * when the main screen exists and ElanHelper reports the time is up, and its handler passes the
 * reply to ProcessCheck. ProcessCheck turns the first ten nodes into banner entries, stores them
 * and pushes them to both banner views. It then passes the eleventh node to checkUpdate, which
 * offers an update when the installed version name differs.
 */
package com.bridetix.unit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bridetix.helper.ElanHelper;
import com.bridetix.nahxa.Activitys.update;
import com.bridetix.nahxa.R;
import com.bridetix.ui.UElan;
import com.bridetix.ui.UElanSmall;
import com.bridetix.ui.UMsgBox;
import com.bridetix.unit.commonType.elanList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.global;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

public class ServerCheckUnit {

	public static void StartCheck() {
		if (global.mMain != null && ElanHelper.GetIsTimeUP()) {
			AsyncUtil util = new AsyncUtil(global.mMain,
					GlobalConst.GSL_SERVER_CHECK, new Handler() {
						public void handleMessage(Message msg) {
							// msg.obj must be a NodeList, or this cast throws.
							ProcessCheck((NodeList) msg.obj);

						}
					}, null, null);
			util.execute();
		}
	}

	/**
	 * 处理返回结果
	 */
	public static void ProcessCheck(NodeList list) {
		if (global.mMain != null) {
			ArrayList<elanList> elans = new ArrayList<elanList>();
			// The reply must hold at least eleven nodes. Indexes 0 to 9 are banners with img,
			// action and content attributes, and index 10 carries version and url attributes, with
			// its text as the update notes. Fewer nodes or a missing attribute throws here.
			for (int i = 0; i < 10; i++) {
				elans.add(new elanList(list.item(i).getAttributes()
						.getNamedItem("img").getNodeValue(), list.item(i)
						.getAttributes().getNamedItem("action").getNodeValue(),
						list.item(i).getAttributes().getNamedItem("content")
								.getNodeValue()));
			}
			ElanHelper.UpdateList(elans);
			UElan elan = (UElan) global.mMain.findViewById(R.id.elan_item_1);
			elan.SetElan(elans);

			UElanSmall elan2 = (UElanSmall) global.mMain
					.findViewById(R.id.elan_item_2);
			elan2.SetElan(elans);
			checkUpdate(global.mMain,list.item(10).getAttributes()
					.getNamedItem("version").getNodeValue(),list.item(10).getFirstChild().getNodeValue(),list.item(10).getAttributes()
					.getNamedItem("url").getNodeValue());
		}
	}

	public static boolean checkUpdate(final Context context,String version,String content,final String url) {
		
		boolean r=false;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (Exception e) {
		}
		if (packInfo != null) {
			// Concatenating with "" turns a null versionName into the text "null" rather than
			// throwing.
			String ver = packInfo.versionName + "";
			// Any exact-string difference from the server version, newer or older, triggers the
			// prompt.
			if (!ver.equals(version)) {
				String cnt = String.format(
						context.getString(R.string.update_confirm), content);
				final UMsgBox dlg = new UMsgBox(context,
						cnt ,false);
				dlg.show();
				
				// The listener is attached after show; the sure button opens the update activity
				// with the url.
				dlg.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
		
						Intent intent = new Intent(context, update.class);
						intent.putExtra("url", url);
						context.startActivity(intent);
					}
				});
				// r reports only that the prompt was shown, not that the user accepted it.
				r=true;
			}
		}
		return r;
	}
}
