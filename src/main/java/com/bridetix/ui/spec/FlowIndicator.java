/*
 * Listener that receives a ViewFlow, its view-switch events and the old and new scroll offsets.
 */
package com.bridetix.ui.spec;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
