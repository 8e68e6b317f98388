/*
 * Builds a plain-text send intent with the title as subject and "title - singer", a line break and
 * the link as body, then opens the system chooser. Its label is the circle text when index is 1
 * and the friend text for any other value.
 */
package com.bridetix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridetix.nahxa.R;

/**
 * Shares a song through Android's chooser; index picks the target label (0 friends, 1 friends'
 * circle), as ShareAdapter lists them.
 */
public class ShareHelper {
	private Context context;

	public ShareHelper(Context context) {
		this.context = context;
	}

	public void SendShare(int index, String url, String title, String singer, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " - " + singer + "\n" + link);
		Intent chooser = Intent.createChooser(intent,
				context.getString(index == 1 ? R.string.share_friend_circle : R.string.share_friend));
		// A start from a context that is not an activity needs a new task, or Android refuses to
		// start it.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
