package com.belderix.bta.page.scene.base;

/**
 * 提供资源接口，用于提供视图所在上下文对应的资源经过一些处理后指定的资源
 */
public interface ResourceProvider
{
	/**
	 * @param colorId 资源id
	 * @return  int上下文对应的资源经过一些处理后指定的颜色资源
	 */
	int getColor(int colorId);
}
