/*
 * Holds one page of scenes: the total count, page number, page size and the Scene list for that
 * page. The boxed numbers stay null when not filled in.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneWrapper implements Serializable {
    /**
     * 总场景数
     */
    public Integer total;

    /**
     * 当前页
     */
    public Integer pageNo;

    /**
     * 当前页尺寸
     */
    public Integer pageSize;

    /**
     * 场景列表
     */
    public List<Scene> scenes;
}
