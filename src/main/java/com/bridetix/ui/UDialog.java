/*
 * Custom-styled dialog that shows a title over one of two button rows, chosen by the onlysure
 * flag.
 */
package com.bridetix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bridetix.nahxa.R;

public class UDialog extends Dialog{

	private boolean onlysure = false;
	private String title = "";
	
	public UDialog(Context context,String title,boolean onlysure) {
		super(context,R.style.CustomDialog);
		this.title = title;
		this.onlysure = onlysure;
		// The layout must be set before init, which looks up its views; title and onlysure are
		// assigned first because init reads them.
		setContentView(R.layout.dialog_layout);
		init();
	}

	private void init(){
		
		// Only the cancel and only_sure views get handlers here, and both just close the dialog.
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(R.id.only_sure).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		UTextView tv = (UTextView) findViewById(R.id.dialog_title);
		tv.setText(title);
		
		if(onlysure){
			findViewById(R.id.button_sure).setVisibility(View.VISIBLE);
			findViewById(R.id.button_choice).setVisibility(View.GONE);
		}else{
			findViewById(R.id.button_sure).setVisibility(View.GONE);
			findViewById(R.id.button_choice).setVisibility(View.VISIBLE);
		}
		setCanceledOnTouchOutside(false);
	}
}
