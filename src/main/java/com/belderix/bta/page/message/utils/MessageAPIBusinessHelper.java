/*
 * Holds the server paths for the message centre and builds sample data for the device,
 * notification and share message lists. Each mock method creates its list container, fills it with
 * ten items whose text carries the loop index, and returns it. Every item in one call gets the
 * same creation time, because `now` is read once before the loop.
 */
package com.belderix.bta.page.message.utils;

import com.belderix.bta.page.message.data.DeviceMessageData;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.data.MessageExtData;
import com.belderix.bta.page.message.data.NotifyMessageData;
import com.belderix.bta.page.message.data.NotifyMessageItemData;
import com.belderix.bta.page.message.data.ShareMessageData;
import com.belderix.bta.page.message.data.ShareMessageItemData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAPIBusinessHelper {
    // 请求服务器接口, 拉取消息列表
    public static final String API_PATH_REQUEST_MSG = "/message/center/record/query";

    // 请求服务器接口, 请求各种消息的消息数
    public static final String API_PATH_REQUEST_MSG_COUNT = "/message/center/record/messagetype/count";

    // 请求服务器接口, 修改消息内容
    public static final String API_PATH_MODIFY_MSG = "/message/center/record/modify";

    // 请求服务器接口, 删除普通消息
    public static final String API_PATH_DELETE_NORMAL_MSG = "/message/center/record/delete";

    // 请求服务器接口, 拉取分享设备消息
    public static final String API_PATH_REQUEST_SHARE_MSG = "/uc/getShareNoticeList";

    // 请求服务器接口, 回复分享设备邀请消息
    public static final String API_PATH_REPLY_SHARE_DEVICE_MSG = "/uc/confirmShare";

    // 请求服务器接口, 清除分享设备消息
    public static final String API_PATH_DELETE_SHARE_MSG = "/uc/clearShareNoticeList";

    // 虚拟mock设备消息数据
    public static DeviceMessageData mockDeviceMessageData() {
        // Returns ten device messages, each with the same stock icon and a device block filled in.
        DeviceMessageData deviceMessageData = new DeviceMessageData();
        long now = System.currentTimeMillis();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<DeviceMessageItemData> list = new ArrayList<>();
        // Indexes 0 through 9 give names and ids ending in that digit; for example, i = 3 makes an
        // iotId of "01230912383".
        for (int i = 0; i < 10; i++) {
            DeviceMessageItemData data = new DeviceMessageItemData();
            data.extData = new MessageExtData();
            data.extData.device = new MessageExtData.DeviceData();
            data.extData.device.icon = "https://gw.alicdn.com/tps/i3/TB1yeWeIFXXXXX5XFXXuAZJYXXX-210-210.png_50x50.jpg";
            data.extData.device.productName = "示例空调" + i;
            data.extData.device.nickName = "客厅空调" + i;
            data.extData.device.iotId = "0123091238" + i;
            // Even indexes get the first status string and odd ones the second, so the list
            // alternates, starting with the first.
            data.extData.device.status = (i % 2 == 0) ? "开" : "关";
            // The time is the epoch milliseconds as a decimal string, not formatted text.
            data.gmtCreate = now + "";
            list.add(data);
        }
        deviceMessageData.data = list;
        return deviceMessageData;
    }

    // 虚拟mock通知消息数据
    public static NotifyMessageData mockNotifyMessageData() {
        // Returns ten notification messages with title and body suffixed by the index; only the
        // icon is set inside the device block.
        NotifyMessageData messageData = new NotifyMessageData();
        long now = System.currentTimeMillis();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<NotifyMessageItemData> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            NotifyMessageItemData data = new NotifyMessageItemData();
            data.extData = new MessageExtData();
            data.extData.device = new MessageExtData.DeviceData();
            data.extData.device.icon = "https://gw.alicdn.com/tps/i3/TB1yeWeIFXXXXX5XFXXuAZJYXXX-210-210.png_50x50.jpg";
            data.title = "通知消息" + i;
            data.body = "-副标题-" + i;
            data.gmtCreate = now + "";
            list.add(data);
        }
        messageData.data = list;
        return messageData;
    }

    // 虚拟mock分享设备消息数据
    public static ShareMessageData mockShareMessageData() {
        // Returns ten share messages; these have no nested device block, so name and target id sit
        // on the item itself.
        ShareMessageData shareMessageData = new ShareMessageData();
        long now = System.currentTimeMillis();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<ShareMessageItemData> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            ShareMessageItemData data = new ShareMessageItemData();
            // The category image is left as an empty string rather than a link.
            data.categoryImage = "";
            data.deviceName = "示例空调" + i;
            data.targetId = "0123091238" + i;
            // The status cycles 0, 1, 2 across the items, so indexes 0 to 9 give
            // 0,1,2,0,1,2,0,1,2,0.
            data.status = i % 3;
            data.gmtCreate = now + "";
            list.add(data);
        }
        shareMessageData.data = list;
        return shareMessageData;
    }
}
