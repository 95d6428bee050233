package com.belderix.bta.page.device.home;

import com.belderix.bta.page.device.home.data.HomeData;

import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.bean.HomeDevice;

/**
 * @Description App首页数据缓存接口类
 */
public interface HomeCachContract {


    /**
     * 保存或更新设备列表数据
     */
    void saveOrUpDataDevice(String key, List<HomeDevice> deviceDataList);
    /**
     * 首页设备列表数据获取
     */
    List<HomeDevice> deviceListCachQuery(String key);


    /**
     * 删除设备
     */
    void removeHomeDevice(String key,String iotId);

    /**
     * 保存或更新用户选中的家庭数据
     */
    void saveOrUpDataUserSelectHome(String key,HomeData homeData);
    /**
     * 保存或更新用户所有家庭数据
     */
    void saveOrUpDataUserHomeList(String key,List<HomeData> homeDataList);
    /**
     * 获取用户选中的家庭数据
     */
    HomeData userSelectHomeGet(String key);


}
