package com.bridetix.unit;

import android.content.Context;
import android.os.Handler;

public class ImageControl {
	
	public static void SetImage(Context ctx, Handler target,String url)
	{
		AsyncUtil utl = new AsyncUtil(ctx, 101, target, null, url);
		utl.execute();
	}
	
	public static void SetLrc(Context ctx, Handler target,String url)
	{
		AsyncUtil utl = new AsyncUtil(ctx, 102, target, null, url);
		utl.execute();
	}
}
