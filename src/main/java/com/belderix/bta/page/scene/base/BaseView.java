package com.belderix.bta.page.scene.base;

import android.content.Context;

/**
 * MVP中的V抽象成的接口
 */
public interface BaseView<T>
{
	/**
	 * 弹出toast
	 * @param text
	 */
	void showToast(final String text);

	/**
	 * 展示加载对话框
	 */
	void showLoading();

	/**
	 * 展示加载对话框
	 * @param message	加载对话框中显示的内容信息
	 */
	void showLoading(String message);

	/**
	 * 关闭加载对话框
	 */
	void dismissLoading();

	/**
	 * 获取上下文
	 * @return 上下文
	 */
	Context getContext();

	/**
	 * 设置presenter的接口
	 * @param presenter 相应的presenter
	 */
	void setPresenter(T presenter);
}
