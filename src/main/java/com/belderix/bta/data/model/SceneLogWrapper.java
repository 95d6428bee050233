package com.belderix.bta.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneLogWrapper implements Serializable {

    public Integer total;

    public Integer pageNo;

    public Integer pageSize;

    /**
     * Entries use SceneLogFailDetail, the same type as SceneLogFailDetailWrapper.details.
     */
    public List<SceneLogFailDetail> logs;
}
