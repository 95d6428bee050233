/*
 * Lazily creates one shared repository that forwards every scene operation (create, update, query,
 * delete, reorder, fire, logs, device and weather lookups) to a swappable remote data source. On
 * first use the constructor prepares the environment and installs an IoTApiClient when one is
 * available; otherwise nothing is installed until setRemoteDataSource supplies an implementation.
 * Each operation checks the current delegate at call time, so replacing it redirects every later
 * call.
 */
package com.belderix.bta.data.source;

import com.aliyun.alink.linksdk.tools.ALog;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneInfo;
import com.belderix.bta.data.source.remote.IoTApiClient;
import com.belderix.bta.utils.IntelligenceDepUtils;

import java.util.Map;

public class IntelligenceRepository implements IIntelligenceDataSource {

    private static final String TAG = "IntelligenceRepository";

    /**
     * initEnv runs before hasApiClient is checked. When the check fails, remoteDataSource stays
     * null, only a warning is logged, and every forwarding method does nothing until
     * setRemoteDataSource is called.
     */
    private IntelligenceRepository(){
        IntelligenceDepUtils.initEnv();
        if (IntelligenceDepUtils.hasApiClient()) {
            remoteDataSource = new IoTApiClient();
        } else {
            ALog.w(TAG, "No api client. Pls call setRemoteDataSource set IIntelligenceDataSource impl.");
        }
    }

    /**
     * The first call loads SingletonHolder, which runs the private constructor once; later calls
     * return that same object. It is typed as the interface, so setRemoteDataSource is only
     * reachable after casting to IntelligenceRepository.
     */
    public static IIntelligenceDataSource getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Holder-class idiom: the JVM initialises this nested class on first access only and does it
     * once, so construction is lazy and needs no explicit locking.
     */
    private static class SingletonHolder {
        private final static IIntelligenceDataSource instance = new IntelligenceRepository();
    }

    /**
     * Delegate for all operations; null means no backend. Assigned by the constructor or
     * setRemoteDataSource and read on every call.
     */
    public IIntelligenceDataSource remoteDataSource = null;

    @Override
    public void createScene(SceneInfo sceneInfo, String orgId, IIntelligenceCallback callback){
        // Same guard in each forwarding method: with no delegate the call returns at once and the
        // callback is never invoked, so the caller gets neither a result nor an error.
        if(remoteDataSource != null) remoteDataSource.createScene(sceneInfo, orgId,callback);
    }

    @Override
    public void updateScene(SceneInfo sceneInfo, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.updateScene(sceneInfo, callback);
    }

    @Override
    public void updateAutoSceneSwitch(Scene scene, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.updateAutoSceneSwitch(scene, callback);
    }

    @Override
    public void getSceneInfo(String sceneId, String orgId, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneInfo(sceneId, orgId, callback);
    }

    @Override
    public void getSceneList(int sceneStatus, int categoryType, String scope, String orgId, Map params, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneList(sceneStatus, categoryType, scope, orgId, params, callback);
    }

    @Override
    public void getAllScenes(int index, int pageSize, String isReadTriggerInfo, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getAllScenes(index, pageSize, isReadTriggerInfo, callback);
    }

    @Override
    public void deleteScene(String sceneId, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.deleteScene(sceneId, callback);
    }

    @Override
    public void reorderScene(String scopeId, String prevId, String nextId, int scopeType, IIntelligenceCallback callback){
        // prevId and nextId go through unchanged; this layer does not check that they name scenes
        // in the same scope.
        if(remoteDataSource != null) remoteDataSource.reorderScene(scopeId, prevId, nextId, scopeType, callback);
    }

    @Override
    public void fireScene(String sceneId, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.fireScene(sceneId, callback);
    }

    @Override
    public void getSceneLogList(int currentPage, int pageSize, long categoryId, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneLogList(currentPage, pageSize, categoryId, callback);
    }

    @Override
    public void getSceneFailLogDetail(int currentPage, int pageSize, String scopeID, String scopeType, Map param, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneFailLogDetail(currentPage, pageSize, scopeID, scopeType, param, callback);
    }

    @Override
    public void getSceneThingList(int pageNo, int pageSize, int type, String searchKeyword, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneThingList(pageNo, pageSize, type, searchKeyword, callback);
    }

    @Override
    public void getSceneThingAbility(String productKey, int type, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneThingAbility(productKey, type, callback);
    }

    @Override
    public void getSceneThingAbilityWithTSL(String productKey, int type, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneThingAbilityWithTSL(productKey, type, callback);
    }

    @Override
    public void getSceneNoticeThingList(int pageNo, int pageSize, boolean searchKeyword, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneNoticeThingList(pageNo, pageSize, searchKeyword, callback);
    }

    @Override
    public void getSceneNoticeThingAbility(String uid, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.getSceneNoticeThingAbility(uid, callback);
    }

    @Override
    public void querySceneWeatherLocation(String language, IIntelligenceCallback callBack){
    }

    @Override
    public void getSceneWeatherLocation(float latitude, float longitude, IIntelligenceCallback callBack){
        // Coordinates are forwarded as given; the range and two-decimal limits in the interface
        // docs are not enforced here.
        if(remoteDataSource != null) remoteDataSource.getSceneWeatherLocation(latitude, longitude, callBack);
    }

    @Override
    public void sceneDeviceOfflineCheck(String requestBody, IIntelligenceCallback callback){
        if(remoteDataSource != null) remoteDataSource.sceneDeviceOfflineCheck(requestBody, callback);
    }

    /**
     * Can be called at any time and replaces any delegate, including the IoTApiClient set in the
     * constructor; passing null makes every operation a silent no-op again.
     */
    public void setRemoteDataSource(IIntelligenceDataSource remoteDataSource) {
        this.remoteDataSource = remoteDataSource;
    }

}
