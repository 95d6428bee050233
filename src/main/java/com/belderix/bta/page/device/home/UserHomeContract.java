/*
 * Contract for the app home screen: the View shows a selected home, a no-home state, a home
 * picker, room tabs and a red dot, and stops refreshing; the Presenter, bound to that View through
 * IBasePresenter, queries and edits homes, loads rooms, scenes and weather, runs scenes, and
 * starts or stops device discovery. Room, scene and weather sections have presenters of their own,
 * which this Presenter receives through its add methods.
 */
package com.belderix.bta.page.device.home;

import com.belderix.bta.page.device.home.data.HomeData;
import com.belderix.bta.page.device.home.room.HomeRoomContract;
import com.belderix.bta.page.device.home.scene.HomeSceneContract;
import com.belderix.bta.page.device.home.weather.HomeWeatherContract;
import com.belderix.bta.page.device.module.base.IBasePresenter;
import com.belderix.bta.page.device.module.base.IBaseView;
import com.belderix.bta.page.device.room.data.RoomData;

import java.util.List;

/**
 * @Description App首页契约类
 */
public interface UserHomeContract {


    /**
     * Implemented by the home screen; each method takes data or a state to display.
     */
    interface View extends IBaseView {

        /**
         * 显示用户家庭信息
         */
        void showHome(HomeData homeData);

        /**
         * 显示用户未创建家庭页面
         */
        void showNoHomeList();

        /**
         * 显示更换家庭列表
         */
        void showChengeHomeView(List<HomeData> homeDataList,String checkHomeID);

        /**
         *停止刷新
         */
        void stopRefreshing();

        /**
         * Receives the room list to show as tabs.
         */
        void showTabs(List<RoomData> roomDataList);
        /**
         * The flag tells whether an update is needed.
         */
        void refreshRedDot(boolean needUpdate);


    }

    /**
     * Typed through IBasePresenter to the View above.
     */
    interface Presenter extends IBasePresenter<UserHomeContract.View> {

        /**
         * 用户家庭切换
         */
        void userHomeChange(HomeData homeData);

        /**
         * 更新编辑状态
         */
        void upDataEditState(boolean editStateC);

        /**
         * 查询用户的所有家庭
         */
        void homeListQuery();

        /**
         * 查询用户已选中的家庭
         */
        void selectHomeQuery();

        /**
         * 当前选中家庭
         */
        HomeData homeselectGet();


        /**
         * 获取用户家庭列表
         */
        List<HomeData> homeListGet();

        /**
         * 修改家庭名称
         */
        void homeUpDataForName(String homeName,String homeId);
        /**
         * 修改家庭位置
         */
        void homeUpDataForLocation(String homeId,String location);
        /**
         * 修改家庭信息
         */
        void updateHomeLocation(String homeId, String province, String city, String district, String address,String latitude,String longitude);


        /**
         * Each of these three takes the load status of the scene, weather or room section as a
         * flag.
         */
        void upDataSceneLoadStatus(boolean loadStatus);
        void upDataWeatherLoadStatus(boolean loadStatus);
        void upDateRoomLoadStatus(boolean loadStatus);

        /**
         * 添加家庭
         */
        void homeUpDataForAdd(String homeName,String adress);

        /**
         * 删除家庭
         */
        void homeUpDataForDel(String homeId);

        /**
         * 获取网关秘钥
         */
        void setNetworkKeyByHomeId(String id);

        /**
         * 是否有虚拟遥控器
         */
        void userHasVirtualBtn(String homeId);


        /**
         * 停止设备发现
         */
        void stopDeviceFind();

        /**
         * 开启设备发现
         */
        void starDeviceFind();

        /**
         * 加载Mesh
         */
        void loadMesh();

        /**
         * 重置首页数据状态
         */
        void userHomeReset();

        /**
         * 存储tab
         *
         * @param roomDataList
         */
        void loadTabs(List<RoomData> roomDataList);

        /**
         * 返回存储的tab
         *
         * @return
         */
        List<RoomData> tabsGet();

        /**
         * 是否有共享设备
         */
        void userHasShareDevice();

        /**
         * 设置共享设备tab 的展示状态
         */
        void upDataHasShareTab(boolean hasShareTab);

        /**
         * 查询家庭房间列表
         *
         * @param homeId
         */
        void userHomeRoomListQuery(String homeId);

        /**
         * Takes the room section's presenter; addScenePresenter and addWeatherPresenter take the
         * scene and weather ones.
         */
        void addRoomPresenter(HomeRoomContract.Presenter homeRoomPresenter);

        /**
         * 查询家庭场景列表
         *
         * @param homeId
         */
        void userHomeSceneListQuery(String homeId);

        void addScenePresenter(HomeSceneContract.Presenter homeScenePresenter);

        /**
         * 查询家庭天气
         *
         * @param homeId
         */
        void userHomeWeatherQuery(String homeId);

        void addWeatherPresenter(HomeWeatherContract.Presenter homeWeatherPresenter);


        /**
         * 头像更新通知
         *
         * @param iotId
         */
        void userProfileUpdate(String iotId);

        /**
         * Runs a scene by id; the type is passed as an int.
         */
        void executeScene(String sceneId, int type);

        /**
         * Takes the same scene id and type as executeScene.
         */
        void checkSceneOffOnine(String sceneId, int type);

        /**
         * Answers whether a home is currently selected.
         */
        boolean hasUserHomeSelect();

        /**
         * Getter counterpart of upDataEditState.
         */
        boolean editStateGet();

    }
}
