package com.belderix.bta.page.scene.intelligence.data;

/**
 * 无网络的默认填充数据,实际没数据
 *
 */
public class NetworkErrorEmptyData extends EmptyData {
}
