/*
 * Shows two indicator dots for a two-page flow, drawing the current page's dot with the
 * highlighted image and the other in ash.
 */
package com.bridetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetix.nahxa.R;
import com.bridetix.ui.spec.FlowIndicator;
import com.bridetix.ui.spec.ViewFlow;

public class PlayerIndector extends LinearLayout implements FlowIndicator{

	public PlayerIndector(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
	
	public PlayerIndector(Context context){
		 super(context);
	}
	
	@Override
	public void onSwitched(View view, int position) {
		ImageView img1 = (ImageView) findViewById(R.id.indec1);
		ImageView img2 = (ImageView) findViewById(R.id.indec2);
		img1.setImageResource(R.drawable.ic_playing_point_ash);
		img2.setImageResource(R.drawable.ic_playing_point_ash);
		// Both dots are reset first; then position 0 lights the first dot, and any other value,
		// not only 1, lights the second.
		if(position==0)
			img1.setImageResource(R.drawable.ic_playing_point_current);
		else
			img2.setImageResource(R.drawable.ic_playing_point_current);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		
	}

}
