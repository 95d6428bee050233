package com.belderix.bta.page.scene.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * 请求列表中RecyclerView中某一个Item的ViewHolder父类
 * RecyclerView中一个项目 = 一个ViewHolder + data
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
	protected BasePresenter mBasePresenter = null;	// 对应的presenter
	protected OnItemClickListener mOnItemClickListener = null;	// 点击ViewHolder的回调
	/**
	 * Set only by update(), so it stays null until the holder is first bound.
	 */
	protected Serializable mData = null;	// 属于该ViewHolder的数据，当然也是Serializable形式

	/**
	 * ViewHolder的构造函数，一般需要添加一些xml里的控件
	 * @param itemView
	 */
	public BaseViewHolder(View itemView)
	{
		super(itemView);
	}

	/**
	 * 绑定该ViewHolder的presenter
	 * @param basePresenter	presenter
	 */
	public void setPresenter(BasePresenter basePresenter)
	{
		this.mBasePresenter = basePresenter;
	}

	/**
	 * 提供设置onItemClick的回调的接口并将之缓存，应在onBindViewHolder()里实现给View设置该回调的代码
	 * @param onClickListener 点击ViewHolder的回调
	 */
	public void setOnClickListener(OnItemClickListener onClickListener)
	{
		// Only stores the listener. The subclass must attach it to its views when binding, or
		// clicks do nothing.
		this.mOnItemClickListener = onClickListener;
	}

	/**
	 * 负责更新ViewHolder和position相应的视图的函数，在子类实现
	 * @param data 传入position位置的数据
	 * @param position 定位在哪个位置的数据
	 */
	@CallSuper
	public void update(Serializable data, int position)
	{
		// Overrides must call super so mData matches the bound position.
		this.mData = data;
	}

	public abstract @LayoutRes int getLayoutId();

	/**
	 * 点击ViewHolder的回调接口需要传入的参数包括点击的view和相关信息，并建议在方法中给View设置该回调的代码
	 */
	public interface OnItemClickListener
	{
		/**
		 * @param v	点击的view本身
		 * @param data 点击的位置对应的data
		 */
		void onItemClick(View v, Serializable data);
	}
}
