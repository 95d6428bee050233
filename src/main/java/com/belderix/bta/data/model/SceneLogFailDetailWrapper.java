/*
 * Holds one page of failure details: the total count, page number, page size and the
 * SceneLogFailDetail list for that page. The boxed numbers stay null when absent.
 */
package com.belderix.bta.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneLogFailDetailWrapper implements Serializable {
    /**
     * 总数
     */
    public Integer total;

    /**
     * 当前页码
     */
    public Integer pageNo;

    /**
     * 当前页大小
     */
    public Integer pageSize;

    /**
     * 场景日志详情列表
     */
    public List<SceneLogFailDetail> details;
}
