package com.belderix.bta.page.scene.intelligence.data;

import java.io.Serializable;

/**
 * 空run列表对应的数据封装
 *
 */
public class EmptyData implements Serializable {
    /**
     * 智能场景分组id
     * <p>
     * intelligence
     */
    public String groupId;
}
