/*
 * Reuses the about layout to show the warning string under a feedback title, and the title bar's
 * left button closes the activity.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridetix.nahxa.R;

public class Warning extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_about_layout);
		init();
	}

	private void init() {
		((TextView)findViewById(R.id.about_info)).setText(R.string.warning);
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.feedback);
		// The left button only finishes the activity and sets no result.
		findViewById(R.id.title_bar_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
}
