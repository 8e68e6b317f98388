/*
 * Shows the equalizer presets in a list with the CustomDialog style. A tap marks the row in the
 * adapter and sends its position to the service as the preset, and cancel dismisses.
 */
package com.bridetix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridetix.nahxa.R;
import com.bridetix.ui.adapter.AudioEqualAdapter;
import com.bridetix.unit.consts.global;

/**
 * Equalizer dialog: a tap checks a preset and applies it through the service.
 */
public class UDialogAudio extends Dialog {

	public UDialogAudio(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.audio_quality_strategy_dialog_layout);
		ListView list = (ListView) findViewById(R.id.choice_list);
		list.setAdapter(new AudioEqualAdapter(context));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AudioEqualAdapter) parent.getAdapter()).SetIndexCurr(position);
				// The row position is used as the preset number, so the adapter's rows must follow
				// the service's preset order.
				global.mService.SetEqual(position);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
