/*
 * Highlights which of three tab items matches the page a flow view has switched to; the scroll and
 * attach callbacks do nothing.
 */
package com.bridetix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bridetix.nahxa.R;
import com.bridetix.ui.spec.FlowIndicator;
import com.bridetix.ui.spec.ViewFlow;

public class MaintabIndector extends LinearLayout implements FlowIndicator {

	public MaintabIndector(Context context,AttributeSet attrs) {
        super(context,attrs);
    }
	
	public MaintabIndector(Context context){
		 super(context);
	}
	
    /**
     * Clears the selected state on all three items, then sets it on the one at position, so
     * exactly one stays highlighted; a position outside 0 to 2 throws on the array index.
     */
    public void onSwitched(View view, int position) {
    	
    	View[] home_item = new View[]{
    			 findViewById(R.id.home_item_1),
    			 findViewById(R.id.home_item_2),
    			 findViewById(R.id.home_item_3)
    	 };
    	for(int i = 0;i<3;i++){
    		home_item[i].setSelected(false);
    	}
    	home_item[position].setSelected(true);
    	
    }

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		
	}
}
