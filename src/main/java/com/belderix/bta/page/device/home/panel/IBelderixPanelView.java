/*
 * Declares the actions the panel bridges use on the hosting screen.
 */
package com.belderix.bta.page.device.home.panel;

public interface IBelderixPanelView {
	/**
	 * 结束当前的Activity
	 */
	void finishActivity();
	/**
	 * 更新标题
	 */
	void setTitle(String title);

}
