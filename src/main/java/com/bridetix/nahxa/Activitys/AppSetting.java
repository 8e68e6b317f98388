/*
 * Edits the stored settings. init loads a setList from SettingHelper into eight CheckedTextViews,
 * and each row's click flips its box and marks the screen as modified. Nothing is saved while
 * toggling. onBackPressed reads all eight boxes into a new setList and writes it only if some row
 * was clicked. When set_use_ULY or set_use_basic_charachter differs from the loaded values,
 * global.mMain.init() is also called after saving. The other rows start the version query or cache
 * clean-up through AsyncUtil, or open the feedback, about and recommendation pages.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.bridetix.helper.SettingHelper;
import com.bridetix.nahxa.R;
import com.bridetix.unit.AsyncUtil;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.commonType.setList;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.global;

public class AppSetting extends Activity {
	/**
	 * The settings as loaded when the screen opened; onBackPressed compares against them to decide
	 * whether global.mMain.init() must run.
	 */
	private setList list = null;
	/**
	 * Set by any row click, even if a later click restores the original value, so a save can
	 * happen with no net change.
	 */
	private boolean ismodify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_setting_layout);
		init();
	}

	private void init() {
		// Each box starts from the stored value, so any box that was never touched writes the same
		// value back on save.
		list = SettingHelper.getSetList();

		((CheckedTextView) findViewById(R.id.set_showimage_check))
				.setChecked(list.set_showimage);
		((CheckedTextView) findViewById(R.id.set_down_only_wifi_check))
				.setChecked(list.set_down_only_wifi);
		((CheckedTextView) findViewById(R.id.set_next_to_action_check))
				.setChecked(list.set_next_to_action);
		((CheckedTextView) findViewById(R.id.set_play_show_notification_check))
				.setChecked(list.set_play_show_notification);
		((CheckedTextView) findViewById(R.id.set_downcomplate_auto_play_check))
				.setChecked(list.set_downcomplate_auto_play);
		((CheckedTextView) findViewById(R.id.set_use_basic_charachter_check))
				.setChecked(list.set_use_basic_charachter);
		((CheckedTextView) findViewById(R.id.set_use_ULY_check))
				.setChecked(list.set_use_ULY);
		((CheckedTextView) findViewById(R.id.set_use_lock_screen_check))
				.setChecked(list.set_use_lock_screen);

		((TextView) findViewById(R.id.title_bar_title))
				.setText(R.string.play_control);

		// Every toggle row follows the same pattern: the outer row view takes the click, and the
		// inner _check view holds the state that onBackPressed later reads.
		findViewById(R.id.set_showimage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_showimage_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_showimage_check))
										.isChecked());
						// Only marks the change; the new value is read back from the box when the
						// screen is left.
						ismodify = true;
					}
				});

		findViewById(R.id.set_down_only_wifi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_down_only_wifi_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_down_only_wifi_check))
										.isChecked());
						ismodify = true;
					}
				});

		findViewById(R.id.set_next_to_action).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_next_to_action_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_next_to_action_check))
										.isChecked());
						ismodify = true;
					}
				});

		findViewById(R.id.set_play_show_notification).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_play_show_notification_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_play_show_notification_check))
										.isChecked());
						ismodify = true;

					}
				});

		findViewById(R.id.set_downcomplate_auto_play).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_downcomplate_auto_play_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_downcomplate_auto_play_check))
										.isChecked());
						ismodify = true;
					}
				});

		findViewById(R.id.set_use_basic_charachter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_use_basic_charachter_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_use_basic_charachter_check))
										.isChecked());
						ismodify = true;
					}
				});

		findViewById(R.id.set_use_ULY).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_use_ULY_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_use_ULY_check))
										.isChecked());
						ismodify = true;
					}
				});

		findViewById(R.id.set_use_lock_screen).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((CheckedTextView) findViewById(R.id.set_use_lock_screen_check))
								.setChecked(!((CheckedTextView) findViewById(R.id.set_use_lock_screen_check))
										.isChecked());
						ismodify = true;
					}
				});

		// The code passed to AsyncUtil selects the task it runs (the version query here, the cache
		// clean-up below); no list or views are needed.
		findViewById(R.id.chkversion).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AsyncUtil util = new AsyncUtil(AppSetting.this,
								GlobalConst.GSL_QUERY_VERSION, null, null,
								null);
						util.execute();
					}
				});

		findViewById(R.id.layout_feedback).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(AppSetting.this,
								Warning.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.about_sofware).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(AppSetting.this,
								AboutProgram.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.sofware_recommend).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Opens a page bundled in the app's assets, not a remote address.
						MobileControl.showWeb(AppSetting.this,
								"file:///android_asset/friend.html");
					}
				});

		findViewById(R.id.clean_buffer).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						AsyncUtil util = new AsyncUtil(AppSetting.this,
								GlobalConst.ACTION_CLEAN_CACHE, null,
								null, null);
						util.execute();
					}
				});

		// Sends the title-bar back button through onBackPressed so it saves in the same way as the
		// system back key.
		findViewById(R.id.title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Builds the new settings from the check boxes rather than from the loaded list, so every
		// toggle made on this screen is captured.
		setList newlist = new setList();
		newlist.set_showimage = ((CheckedTextView) findViewById(R.id.set_showimage_check))
				.isChecked();
		newlist.set_down_only_wifi = ((CheckedTextView) findViewById(R.id.set_down_only_wifi_check))
				.isChecked();
		newlist.set_next_to_action = ((CheckedTextView) findViewById(R.id.set_next_to_action_check))
				.isChecked();
		newlist.set_play_show_notification = ((CheckedTextView) findViewById(R.id.set_play_show_notification_check))
				.isChecked();
		newlist.set_downcomplate_auto_play = ((CheckedTextView) findViewById(R.id.set_downcomplate_auto_play_check))
				.isChecked();
		newlist.set_use_basic_charachter = ((CheckedTextView) findViewById(R.id.set_use_basic_charachter_check))
				.isChecked();
		newlist.set_use_ULY = ((CheckedTextView) findViewById(R.id.set_use_ULY_check))
				.isChecked();
		newlist.set_use_lock_screen = ((CheckedTextView) findViewById(R.id.set_use_lock_screen_check))
				.isChecked();

		// Example: toggling only set_showimage saves the list without further action, while
		// toggling set_use_ULY also calls global.mMain.init().
		if (ismodify) {
			// Only these two fields decide whether global.mMain.init() runs; both branches save
			// newlist.
			if (list.set_use_ULY == newlist.set_use_ULY
					&& list.set_use_basic_charachter == newlist.set_use_basic_charachter) {
				SettingHelper.UpdateSetList(newlist);
			} else {
				SettingHelper.UpdateSetList(newlist);
				global.mMain.init();
			}
		}
		// Called after the save, so the activity is left only once the settings have been written.
		super.onBackPressed();
	}
}
