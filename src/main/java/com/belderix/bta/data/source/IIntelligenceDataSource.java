package com.belderix.bta.data.source;

import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;

import java.util.Map;

/**
 * Contract for the scene operations. Every method returns void, so results reach the caller only
 * through the IIntelligenceCallback passed in; the call itself does not show whether any work was
 * started. IntelligenceRepository implements this interface and forwards each call to another
 * implementation held in its remoteDataSource field. That forwarding does not check or translate
 * the integer codes documented below (sceneStatus, categoryType, type, scopeType), so they must
 * already use the values listed. The type codes are not shared between methods:
 * getSceneThingAbility uses 1 for attributes, while getSceneThingAbilityWithTSL uses 0 for
 * attributes. Paging methods take the page number and the page size as separate ints.
 */
public interface IIntelligenceDataSource {

    /**
     * 新增场景
     * @param sceneInfo 场景定义
     * @param orgId 空间Id
     * @param callback
     */
    void createScene(SceneInfo sceneInfo, String orgId, IIntelligenceCallback callback);

    /**
     * 更新场景
     * @param sceneInfo 场景定义
     * @param callback
     */
    void updateScene(SceneInfo sceneInfo, IIntelligenceCallback callback);

    /**
     * 更新自动化开关
     * @param scene 场景更新
     * @param callback
     */
    void updateAutoSceneSwitch(Scene scene, IIntelligenceCallback callback);

    /**
     * 查询场景
     * @param sceneId 场景id
     * @param orgId 组织Id
     * @param callback
     */
    void getSceneInfo(String sceneId, String orgId, IIntelligenceCallback callback);

    /**
     * 场景列表查询
     * @param sceneStatus 场景状态 0：开启 1：关闭 3：所有
     * @param categoryType 场景分类 -1：所有 0：自定义 1: 安防 2:生活
     * @param scope 场景所在范围 地区：location 分组：group
     * @param orgId 组织Id
     * @param params 查询参数
     * @param callback
     */
    void getSceneList(int sceneStatus, int categoryType, String scope, String orgId, Map params, IIntelligenceCallback callback);

    /**
     * 查询家里所有场景
     * @param index 分页索引
     * @param pageSize 分页大小
     * @param isReadTriggerInfo 是否读取触发器详情
     * @param callback
     */
    void getAllScenes(int index, int pageSize, String isReadTriggerInfo, IIntelligenceCallback callback);

    /**
     * 删除场景
     * @param sceneId 场景id
     * @param callback
     */
    void deleteScene(String sceneId, IIntelligenceCallback callback);

    /**
     * 场景排序
     * @param scopeId 组织Id
     * @param prevId 排在目标空间前的那个空间ID
     * @param nextId 排在目标空间后的那个空间ID
     * @param scopeType 组织类型
     * @param callback
     */
    void reorderScene(String scopeId, String prevId, String nextId, int scopeType, IIntelligenceCallback callback);

    /**
     * 触发手动场景
     * @param sceneId 场景id
     * @param callback
     */
    void fireScene(String sceneId, IIntelligenceCallback callback);

    /**
     * 场景日志查询
     * @param currentPage 页码
     * @param pageSize 分页大小
     * @param categoryId queryCategoryId 场景分类id
     * @param callback
     */
    void getSceneLogList(int currentPage, int pageSize, long categoryId, IIntelligenceCallback callback);

    /**
     * 场景日志详情查询
     * @param currentPage 页码
     * @param pageSize 分页大小
     * @param scopeID 组织 ID
     * @param scopeType 组织类型
     * @param param quertParam
     * @param callback
     */
    void getSceneFailLogDetail(int currentPage, int pageSize, String scopeID, String scopeType, Map param, IIntelligenceCallback callback);

    /**
     * 规则引擎设备列表查询
     * @param pageNo 分页页码
     * @param pageSize 分页大小
     * @param type -1ALL 0设备 1服务 2属性
     * @param searchKeyword 设备名称关键字
     * @param callback
     */
    void getSceneThingList(int pageNo, int pageSize, int type, String searchKeyword, IIntelligenceCallback callback);

    /**
     * 规则引擎查询产品能力
     * @param productKey productKey
     * @param type 0全部 1属性 2服务 3事件
     * @param callback
     */
    void getSceneThingAbility(String productKey, int type, IIntelligenceCallback callback);

    /**
     * 规则引擎查询产品能力TSL
     * @param productKey productKey
     * @param type 0属性 1服务 2事件
     * @param callback
     */
    void getSceneThingAbilityWithTSL(String productKey, int type, IIntelligenceCallback callback);

    /**
     * 规则引擎查询通知人
     * @param pageNo 分页页码
     * @param pageSize 分页也大小
     * @param searchKeyword 通知人名搜索关键字
     * @param callback
     */
    void getSceneNoticeThingList(int pageNo, int pageSize, boolean searchKeyword, IIntelligenceCallback callback);

    /**
     * 规则引擎根据性能模型查询产品能力-通知人
     * @param uid uid
     * @param callback
     */
    void getSceneNoticeThingAbility(String uid, IIntelligenceCallback callback);

    /**
     * 规则引擎查询天气地址信息
     * @param language lowerCase 国内默认cn，可选cn、en、cn
     * @param callBack
     */
    void querySceneWeatherLocation(String language, IIntelligenceCallback callBack);

    /**
     * 规则引擎查询天气地址信息
     * @param latitude 纬度，范围-90.0到 90.0，小数点不超过 2 位
     * @param longitude 经度，范围-180.0到 180.0，小数点不超过 2 位
     * @param callBack
     */
    void getSceneWeatherLocation(float latitude, float longitude, IIntelligenceCallback callBack);

    /**
     * 设备场景离线校验
     *
     * @param requestBody requestBody
     * @param callback callback
     */
    void sceneDeviceOfflineCheck(String requestBody, IIntelligenceCallback callback);

}
