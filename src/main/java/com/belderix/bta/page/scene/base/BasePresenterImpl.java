/*
 * Default presenter that records die as a boolean flag. isDestroyed reads the flag, and
 * setIsDestroyed can set or clear it again.
 */
package com.belderix.bta.page.scene.base;

/**
 * MVP中的P的基础实现，实现了其中die函数
 */
public class BasePresenterImpl implements BasePresenter
{
	private boolean mIsDestroyed;	// presenter是否已经die

	@Override
	public void die()
	{
		mIsDestroyed = true;
	}

	/**
	 * 查看presenter是否已经die
	 * @return
	 */
	public boolean isDestroyed()
	{
		return mIsDestroyed;
	}

	/**
	 * 设置presenter的die状态
	 * @param mIsDestroyed die状态
	 */
	public void setIsDestroyed(boolean mIsDestroyed)
	{
		this.mIsDestroyed = mIsDestroyed;
	}
}
