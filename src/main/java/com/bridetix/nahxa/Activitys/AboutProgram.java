/*
 * Shows an about screen: the about_info string is formatted with the installed package's version
 * name, and "1.0" is used when the package info lookup fails. The title bar's left button closes
 * the screen.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridetix.nahxa.R;

public class AboutProgram extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_about_layout);

		init();
	}

	private void init() {
		PackageManager packageManager = AboutProgram.this.getPackageManager();

		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
		}
		// This default stays in place when getPackageInfo threw and packInfo is still null.
		String ver = "1.0";

		if (packInfo != null) {
			ver = packInfo.versionName + "";
		}

		// The about_info string is used as a format pattern, with ver as its only argument.
		String About = String.format(getString(R.string.about_info), ver);

		((TextView) findViewById(R.id.about_info)).setText(About);
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.about);
		findViewById(R.id.title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AboutProgram.this.finish();
					}
				});
	}
}
