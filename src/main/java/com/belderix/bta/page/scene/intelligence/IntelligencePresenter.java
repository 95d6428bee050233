/*
 * Loads the selected home's manual and automatic scene lists, shows them through a weakly held
 * view, and keeps two kinds of copies: one in-memory list per group and one disk snapshot of the
 * last full response. start resets paging and calls loadAllScenes, which draws the disk snapshot
 * at once (or a loading indicator if there is none) and then fetches page 1 of both groups;
 * refresh and loadMore then page through one group at a time, tracking a page number and a
 * has-next flag per group. Fetched scenes without a catalog id are marked old, and that mark
 * drives a one-time upgrade dialog and blocks reordering. The presenter also runs scenes after an
 * offline check, toggles automatic scenes and sends reorders.
 */
package com.belderix.bta.page.scene.intelligence;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.data.ResponseModel;
import com.belderix.bta.data.callback.IIntelligenceCallback;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneAllWrapper;
import com.belderix.bta.data.model.SceneGroupId;
import com.belderix.bta.data.model.SceneReorder;
import com.belderix.bta.data.model.SceneWrapper;
import com.belderix.bta.data.source.IIntelligenceDataSource;
import com.belderix.bta.page.scene.SceneConstants;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.page.scene.utils.EventBusUtils;
import com.belderix.bta.page.scene.utils.ListUtils;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.UserHomeCachHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IntelligencePresenter implements IntelligenceContract.Presenter {

    private static final String TAG = "IntelligencePresenter";

    /**
     * Every request path checks this for null and then does nothing, except checkSceneOffOnine,
     * which calls it directly.
     */
    private IIntelligenceDataSource mIntelligenceDataSource = null;
    /**
     * Held weakly so the presenter does not keep the view alive; each callback re-reads get()
     * because the view may be collected between the request and the response.
     */
    private WeakReference<IntelligenceContract.View> mShowView = null;

    /**
     * 1-based current page per group; getSceneList stores a page number only after a response with
     * data, so a failed loadMore leaves it unchanged and the next loadMore asks for the same page
     * again.
     */
    private int mScenePageNumber = 1;
    private int mAutoScenePageNumber = 1;

    /**
     * Used for every request; a page holding fewer scenes than this ends its group, e.g. 13 scenes
     * with a size of 20 sets the group's has-next flag to false.
     */
    private int mPageSize = 20;

    private static final String UPGRADE_SCENE_KEY = "has_show_upgrade_scene";

    /**
     * In-memory mirror of the persisted upgrade-hint flag, read once in the constructor and
     * changed only through saveSceneSPBool, so the dialog appears at most once across sessions.
     */
    private AtomicBoolean mHasShowUpgradeHint = null;
    /**
     * Per-group has-next flags: reset to true when page 1 is requested and set to false on an
     * empty response or a short page.
     */
    private AtomicBoolean mHasNextScenePage = new AtomicBoolean(true);
    private AtomicBoolean mHasNextAutoScenePage = new AtomicBoolean(true);
    /**
     * True while the first combined load is in flight; refresh(String) returns early during that
     * time so the two requests do not overlap.
     */
    private AtomicBoolean mIsLoadingAllScenes = new AtomicBoolean(false);
    /**
     * Guards each clear-then-refill of the two caches so the two steps run as one; each list is
     * also wrapped by Collections.synchronizedList for single calls.
     */
    private final Object mSceneCacheDataLock = new Object();
    /**
     * Deep copies of the manual scenes, and on the next line the automatic scenes: a page-1 result
     * replaces the list and later pages append. showUpgrade reads both lists.
     */
    private List<Scene> mSceneCacheList = Collections.synchronizedList(new ArrayList<Scene>());
    private List<Scene> mAutoSceneCacheList = Collections.synchronizedList(new ArrayList<Scene>());

    /**
     * Gates showServerLocalizedMsg; it is not assigned anywhere else in this class.
     */
    private boolean showServerLocalizedMsg = true;  // 是否显示服务端返回的消息提示
    private SharedPreferences mSharedPreferences;

    /**
     * update cache for scene data and auto scene data when page refreshing/changed
     * just cached one page for each group.
     * 缓存一页，读取和刷新用来快速展示
     */
    private static final String SCENE_CACHE_KEY = "scene_cache_key";
    /**
     * Disk cache holding one entry under SCENE_CACHE_KEY: the raw JSON of the last combined
     * response that parsed.
     */
    private DiskLruHelper mDiskLruHelper;

    public static final String SCENE_LIST_CACHE = "scene_list_cache";

    public IntelligencePresenter(IIntelligenceDataSource dataSource, IntelligenceContract.View view,
                                 SharedPreferences sharedPreferences) {
        this.mIntelligenceDataSource = dataSource;
        this.mShowView = new WeakReference<>(view);
        this.mSharedPreferences = sharedPreferences;

        // Read before any load so showUpgrade already knows whether the dialog was shown in an
        // earlier session.
        this.mHasShowUpgradeHint = new AtomicBoolean(getSceneSPBool(UPGRADE_SCENE_KEY, false));

        mDiskLruHelper = new DiskLruHelper(SCENE_LIST_CACHE, 1);
    }

    public List<Scene> getmAutoSceneCacheList() {
        return this.mAutoSceneCacheList;
    }

    public void setmAutoSceneCacheList(List<Scene> list) {
        // Replaces the list object itself, so updateCachedata and showUpgrade then work on the
        // list passed in, not on the synchronized list made at construction.
        this.mAutoSceneCacheList = list;
    }

    /**
     * 自定义场景列表 + 自动场景列表
     */
    private void loadAllScenes() {
        ALog.d(TAG, "loadScenes() called");
        // Set before the cache is drawn and cleared in both callbacks, so a refresh arriving in
        // between is ignored.
        mIsLoadingAllScenes.set(true);
        if (mIntelligenceDataSource != null) {
            //读取缓存，非阻塞展示
            boolean hasCache = displayLocalSceneCache(true);

            //无缓存数据展示loading
            if (!hasCache) {
                // The spinner appears only when no snapshot was drawn, so cached content is not
                // hidden behind it.
                showLoading(true);
            }


            // Requests page 1 of both groups in one call for the currently selected home; page
            // counters are not reset here because start does that before calling this method.
            mIntelligenceDataSource.getAllScenes(1, mPageSize, UserHomeCachHelper.userSelectHomeId(), new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {
                    // The flag is cleared before rendering, and on failure too, so a later refresh
                    // is not blocked.
                    mIsLoadingAllScenes.set(false);
                    showLoading(false);

                    loadAllScenesSuccess(result);
                }

                @Override
                public void onFail(Exception e) {
                    mIsLoadingAllScenes.set(false);
                    showLoading(false);
                    if (mShowView.get() != null) {
                        mShowView.get().showToast(R.string.scene_edit_get_scene_info_fail);
                    }
                }
            });
        }
    }

    /**
     * 读取设置的场景缓存
     *
     * @param isInit
     * @return hasEffectData whether if has cache data
     */
    private boolean displayLocalSceneCache(boolean isInit) {
        // A missing or empty entry means nothing is drawn and false is returned; isInit is true on
        // first load and false when called after a failed refresh.
        String data = mDiskLruHelper.getString(SCENE_CACHE_KEY);
        boolean hasEffectData = false;

        if (!TextUtils.isEmpty(data)) {
            SceneAllWrapper wrapper = JSON.parseObject(data, SceneAllWrapper.class);
            if (mShowView != null && mShowView.get() != null) {
                mShowView.get().updateDataFromCache(wrapper, isInit);
            }
            hasEffectData = true;
        }

        return hasEffectData;
    }

    private void loadAllScenesSuccess(ResponseModel result) {
        // Toasts the server message for any non-200 code, even when data is present and is then
        // displayed.
        showServerLocalizedMsg(result);

        if (result != null && result.data != null) {
            //Cache the json data
            try {
                // The raw JSON is stored only after it parses, so the disk copy is not written
                // when parsing throws.
                SceneAllWrapper sceneAllWrapper = JSON.parseObject(result.data.toString(), SceneAllWrapper.class);
                mDiskLruHelper.saveValue(SCENE_CACHE_KEY, result.data.toString());
                // Old scenes are marked before caching, so the deep copies in the caches and the
                // wrapper sent to the view both carry the oldScene mark.
                changeWrapperData(sceneAllWrapper);
                if (sceneAllWrapper != null && sceneAllWrapper.manual != null && sceneAllWrapper.manual.scenes != null) {
                    // false means replace, so a combined load always resets each group's cache to
                    // its page 1.
                    updateCachedata(SceneGroupId.SCENE.getGroupId(), sceneAllWrapper.manual.scenes, false);
                }

                if (sceneAllWrapper != null && sceneAllWrapper.automatic != null && sceneAllWrapper.automatic.scenes != null) {
                    updateCachedata(SceneGroupId.AUTO_SCENE.getGroupId(), sceneAllWrapper.automatic.scenes, false);
                }

                // Runs after both caches are filled because it decides from their contents.
                showUpgrade();

                if (mShowView != null && mShowView.get() != null) {
                    mShowView.get().updateData(sceneAllWrapper);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ALog.w(TAG, "parse scene wrapper fata failed. " + e);

                // A parse failure leaves the caches as they were and gives the view null.
                if (mShowView != null && mShowView.get() != null) {
                    mShowView.get().updateData(null);
                }
            }
        } else {
            // With no data both in-memory caches are emptied, so showUpgrade has nothing to act
            // on; the disk snapshot is kept.
            synchronized (mSceneCacheDataLock) {
                mSceneCacheList.clear();
                mAutoSceneCacheList.clear();
            }
            if (mShowView != null && mShowView.get() != null) {
                mShowView.get().updateData(null);
            }
        }
    }

    private void loadAllScenesFail() {
        // Shows the load-failure toast and clears the view's data.
        if (mShowView != null && mShowView.get() != null) {
            mShowView.get().showToast(R.string.scene_edit_get_scene_info_fail);
            mShowView.get().updateData(null);
        }
    }

    @Override
    public void refreshAllScenes() {
        if (mIntelligenceDataSource != null) {
            // Resetting both counters means a following loadMore asks for page 2; the has-next
            // flags are not touched here.
            mScenePageNumber = 1;
            mAutoScenePageNumber = 1;
            mIntelligenceDataSource.getAllScenes(1, mPageSize, UserHomeCachHelper.userSelectHomeId(), new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {
                    // The pull-to-refresh indicator is hidden first on both outcomes.
                    if (mShowView != null && mShowView.get() != null) {
                        mShowView.get().hideRefresh();
                    }
                    loadAllScenesSuccess(result);
                }

                @Override
                public void onFail(Exception e) {
                    if (mShowView != null && mShowView.get() != null) {
                        mShowView.get().hideRefresh();
                    }
                    if (mShowView != null && mShowView.get() != null) {
                        mShowView.get().showToast(R.string.scene_edit_get_scene_info_fail);
                    }

                    // On failure the disk snapshot is redrawn with isInit false, so the screen
                    // keeps the last good data.
                    displayLocalSceneCache(false);
                }
            });
        }
    }


    @Override
    public void showUpgrade() {
        ALog.d(TAG, "showUpgrade() called.");

        try {
            // Guards run in order: no view, no flag, hint already shown, or both caches empty each
            // end the method without a dialog.
            if (mShowView == null || mShowView.get() == null) {
                return;
            }

            if (mHasShowUpgradeHint == null) {
                return;
            }

            if (mHasShowUpgradeHint.get() == true) {
                return;
            }

            // Both groups arrive in the same combined response, so two empty lists mean there is
            // nothing to check.
            if (ListUtils.isEmpty(mSceneCacheList) && ListUtils.isEmpty(mAutoSceneCacheList)) {  // 都为空，因为自定义场景和自动场景分别加载，所以可以作为同时为空。
                return;
            }

            boolean isSceneOld = hasOldScene(mSceneCacheList);   // 旧版自定义场景
            boolean isAutoSceneOld = hasOldScene(mAutoSceneCacheList); // 旧版自动场景

            int upgrateHint = R.string.scnen_old_tips;

            // Tab 0 is the manual list and tab 1 the automatic list; the dialog is shown for the
            // tab in view. Each branch persists the flag before showing, so later calls stop at
            // the earlier guard.
            if (isSceneOld && mShowView.get().getCheckedTab() == 0) {   // 旧版自定义场景，提示升级
                ALog.d(TAG, "has old scene, show upgrade hint.");
                saveSceneSPBool(UPGRADE_SCENE_KEY, true);

                mShowView.get().showAlertDialog(upgrateHint);

            } else if (isAutoSceneOld && mShowView.get().getCheckedTab() == 1) {   // 旧版自动场景，提示升级
                ALog.d(TAG, "has old scene, show upgrade hint.");
                saveSceneSPBool(UPGRADE_SCENE_KEY, true);
                upgrateHint = R.string.scene_auto_old_tips;
                mShowView.get().showAlertDialog(upgrateHint);
            } else if (isAutoSceneOld && mShowView.get().getCheckedTab() == 0 && !ListUtils.isEmpty(mAutoSceneCacheList) && ListUtils.isEmpty(mSceneCacheList)) {
                // 旧版自动场景，且没有自定义场景，切换到自动场景并提示升级
                ALog.d(TAG, "first load setCheckedTab=1, show auto scene.");
                saveSceneSPBool(UPGRADE_SCENE_KEY, true);
                mShowView.get().setCheckedTab(1);
                upgrateHint = R.string.scene_auto_old_tips;
                mShowView.get().showAlertDialog(upgrateHint);
            }
        } catch (Exception e) {
            // Any failure from the view calls is swallowed; no dialog is shown and the flag may
            // already be saved.
            e.printStackTrace();
        }
    }

    private void changeWrapperData(SceneAllWrapper wrapper) {
        if (wrapper == null) {
            return;
        }

        // Index 0 marks manual scenes and 1 automatic ones; changeListData writes it as the
        // catalog id of old scenes.
        if (wrapper.manual != null) {
            changeListData(wrapper.manual.scenes, 0);
        }
        if (wrapper.automatic != null) {
            changeListData(wrapper.automatic.scenes, 1);
        }
    }

    public void refresh(String catalogId) {
        ALog.d(TAG, "refresh() called with: groupId = [" + catalogId + "]");
        // Skipped while the first combined load is running; the caller gets no feedback beyond the
        // log line.
        if (mIsLoadingAllScenes.get()) {
            ALog.d(TAG, "refresh ignored, init loading is running.");
            return;
        }
        // Resets the group to page 1 and its has-next flag to true, then fetches page 1.
        updateCurrentPage(catalogId, 1);
        getSceneList(getCurrentPage(catalogId), catalogId);
    }

    @Override
    public void loadMore(String catalogId) {
        ALog.d(TAG, "loadMore() called");
        // Asks for the current page plus one without checking hasNextPage; e.g. current page 2
        // requests 3. For an unknown catalog id the current page is 0, so page 1 is requested.
        getSceneList(getCurrentPage(catalogId) + 1, catalogId);
    }

    private void getSceneList(final int pageNum, final String catalogId) {
        ALog.d(TAG, "getSceneList() called with: pageNum = [" + pageNum + "], catalogId = [" + catalogId + "]");
        if (mIntelligenceDataSource != null) {
            int pageSize = mPageSize;
            String homeId = UserHomeCachHelper.userSelectHomeId();
            mIntelligenceDataSource.getSceneList(pageNum, pageSize, catalogId, homeId, null,
                    new IIntelligenceCallback() {

                        @Override
                        public void onSuccess(ResponseModel result) {
                            try {
                                showLoading(false);

                                showServerLocalizedMsg(result);
                                // An empty response ends paging for the group; only on page 1 are
                                // the cache and the view's list also cleared, so a failed later
                                // page keeps what is already shown.
                                if (result == null || result.data == null) {
                                    updateHasNextPage(catalogId, false);
                                    if (pageNum == 1) {
                                        updateCachedata(catalogId, null, false);
                                        if (mShowView != null && mShowView.get() != null) {
                                            mShowView.get().updateSceneData(null, catalogId);
                                        }
                                    }
                                    return;
                                }
                                SceneWrapper wrapper = JSON.parseObject(result.data.toString(), SceneWrapper.class);
                                // The page number is stored only after data arrives, which is what
                                // lets a failed loadMore be retried for the same page.
                                updateCurrentPage(catalogId, pageNum);
                                // Wraps the single group in a combined wrapper so
                                // changeWrapperData marks old scenes with the right index; an
                                // unknown catalog id leaves both sides null and nothing is marked.
                                SceneAllWrapper all = new SceneAllWrapper();
                                if (SceneGroupId.SCENE.getGroupId().equals(catalogId)) {
                                    all.manual = wrapper;
                                } else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(catalogId)) {
                                    all.automatic = wrapper;
                                }
                                changeWrapperData(all);

                                boolean hasNextPage = true;
                                if (wrapper != null && wrapper.scenes != null) {
                                    // Pages after the first are appended to the cache (append flag
                                    // true); page 1 replaces it.
                                    updateCachedata(catalogId, wrapper.scenes, pageNum != 1);

                                    // Example: page size 20, page 3 returns 7 scenes, so the flag
                                    // is set to false and the view is told the group is fully
                                    // loaded.
                                    if (wrapper.scenes.size() < mPageSize) {
                                        updateHasNextPage(catalogId, false);  // 即使有满一页，也无法确认是否加载完了，只能等下次加载一次才知道
                                        hasNextPage = false;
                                    }
                                }

                                if (mShowView != null && mShowView.get() != null) {
                                    // Page 1 replaces the view's list; any other page is appended
                                    // to it.
                                    if (pageNum == 1) {
                                        mShowView.get().updateSceneData(wrapper, catalogId);
                                    } else {
                                        mShowView.get().showMoreSceneData(wrapper, catalogId);
                                    }

                                    if (!hasNextPage) {
                                        mShowView.get().allLoaded(catalogId);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse or view failure is only printed; the page number may
                                // already have moved.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            showLoading(false);
                            if (mShowView != null && mShowView.get() != null) {
                                mShowView.get().showToast(R.string.scene_edit_get_scene_info_fail);
                            }
                        }
                    });
        }
    }

    @Override
    public void reorderListData(final RecycleListAdapter recycleAdapter, final String catalogId,
                                final String groupId, final Scene scene, final int order) {
        try {
            if (mIntelligenceDataSource != null) {
                // Works on a copy of the adapter's items so the adapter list itself is not
                // changed.
                final List orderList = new ArrayList<>(recycleAdapter.getList());

                // Walks backwards so removing an item does not shift indexes not yet visited.
                for (int i = orderList.size() - 1; i >= 0; i--) {  // 只保留场景项
                    if (!(orderList.get(i) instanceof Scene)) {
                        orderList.remove(i);
                    }
                }
                // With fewer than two scenes there is nothing to reorder, so no request is sent.
                if (orderList.size() < 2) {
                    ALog.w(TAG, "reorderListData list size < 2.");
                    return;
                }

                // The list is checked locally first: any old scene in the manual or automatic
                // group cancels the reorder with a group-specific toast. Other group ids skip this
                // check.
                boolean oldSceneFlag = hasOldScene(orderList);

                if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
                    if (oldSceneFlag) {
                        ALog.w(TAG, "reorderListData has old scene. show toast and return.");
                        showToast(R.string.scene_reorder_old_scene_failed);
                        return;
                    }
                } else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
                    if (oldSceneFlag) {
                        ALog.w(TAG, "reorderListData has old auto scene. show toast and return.");
                        showToast(R.string.scene_reorder_old_autoscene_failed);
                        return;
                    }
                }

                // Sends the moved scene's id and its target position; the adapter is assumed to
                // already show the new order.
                mIntelligenceDataSource.reorderScene(groupId, catalogId, scene.id, order,
                        new IIntelligenceCallback() {
                            @Override
                            public void onSuccess(ResponseModel result) {
                                boolean reorderSuccess = false;

                                // A 200 response code is checked again against the "code" field
                                // inside the data; a missing field or data that cannot be parsed
                                // still counts as success.
                                if (result != null && result.code == 200) {
                                    reorderSuccess = true;
                                    try {
                                        JSONObject resultObject = JSONObject.parseObject(result.data.toString());
                                        if (resultObject.containsKey("code")) {
                                            String businessCode = resultObject.getString("code");
                                            if (!"200".equals(businessCode)) {
                                                reorderSuccess = false;
                                                ALog.w(TAG, "reorder business code != 200");
                                                if (mShowView != null && mShowView.get() != null) {
                                                    mShowView.get().showToast(R.string.scene_reorder_failed);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        ALog.i(TAG, "reorder parse failed. data=" + result.data);
                                    }
                                } else if (result != null && result.code == SceneConstants.ERRORCODE_REORDER_WITH_OLD_SCENE) {
                                    if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
                                        ALog.w(TAG, "reorderListData has old scene. show error toast.");
                                        showToast(R.string.scene_reorder_old_scene_failed);
                                    } else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
                                        ALog.w(TAG, "reorderListData has old auto scene. show error toast.");
                                        showToast(R.string.scene_reorder_old_autoscene_failed);
                                    }
                                    return; // 报错提示
                                }

                                // Any other non-200 code shows the server message, and
                                // reorderSuccess stays false, so the cache is not changed.
                                if (result != null && result.code != 200) {
                                    showServerLocalizedMsg(result);
                                }

                                if (reorderSuccess) {
                                    // On success the group's cache is replaced by a deep copy of
                                    // the filtered list taken when the call was made; the key here
                                    // is groupId, not catalogId.
                                    updateCachedata(groupId, ListUtils.deepCopy(orderList), false);

                                    try {
                                        // 触发刷新前数据
                                        ALog.d(TAG, "EventBus postSticky SceneEventMessage");
                                        // Sticky, so subscribers that register after the post
                                        // still receive the update; a failure to post is only
                                        // printed.
                                        EventBusUtils.postSticky("update", "reorder scene", "reorder");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFail(Exception e) {
                                ALog.d(TAG, "reorder failed exec=" + e);
                                if (mShowView != null && mShowView.get() != null) {
                                    // Hides the loading view before the failure toast.
                                    mShowView.get().hideLoading();
                                }
                                if (mShowView != null && mShowView.get() != null) {
                                    mShowView.get().showToast(R.string.scene_reorder_failed);
                                }
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * for old scene upgrade refuse hint.
     *
     * @param messageId
     */
    private void showToast(int messageId) {
        // Used for the old-scene refusal toasts; does nothing once the view is gone.
        if (mShowView != null && mShowView.get() != null) {
            mShowView.get().showToast(messageId);
        }
    }

    @Override
    public void checkSceneOffOnine(final String sceneId) {
        // The data source is called without a null check here.
        mIntelligenceDataSource.sceneDeviceOfflineCheck(sceneId, new IIntelligenceCallback() {
            @Override
            public void onSuccess(final ResponseModel result) {
                if (result != null && result.code == 200) {
                    // The data is read as a Boolean: true runs the scene through fireTask, and
                    // false shows the offline view for that scene.
                    Boolean isDeviceOffOnine = (Boolean) result.data;
                    if (isDeviceOffOnine) {
                        fireTask(sceneId);
                    } else {
                        // 设备离线
                        if (mShowView != null && mShowView.get() != null) {
                            mShowView.get().showSceneOffOnineView(sceneId);
                        }
                    }
                } else {
                    // A non-200 result toasts its localized message on the UI thread; a null
                    // result falls through to onFail's network-error toast.
                    if (result != null) {
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mShowView != null && mShowView.get() != null) {
                                    mShowView.get().showToast(result.localizedMsg);
                                }
                            }
                        });
                    } else {
                        onFail(null);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // Posted to the UI thread because the callback may run on another thread.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mShowView != null && mShowView.get() != null) {
                            mShowView.get().showToast(AApplication.getInstance().getResources().getString(R.string.thirdparty_network_exception));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void fireTask(final String sceneId) {
        // An empty id is only logged; no view change and no request.
        if (TextUtils.isEmpty(sceneId)) {
            ALog.d(TAG, "sceneID=null ");
        } else {
            if (mShowView != null && mShowView.get() != null) {
                // The execution view is shown before the request, and only when a view exists;
                // without one no request is sent.
                mShowView.get().executionSceneExecutionView(sceneId);
                if (mIntelligenceDataSource != null) {
                    mIntelligenceDataSource.fireScene(sceneId, new IIntelligenceCallback() {
                        @Override
                        public void onSuccess(ResponseModel result) {
                            if (result != null && result.code == 200) {
                                if (mShowView != null && mShowView.get() != null) {
                                    mShowView.get().sceneExecutionSuccess(sceneId);
                                }
                            } else if (mShowView != null && mShowView.get() != null) {  // LCOV_EXCL_LINE
                                // The message is the server's localized text, or the generic
                                // execution-failure string when there is no result.
                                String msg = result != null ? result.localizedMsg
                                        : AApplication.getInstance().getResources().getString(R.string.scene_execute_fail);
                                // For code 429 the message is replaced by the literal "notoast"
                                // before being handed to the view.
                                if (result != null && result.code == 429) {
                                    msg = "notoast";
                                }
                                mShowView.get().stopSceneExecutionView(sceneId, msg);
                            }
                        }

                        @Override
                        public void onFail(Exception exception) {  // LCOV_EXCL_LINE
                            if (mShowView != null && mShowView.get() != null) {
                                // Network failure stops the execution view with the generic
                                // failure string.
                                mShowView.get().stopSceneExecutionView(sceneId,
                                        AApplication.getInstance().getResources().getString(R.string.scene_execute_fail));
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    public void autoSceneSwitch(final Scene scene) {
        ALog.d(TAG, "autoSceneSwitch() called with: scene = [" + scene + "]");
        // A null scene or a scene without an id is rejected before any request.
        if (scene == null || TextUtils.isEmpty(scene.id)) {
            ALog.w(TAG, "scene info invalid.");
            return;
        }
        if (mIntelligenceDataSource != null) {
            mIntelligenceDataSource.updateAutoSceneSwitch(scene, new IIntelligenceCallback() {
                @Override
                public void onSuccess(ResponseModel result) {
                    ALog.d(TAG, "onSuccess() called with: result = [" + result + "]");
                    // Only failures reach the UI, through the server message; success updates
                    // nothing here.
                    if (result == null || result.code != 200) {
                        showServerLocalizedMsg(result);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ALog.d(TAG, "onFail() called with: exception = [" + e + "]");
                    if (mShowView != null && mShowView.get() != null) {
                        // Transport failure reuses the scene-execution failure string.
                        mShowView.get().showToast(R.string.scene_execute_fail);
                    }
                }
            });
        }
    }

    @Override
    public void updateCachedata(String catalogId, List sceneList, boolean hasNext) {
        synchronized (mSceneCacheDataLock) {
            if (SceneGroupId.AUTO_SCENE.getGroupId().equals(catalogId)) {
                if (!hasNext) {
                    // 不是加载下一页
                    mAutoSceneCacheList.clear();
                }

                if (!ListUtils.isEmpty(sceneList)) {
                    // Deep copies are stored so later changes to the caller's scene objects do not
                    // reach the cache.
                    mAutoSceneCacheList.addAll(ListUtils.deepCopy(sceneList));
                }
            } else if (SceneGroupId.SCENE.getGroupId().equals(catalogId)) {
                if (!hasNext) { // 不是加载下一页
                    mSceneCacheList.clear();
                }

                if (!ListUtils.isEmpty(sceneList)) {
                    mSceneCacheList.addAll(ListUtils.deepCopy(sceneList));
                }
            }
        }
    }

    @Override
    public void start() {
        // Resets both groups' paging before the combined load, so later loadMore calls start after
        // page 1.
        mHasNextScenePage.set(true);
        mHasNextAutoScenePage.set(true);
        mScenePageNumber = 1;
        mAutoScenePageNumber = 1;
        loadAllScenes();
    }

    @Override
    public void die() {

    }

    private boolean hasNextPage(String groupId) {
        // Unknown group ids report no next page.
        if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
            return mHasNextScenePage.get();
        } else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
            return mHasNextAutoScenePage.get();
        }
        return false;
    }

    private int getCurrentPage(String groupId) {
        // Unknown group ids give page 0.
        if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
            return mScenePageNumber;
        } else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
            return mAutoScenePageNumber;
        }
        return 0;
    }

    private void updateCurrentPage(String groupId, int pageNum) {   // 加载分页的页码
        // Two separate checks rather than else-if; an id matches at most one group id, so at most
        // one counter changes.
        if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
            mScenePageNumber = pageNum;
            // Requesting page 1 reopens paging for the group.
            if (pageNum == 1) {
                mHasNextScenePage.set(true);
            }
        }

        if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
            mAutoScenePageNumber = pageNum;
            if (pageNum == 1) {
                mHasNextAutoScenePage.set(true);
            }
        }
    }

    private void updateHasNextPage(String groupId, boolean hasNext) {
        // Unknown group ids leave both flags unchanged.
        if (SceneGroupId.SCENE.getGroupId().equals(groupId)) {
            mHasNextScenePage.set(hasNext);
        }

        if (SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
            mHasNextAutoScenePage.set(hasNext);
        }
    }

    private void showLoading(boolean showLoading) {
        // Does nothing once the view has been collected.
        if (mShowView != null && mShowView.get() != null) {
            if (showLoading) {
                mShowView.get().showLoading();
            } else {
                mShowView.get().hideLoading();
            }
        }
    }

    /**
     * 标记老版本场景和新版本场景， 方便区分。
     *
     * @param sceneList
     */
    private void changeListData(List<Scene> sceneList, int index) {
        // Null and empty lists are left as they are.
        if (sceneList == null || sceneList.isEmpty()) {
            return;
        }

        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            // Null entries are skipped. Scenes are changed in place, so the caller's wrapper
            // carries the marks.
            if (scene != null) {
                /**
                 * 旧版本场景没有 catalogId 字段
                 */
                if (TextUtils.isEmpty(scene.catalogId)) {
                    scene.catalogId = index + "";
                    scene.oldScene = true;
                } else {
                    scene.oldScene = false;
                }
            }
        }
    }

    private List<Scene> getNewOrderList(List<Scene> oldList, List<Scene> newList) {
        // Pairs each scene with every equal scene in the new list and records a move when their
        // indexes differ; indexOf returns the first equal element, so duplicates share one index.
        List reorderList = new ArrayList<>();
        for (Scene os : oldList) {
            for (Scene ns : newList) {
                if (os.equals(ns)
                        && oldList.indexOf(os) != newList.indexOf(ns)) {
                    SceneReorder reorder = new SceneReorder();
                    // Example: old [A, B] and new [B, A] give two entries, A from 0 to 1 and B
                    // from 1 to 0.
                    reorder.fromOrder = oldList.indexOf(os);
                    reorder.toOrder = newList.indexOf(ns);
                    reorder.sceneId = os.id;
                    reorderList.add(reorder);
                }
            }
        }

        return reorderList;
    }

    private void showServerLocalizedMsg(ResponseModel result) {
        // Only a non-200 result with a non-empty localized message produces a toast; a null result
        // or a 200 code shows nothing.
        if (result != null && showServerLocalizedMsg) {
            if (result.code != 200) {
                if (mShowView != null && mShowView.get() != null && !TextUtils.isEmpty(result.localizedMsg)) {
                    mShowView.get().showToast(result.localizedMsg);
                }
            }
        }
    }

    /**
     * 判断场景列表里是否含有旧场景
     *
     * @param sceneList
     * @return
     */
    private boolean hasOldScene(List sceneList) {

        // Null or empty input counts as having no old scene.
        if (ListUtils.isEmpty(sceneList)) {
            return false;
        }

        int size = sceneList.size();
        Scene scene = null;
        boolean oldSceneFlag = false;
        // Stops at the first scene marked old.
        for (int index = 0; index < size; index++) {
            if (sceneList.get(index) instanceof Scene) {
                scene = (Scene) sceneList.get(index);
            }

            if (scene != null) {
                if (scene.oldScene) {
                    oldSceneFlag = true;
                    break;
                }
            }
        }

        return oldSceneFlag;
    }

    public boolean getSceneSPBool(String key, boolean defaultValue) {
        // The default is returned when there are no preferences or the read throws.
        boolean result = defaultValue;

        try {
            if (mSharedPreferences != null) {
                result = mSharedPreferences.getBoolean(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void saveSceneSPBool(String key, boolean value) {
        try {
            // Sets the in-memory upgrade flag whatever key is passed, then writes the key to
            // preferences with apply(), which stores it in the background.
            if (mHasShowUpgradeHint != null) {
                mHasShowUpgradeHint.set(value);
            }
            if (mSharedPreferences != null) {
                mSharedPreferences.edit().putBoolean(key, value).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
