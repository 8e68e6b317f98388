/*
 * Lists ring items that AsyncUtil loads for the type passed in the intent, plays the item the user
 * taps, and lets the user confirm sending a text message for it. Taps are split by the node's type
 * attribute. A "more" node asks AsyncUtil for the next page, and an "item" node copies its
 * attributes into the m-fields and opens the preview panel. The reload button reads mMoney,
 * mCompany, mTo and mNum, so it relies on an item having been chosen first.
 */
package com.bridetix.nahxa.Activitys;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetix.nahxa.R;
import com.bridetix.ui.UMsgBox;
import com.bridetix.ui.adapter.RingAdapter;
import com.bridetix.unit.AsyncUtil;
import com.bridetix.unit.FontController;
import com.bridetix.unit.MobileControl;
import com.bridetix.unit.consts.GlobalConst;
import com.bridetix.unit.consts.global;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppRing extends Activity {
	private String mTitle = null;
	private String mUrl = null;
	private String mMoney = null;
	private String mCompany = null;
	private String mTo = null;
	private String mNum = null;
	/**
	 * The current preview player; it is replaced on each item tap and released on back.
	 */
	private MediaPlayer mp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ring);

		init();
	}

	private void showPanel() {
		View view = findViewById(R.id.ring_panel);

		view.setAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_enter));
		view.setVisibility(View.VISIBLE);

		// Releases the player from an earlier tap before a new one is created, so two previews are
		// not left playing at once.
		if (mp != null) {
			try {
				mp.stop();
				mp.reset();
				mp.release();
			} catch (Exception e) {
			}
		}

		try {
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mUrl);
			// Preparation runs in the background, and the prepared listener below starts playback
			// once the stream is ready.
			mp.prepareAsync();
		} catch (Exception e) {			
		}
		
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {				
				mp.start();
			}
		});

		// When global.mService reports that it is playing, PP() is called on it before the preview
		// starts.
		if (global.mService!=null && global.mService.GetIsPlay()) {
			global.mService.PP();
		}

		((TextView) findViewById(R.id.ring_title)).setText(mTitle);
	}

	private void init() {
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.good_ring);
		findViewById(R.id.title_bar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// -1 means no type extra was passed; in that case no list is loaded and no item listener
		// is set.
		int mt = getIntent().getIntExtra("type", -1);

		if (mt != -1) {
			// The list and the empty-state view are hidden before both are handed to AsyncUtil,
			// along with the type as a string.
			findViewById(R.id.ting_plaza_search_list).setVisibility(View.GONE);
			findViewById(R.id.search_norsword_empty)
					.setVisibility(View.GONE);

			ListView listview = (ListView) findViewById(R.id.ting_plaza_search_list);
			AsyncUtil util = new AsyncUtil(AppRing.this,
					GlobalConst.GSL_RING, listview, findViewById(R.id.search_norsword_empty),
					mt + "");
			util.execute();

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					RingAdapter adap = (RingAdapter) parent.getAdapter();

					Node node = (Node) parent.getItemAtPosition(position);

					if (node.getAttributes().getNamedItem("type").getNodeValue()
							.equals("more")) {
						// The isMoring check keeps a repeated tap from starting a second
						// GSL_RING_MORE load.
						if (!adap.isMoring()) {
							adap.More(true);

							AsyncUtil moreUtil = new AsyncUtil(AppRing.this,
									GlobalConst.GSL_RING_MORE,
									parent.getAdapter(), node.getAttributes()
											.getNamedItem("value").getNodeValue(),
									mt + "");
							moreUtil.execute();
						}
					} else if (node
							.getAttributes().getNamedItem("type").getNodeValue()
							.equals("item")) {
						// Marks the tapped row in the adapter before the panel opens.
						adap.setSelection(position);						
						NamedNodeMap attr = node.getAttributes();
						mTitle = attr.getNamedItem("title").getNodeValue();
						mUrl = attr.getNamedItem("url").getNodeValue();
						mMoney = attr.getNamedItem("money").getNodeValue();
						mCompany = attr.getNamedItem("company").getNodeValue();
						mTo = attr.getNamedItem("to").getNodeValue();
						mNum = attr.getNamedItem("num").getNodeValue();
						
						showPanel();
					}
				}
			});
		}

		findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ring_warning is filled with the chosen item's money and company values before
				// the user confirms.
				String content = String.format(getString(R.string.ring_warning), mMoney, mCompany);
				
				final UMsgBox dlg = new UMsgBox(AppRing.this, content, false);
				dlg.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// The boolean result of SendSMS picks the success or the failure toast.
						if(MobileControl.SendSMS(mTo, mNum)){
							FontController.showToast(R.string.send_suc);
						}else{
							FontController.showToast(R.string.send_err);
						}
					}
				});
				dlg.show();
			}
		});
	}

	@Override
	public void onBackPressed() {		
		// Stops and releases the preview player before leaving; exceptions from a player in an
		// unsuitable state are ignored.
		if (mp != null) {
			try {
				mp.stop();
				mp.reset();
				mp.release();
			} catch (Exception e) {
			}
		}	
		
		finish();
	}
}
