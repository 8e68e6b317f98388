/*
 * Lets the user pick a share target from a list, then sends the song's title, singer, url and a
 * page link built from its id. A tap on a list row stores the chosen row in the ShareAdapter. The
 * sure button reads that index back, closes the dialog and passes everything to ShareHelper.
 */
package com.bridetix.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridetix.helper.ShareHelper;
import com.bridetix.nahxa.R;
import com.bridetix.ui.adapter.ShareAdapter;

public class UDialogShare extends Dialog{

	private Context context = null;
	private String title;
	private String singer;
	private String url;
	private String id;
	
	public UDialogShare(Context context,String title,String singer,String id,String url) {
		super(context,R.style.CustomDialog);
		setContentView(R.layout.ui_share_layout);
		this.context = context;
		this.title = title;
		this.singer = singer;
		this.id = id;
		this.url = url;
		init();
	}

	private void init(){
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The share target is the index the adapter holds, which the list's item listener
				// below sets on each tap.
				ShareAdapter adap = (ShareAdapter) ((ListView)findViewById(R.id.choice_list)).getAdapter();
				int i = adap.GetCurrentIndex();
				dismiss();
				Log.e("currindex:",i+"");
				ShareHelper sh = new ShareHelper(context);
				sh.SendShare(i, url, title, singer, "http://m.music.example/show_moile_song.aspx?id=" + id);
			}
		});
		ShareAdapter adap = new ShareAdapter(getContext());
		ListView list = (ListView)findViewById(R.id.choice_list);
		list.setAdapter(adap);
		setCanceledOnTouchOutside(false);
		// Inside this listener, id is the clicked row id and shadows the field used for the share
		// link.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareAdapter adap = (ShareAdapter) parent.getAdapter();
				adap.SetIndexCurr(position);
			}
		});
	}
}
