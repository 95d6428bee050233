/*
 * Maps device-page URLs to activities. registerPage registers one shared UrlHandler with the
 * Router for each path pattern, and routing to these pages depends on it having run. When the
 * Router hands over a URL, onUrlHandle stores it as the Intent's data and picks the target
 * activity from an if-else chain tested in order. It then passes the intent to
 * BaseUrlHandler.startActivity along with the router's not-found extras, its open-page fallback
 * flag and the launch flag.
 */
package com.belderix.bta.page.device.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseUrlHandler;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.countdown.view.LoadingActivity;
import com.belderix.bta.page.device.group.GroupCreateActivity;
import com.belderix.bta.page.device.group.GroupListAct;
import com.belderix.bta.page.device.group.GroupProductListAct;
import com.belderix.bta.page.device.group.GroupTranslucentAct;
import com.belderix.bta.page.device.group.mesh.GroupAddDeviceAct;
import com.belderix.bta.page.device.group.mesh.GroupInfoAct;
import com.belderix.bta.page.device.group.mesh.GroupManageAct;
import com.belderix.bta.page.device.home.detail.view.DeviceDetailActivity;
import com.belderix.bta.page.device.home.detail.view.HomeDetailActivity;
import com.belderix.bta.page.device.home.guide.view.HomeGuide2Activity;
import com.belderix.bta.page.device.home.guide.view.HomeGuideActivity;
import com.belderix.bta.page.device.home.manager.view.HomeManagerActivity;
import com.belderix.bta.page.device.home.panel.BelderixPanelActivity;
import com.belderix.bta.page.device.room.detail.view.RoomDetailActivity;
import com.belderix.bta.page.device.room.manager.view.GroupRoomManagerActivity;
import com.belderix.bta.page.device.room.manager.view.RoomManagerActivity;
import com.belderix.bta.page.device.test.TestBoneActivity;
import com.belderix.bta.page.device.timing.TimingCreateAct;
import com.belderix.bta.page.device.timing.TimingListActivity;
import com.belderix.bta.page.device.timing.TimingRepeatAct;
import com.belderix.bta.page.device.timing.TimingRepeatCustomAct;
import com.belderix.bta.page.device.timing.TimingTranslucentAct;

public class DeviceRouterHelper {
    public static void registerPage(){
        // A single stateless handler instance serves every pattern.
        UrlHandler urlHandler = new UrlHandler();
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/timing", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/countdown", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/mx_panel", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/timing_create", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/timinglist", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/repeat", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/repeat_custom", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/homelist", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/homedetail", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/get_room_details", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/get_room_details", urlHandler);

        // Group pages: the group entry plus the list, product list, create, add-device, info and
        // manage screens.
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_list", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_product_list", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_create", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_device_add", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_info", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/group_manage", urlHandler);

        // Both room-management patterns; the group variant leads to GroupRoomManagerActivity.
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/manage_room", urlHandler);//管理房间
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/manage_room_group", urlHandler);//管理房间

        // Home onboarding guides and device detail; the first guide path has no "home/" segment
        // and the second one has it.
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/guide2_home", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/home/guide_home", urlHandler);
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/detail", urlHandler);//设备详情
        Router.getInstance().registerRegexUrlHandler(".*?/page/device/test_bone", urlHandler);
    }
    /**
     * Receives every URL that matches a pattern registered above and turns it into an explicit
     * activity intent.
     */
    private final static class UrlHandler extends BaseUrlHandler{
        private static final String TAG = "UrlHandler";
        @Override
        public void onUrlHandle(Context context, String url, Bundle defaultExtrasIfNotFound, boolean defaultToOpenPageIfNotFound, int flag) {
            // Logs each handled URL at error level.
            ILog.e(TAG, "onUrlHandle: "+url);
            Intent intent = new Intent();
            // Target activities read their parameters from this data URI, such as "time" in
            // TimingRepeatCustomAct, and iotId, controlGroupId and homeId in TimingTranslucentAct.
            intent.setData(Uri.parse(url));
            // Branches are tested top to bottom and the first match sets the class. Several paths
            // share a prefix (timing, timing_create and timinglist; group and group_list), so keep
            // this order in mind when adding or moving patterns.
            if (isMatches(".*?/page/device/timing", url)){
                intent.setClass(context, TimingTranslucentAct.class);
            }else if (isMatches(".*?/page/device/countdown", url)){
                intent.setClass(context, LoadingActivity.class);
            } else if (isMatches(".*?/page/device/mx_panel", url)){
                intent.setClass(context, BelderixPanelActivity.class);
            }else if (isMatches(".*?/page/device/timing_create", url)){
                intent.setClass(context, TimingCreateAct.class);
            }else if (isMatches(".*?/page/device/timinglist", url)){
                intent.setClass(context, TimingListActivity.class);
            }else if (isMatches(".*?/page/device/repeat", url)){
                intent.setClass(context, TimingRepeatAct.class);
            }else if (isMatches(".*?/page/device/repeat_custom", url)){
                intent.setClass(context, TimingRepeatCustomAct.class);
            }else if (isMatches(".*?/page/device/homelist", url)){
                intent.setClass(context, HomeManagerActivity.class);
            }else if (isMatches(".*?/page/device/homedetail", url)){
                intent.setClass(context, HomeDetailActivity.class);
            }else if (isMatches(".*?/page/device/get_room_details", url)){
                intent.setClass(context, RoomDetailActivity.class);
            }else if (isMatches(".*?/page/device/group", url)){
                intent.setClass(context, GroupTranslucentAct.class);
            }else if (isMatches(".*?/page/device/group_list", url)){
                intent.setClass(context, GroupListAct.class);
            }else if (isMatches(".*?/page/device/group_product_list", url)){
                intent.setClass(context, GroupProductListAct.class);
            }else if (isMatches(".*?/page/device/group_create", url)){
                intent.setClass(context, GroupCreateActivity.class);
            }else if (isMatches(".*?/page/device/group_device_add", url)){
                intent.setClass(context, GroupAddDeviceAct.class);
            }else if (isMatches(".*?/page/device/group_info", url)){
                intent.setClass(context, GroupInfoAct.class);
            }else if (isMatches(".*?/page/device/group_manage", url)){
                intent.setClass(context, GroupManageAct.class);
            }else if (isMatches(".*?/page/device/manage_room", url)){
                intent.setClass(context, RoomManagerActivity.class);
            }else if (isMatches(".*?/page/device/manage_room_group", url)){
                intent.setClass(context, GroupRoomManagerActivity.class);
            }else if (isMatches(".*?/page/device/guide2_home", url)){
                intent.setClass(context, HomeGuide2Activity.class);
            }else if (isMatches(".*?/page/device/home/guide_home", url)){
                intent.setClass(context, HomeGuideActivity.class);
            }else if (isMatches(".*?/page/device/detail", url)){
                intent.setClass(context, DeviceDetailActivity.class);
            }else if (isMatches(".*?/page/device/test_bone", url)){
                intent.setClass(context, TestBoneActivity.class);
            }
            // If no branch matched, the intent reaches this call with no component set, along with
            // the router's not-found extras and flag.
            startActivity(context, intent, defaultExtrasIfNotFound, defaultToOpenPageIfNotFound, flag);
        }
    }
}
