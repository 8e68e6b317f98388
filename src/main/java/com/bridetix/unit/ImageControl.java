/*
 * Entry points that start an AsyncUtil task to fetch an image or lyric text from a URL; a non-null
 * result reaches the Handler as obj with what 0.
 */
package com.bridetix.unit;

import android.content.Context;
import android.os.Handler;

import com.bridetix.unit.consts.GlobalConst;

public class ImageControl {
	
	public static void SetImage(Context ctx, Handler target,String url)
	{
		AsyncUtil utl = new AsyncUtil(ctx, GlobalConst.ACTION_SETIMAGE, target, null, url);
		utl.execute();
	}
	
	public static void SetLrc(Context ctx, Handler target,String url)
	{
		AsyncUtil utl = new AsyncUtil(ctx, GlobalConst.ACTION_SETPLAYER_URL, target, null, url);
		utl.execute();
	}
}
