package com.belderix.bta.data.model;

import java.io.Serializable;
import java.util.List;

public class SceneLogWrapper implements Serializable {

    public Integer total;

    public Integer pageNo;

    public Integer pageSize;

    /**
     * Entries use SceneLog, one per scene run, not the SceneLogFailDetail of
     * SceneLogFailDetailWrapper.details.
     */
    public List<SceneLog> logs;
}
