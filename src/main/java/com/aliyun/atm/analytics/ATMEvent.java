package com.aliyun.atm.analytics;

import com.ut.mini.d.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 用户可以使用的功能点（button）
 */
public class ATMEvent {
    private int eventId;
    private String page;
    private String eventCode;
    /**
     * Never null: the constructor and setEventArgs copy entries into it, so later changes to the
     * caller's map do not reach the event.
     */
    private Map<String, String> eventArgs = new HashMap<>();

    /**
     * Ready-made ids for setEventId; any other int is accepted as is.
     */
    public static final int EVENT_ID_CLICK = 2101;
    public static final int EVENT_ID_CUSTOM = 19999;

    /**
     * cons
     */
    public ATMEvent() {

    }

    /**
     * 构造方法
     * @param eventId int 事件id
     * @param page String 顶层activity name 页面链接地址
     * @param eventCode String 事件code 点击事件控件的名字
     * @param args Map<String,String> 事件所需额外参数
     */
    public ATMEvent(int eventId, String page, String eventCode, Map<String, String>args) {
        this.eventId = eventId;
        this.page = page;
        this.eventCode = eventCode;
        // A null args map throws NullPointerException from putAll.
        eventArgs.putAll(args);
    }

    /**
     * 设置事件id {@see com.aliyun.atm.analytics.ATMEvent#EVENT_ID_CLICK}
     * @param eventId int 事件id
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * 设置页面信息
     * @param page String 顶层activity name 页面链接地址
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * 设置事件触发条件
     * @param eventCode String 事件code 点击事件控件的名字
     */
    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * 设置事件所需额外参数
     * @param args Map<String, String> 事件所需额外参数
     *
     */
    public void setEventArgs(Map<String, String> args) {
        // Replaces the previous arguments rather than merging with them; a null args map throws
        // after the map has already been cleared.
        eventArgs.clear();
        eventArgs.putAll(args);
    }

    /**
     * {@hide}
     * 仅限后台使用
     * buildParams
     * @return Map<String, String>，事件id为1010、1023、2001时返回null
     */
    protected Map<String, String> buildParams() {

        Map<String, String> retMap = null;
        // For these three ids no parameter map is built and null is returned; sendEvent still
        // passes that null on.
        if((eventId==1010)||
                (eventId==1023)||
                (eventId==2001)){
            return retMap;
        }
        g guEvent = new g(page, eventId, eventCode, null, null, eventArgs);
        retMap = guEvent.d();

        return retMap;
    }
}
