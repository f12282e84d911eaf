/*
 * Receives its ViewFlow through setViewFlow and scroll positions through onScrolled, besides
 * ViewSwitchListener's methods.
 */
package com.fentadex.oldnoble.adapter;

public  interface FlowIndicator
	extends ViewFlow.ViewSwitchListener
{
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
