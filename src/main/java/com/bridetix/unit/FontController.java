/*
 * Shared font helper: loads one typeface from app assets on first use and caches it statically. It
 * applies that font recursively to every TextView under a view, and shows short toasts whose text
 * first passes through uyghurJoin.AylanK.
 */
package com.bridetix.unit;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetix.nahxa.ContextUtil;

public class FontController
{
	private static Typeface txtFnt;

	public static Typeface getTypeface()
	{
		// Not synchronized; the first caller creates the Typeface and later calls reuse it.
		if (txtFnt == null)
		{
			txtFnt = Typeface.createFromAsset(ContextUtil.getInstance().getAssets(), "fonts/UKIJTUT.ttf");
		}
		return txtFnt;
	}

	/**
	 * 嵌套多层布局的字体设置
	 */
	public static void setDialogText(View v)
	{
		// ViewGroups are descended into; only leaf TextViews get the font, and other views are
		// left unchanged.
		if (v instanceof ViewGroup)
		{
			ViewGroup vp = (ViewGroup) v;
			for (int i = 0, c = vp.getChildCount(); i < c; i++)
			{
				View vv = vp.getChildAt(i);
				setDialogText(vv);
			}
		}
		else if (v instanceof TextView)
		{
			TextView tv = (TextView) v;
			tv.setTypeface(getTypeface());
			int grv = tv.getGravity();
			tv.setGravity(android.view.Gravity.CENTER);
			tv.setGravity(grv);
		}
	}
	
	public static void showToast(int rid)
	{
		Toast toast = Toast.makeText(ContextUtil.getInstance(), uyghurJoin.AylanK( ContextUtil.getInstance().getString(rid) ) , Toast.LENGTH_SHORT);
		toast.show();
		FontController.setDialogText(toast.getView());
	}

}
