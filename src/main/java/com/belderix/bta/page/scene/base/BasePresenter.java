/*
 * Minimal presenter contract whose single method, die, marks the presenter as finished.
 */
package com.belderix.bta.page.scene.base;

/**
 * MVP中的P抽象成的接口，其中die函数由子类负责实现
 */
public interface BasePresenter
{
	void die();
}
