/*
 * Carries a group id, a change type and the resulting name.
 */
package com.belderix.bta.page.device.group.data;

public class UpdateGroupMessage {
    public String groupId;
    //修改类型
    public String type;
    //修改成功后名字
    public String name;
}
