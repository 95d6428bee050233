/*
 * Serializable record of copy text, icons, titles, an operation and strategy string, a category
 * key, an id and a network type. toString renders it as JSON through fastjson.
 */
package com.belderix.bta.data.find;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class AwssInfo implements Serializable {
    public String buttonCopywriting;
    public String dnCopywriting;
    public String dnGuideCopyWriting;
    public String dnGuideIcon;
    public String dnGuideGifIcon;
    public String dnGuideTitle;
    public String helpCopywriting;
    public String helpIcon;
    public String helpTitle;
    public String operation;
    public String strategy;
    public String categoryKey;
    public long id;
    public int netType;
    /**
     * Defaults to -1 until set. That default is distinct from any non-negative position.
     */
    public int order = -1;

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
