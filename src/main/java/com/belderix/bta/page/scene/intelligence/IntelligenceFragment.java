/*
 * Shows the scene home page: two tabs in a ViewPager, manual scenes (group "0") and automations
 * (group "1"), each a RefreshRecycleFragment. Both tabs share one presenter and one outer
 * swipe-refresh spinner. Pulling to refresh asks the presenter to reload. The presenter pushes
 * results back through the IntelligenceContract.View methods here, which pass each list to the
 * child whose group id matches. Scrolling the app bar resizes the tab strip, and pull-to-refresh
 * is allowed only while the bar is fully expanded and no child list is being dragged. EventBus
 * scene messages switch tabs, remove rows or trigger a full reload; the fragment registers on
 * first view creation and unregisters in onDestroy.
 */
package com.belderix.bta.page.scene.intelligence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belderix.bta.BaseFragment;
import com.belderix.bta.ILog;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.data.model.Scene;
import com.belderix.bta.data.model.SceneAllWrapper;
import com.belderix.bta.data.model.SceneEventMessage;
import com.belderix.bta.data.model.SceneGroupId;
import com.belderix.bta.data.model.SceneWrapper;
import com.belderix.bta.data.source.IntelligenceRepository;
import com.belderix.bta.page.scene.create.scene.CreateSceneActivityScene;
import com.belderix.bta.page.scene.intelligence.data.EmptyData;
import com.belderix.bta.page.scene.intelligence.viewholder.SceneListViewHolder;
import com.belderix.bta.page.scene.utils.ALog;
import com.belderix.bta.page.scene.utils.CustomClickListener;
import com.belderix.bta.page.scene.utils.ListUtils;
import com.belderix.bta.scene.R;
import com.belderix.bta.ut.UTUserTrack;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.VpSwipeRefreshLayout;
import com.belderix.bta.widget.SceneExecutionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntelligenceFragment extends BaseFragment implements IntelligenceContract.View {

  private static final String TAG = "IntelligenceFragment";
  /**
   * Cached root view; onCreateView inflates and initialises only while this is null, so a later
   * call returns the same view without re-running setup or re-registering with EventBus.
   */
  private View mRootView = null;
  private TabLayout mTabLayout = null;
  private ViewPager mViewPager = null;
  private ImageView addSceneIV = null;
  private IntelligencePageAdapter mPageAdapter = null;
  private RefreshRecycleFragment mSceneFragment = null;
  private RefreshRecycleFragment mAutoSceneFragment = null;
  private IntelligenceContract.Presenter mIntelligencePresenter = null;
  /**
   * Order matters: index 0 is the manual-scene page and index 1 the automation page; the pager,
   * the titles and getChilViewHolder (which reads only index 0) all rely on it.
   */
  private List<Fragment> mFragmentList = new ArrayList<>();
  /**
   * Indexed by tab position in setTabStyle and when building pager titles, so it must stay in the
   * same order as mFragmentList.
   */
  private int[] mTabTitleArray = new int[]{R.string.intelligence_scene,
      R.string.intelligence_auto_scene};
  /**
   * Opened in initView and handed to the presenter; it stays null if the fragment has no context
   * at that moment.
   */
  private SharedPreferences mSharedPreferences = null;
  /**
   * Tags of child fragments saved in onSaveInstanceState; a non-empty value makes initView look up
   * the rebuilt child instead of creating a new one.
   */
  private String SCENE_TAG = "";
  private String AUTO_TAG =  "";
  private VpSwipeRefreshLayout mSceneRefreshLayout;
  /**
   * Starts at MAX_VALUE so the first offset callback never matches and is always handled;
   * onDragEnd also reads it and re-enables refresh only when it is 0 (bar fully expanded).
   */
  private int mLastAppBarOffset = Integer.MAX_VALUE;
  private AppBarLayout mSceneAppBarLayout;
  private LinearLayout mSceneTitlebar;
  /**
   * Pixel height used both for the spacer view added to the title bar and, scaled by the collapse
   * percent, as the tab strip's top margin.
   */
  private int statusBarHeight;

  /**
   * 场景首页
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Tags must be read before initView runs, because initView uses them to decide whether to
    // reuse restored child fragments.
    if (savedInstanceState != null) {
      SCENE_TAG = savedInstanceState.getString("SCENE_TAG");
      AUTO_TAG = savedInstanceState.getString("AUTO_TAG");
      ILog.d(TAG, "页面恢复" + " SCENE_TAG=" +SCENE_TAG + " AUTO_TAG="+ AUTO_TAG);
    }

    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.scene_intelligence_fragment, container, false);
      initView();
      initData();
      // The spinner is shown at once; hideLoading, hideRefresh or updateDataFromCache turn it off
      // when the presenter reports back.
      mSceneRefreshLayout.setRefreshing(true);
      // Registered once per root-view creation, after initView, so events can rely on the child
      // fragments and presenter being in place; onDestroy unregisters.
      EventBus.getDefault().register(this);
      // 首页显式发起定位请求
      AConfigure.getInstance().updateSpConfig("should_request_location_permission","1");
    }

    return mRootView;
  }
  @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // Tags are stored only when exactly two children exist. The first child's tag is stored as
      // SCENE_TAG and the second as AUTO_TAG, so the restore in initView depends on this order;
      // with any other count nothing is saved and fresh children are built.
      if (getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().size() == 2) {
        try {
          outState.putString("SCENE_TAG", getChildFragmentManager().getFragments().get(0).getTag());
          outState.putString("AUTO_TAG", getChildFragmentManager().getFragments().get(1).getTag());
        } catch (Exception e) {
          e.printStackTrace();
          ILog.e(TAG, " 场景页面 保存数据时可能出现NULL异常。");
        }
      }
    }

  /**
   * Asks the presenter to load everything; called once at creation and again by onEventScene for
   * update events that are not handled by an early return.
   */
  private void initData() {
    if (mIntelligencePresenter != null) {
      mIntelligencePresenter.start();
    }
  }



  /**
   * Needs the refresh layout, app bar and tab layout already found, so initView calls it after its
   * findViewById steps.
   */
  private void initListeners() {
    mSceneRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),
        com.belderix.bta.component.R.color.theme_main_color));
    mSceneRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        ILog.d(TAG, "onRefresh() called");
        // The presenter is assigned in initView only after this listener is set, which works
        // because the callback runs later on a user gesture.
        mIntelligencePresenter.refreshAllScenes();
      }
    });

    mSceneAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The app bar can report the same offset repeatedly; skipping duplicates avoids re-laying
        // out the tab strip for no change.
        if (mLastAppBarOffset == verticalOffset) {
          return;
        }
        mLastAppBarOffset = verticalOffset;
        ILog.d(TAG, "addOnOffsetChangedListener onOffsetChanged verticalOffset:"+verticalOffset);
        //这里是控制下拉刷新功能只能在AppBarLayout展开的时候才能使用
        if (verticalOffset ==0){
          mSceneRefreshLayout.setEnabled(true);
        }else {
          mSceneRefreshLayout.setEnabled(false);
        }
        // percent is 0 when the bar is fully expanded and 1 when fully collapsed.
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float percent = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        // With a zero scroll range the division above gives NaN or infinity, so percent is forced
        // to 0.
        if (totalScrollRange == 0){
          percent = 0;
        }
        // 34dp, 54dp and 6dp converted to pixels: the expanded tab height, the collapsed tab
        // height and the collapsed bottom padding.
        float smaller = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, AApplication.getInstance().getResources().getDisplayMetrics());
        float lager = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, AApplication.getInstance().getResources().getDisplayMetrics());
        float largerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, AApplication.getInstance().getResources().getDisplayMetrics());

        // Linear blend between the two heights. For example, at density 2 smaller is 68px and
        // lager 108px; at percent 0.5 the height is 68 + 40 × 0.5 = 88px, padding is 6px and the
        // top margin is half the status bar height.
        float tabHeight = smaller + (lager - smaller) * percent;
        float tabPadding =  largerPadding * percent;
        int tabTop = (int)(statusBarHeight * percent);
        // The new size is applied only when the tab layout sits directly in the AppBarLayout;
        // otherwise the strip keeps its layout size.
        if (mTabLayout.getLayoutParams() instanceof AppBarLayout.LayoutParams){
          AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mTabLayout.getLayoutParams();
          params.height = (int)(tabHeight);
          mTabLayout.setPadding(0, 0, 0 , (int)tabPadding);
          params.setMargins(0, tabTop, 0, 0);
          mTabLayout.setLayoutParams(params);
        }


      }
    });

    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        ALog.d(TAG, "onTabSelected() called with: tab = [" + tab + "]");
        // Tabs built by setupWithViewPager have no custom view; the first select or unselect call
        // swaps one in through setTabStyle.
        setTabStyle(tab, true);

        if (mIntelligencePresenter != null && tab != null) {
          // Choosing the automation tab (position 1) asks the presenter to show its upgrade
          // prompt.
          if (tab.getPosition() == 1) {
            mIntelligencePresenter.showUpgrade();
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        ALog.d(TAG, "onTabUnselected() called with: tab = [" + tab + "]");
        setTabStyle(tab, false);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  /**
   * Inflates the custom tab view on first use, then resets size, colour, weight and text on every
   * call, so selected tabs are bold and others plain. The tab position indexes mTabTitleArray, so
   * only positions 0 and 1 are valid.
   */
  private void setTabStyle(TabLayout.Tab tab, boolean isSelected) {
    if (tab.getCustomView() == null) {
      tab.setCustomView(R.layout.scene_fragment_tablayout);
    }
    TextView view = tab.getCustomView().findViewById(R.id.scene_tablayout_name);
    view.setTextSize(16);
    view.setTextColor(mTabLayout.getTabTextColors());
    if (isSelected) {
      view.setTypeface(Typeface.DEFAULT_BOLD);
    } else {
      view.setTypeface(Typeface.DEFAULT);
    }
    view.setAllCaps(false);
    view.setText(getResources().getString(mTabTitleArray[tab.getPosition()]));
  }

  @Override
  public void showLoading(String source) {

  }

  @Override
  public void dismissLoading() {

  }

  /**
   * The presenter is built in initView, so one passed in here is not stored.
   */
  @Override
  public void setPresenter(IntelligenceContract.Presenter presenter) {

  }

  /**
   * Order: find views, add the status-bar spacer, open prefs, attach listeners, create the
   * presenter, then create or reuse the two children and bind them to the pager.
   */
  private void initView() {
    mTabLayout = mRootView.findViewById(R.id.scene_home_tab_layout);
    mViewPager = mRootView.findViewById(R.id.scene_home_view_pager);
    mSceneRefreshLayout = mRootView.findViewById(R.id.scene_swipe_refresh_layout);
    addSceneIV = mRootView.findViewById(R.id.scene_fragment_add_scene);
    addSceneIV.setImageDrawable(tint(R.drawable.scene_main_add));
    mSceneTitlebar = mRootView.findViewById(R.id.ll_content);
    mSceneAppBarLayout = mRootView.findViewById(R.id.scene_app_bar);
    statusBarHeight = StatusBarUtil.getStatusBarHeight(AApplication.getInstance());
    // A spacer as tall as the status bar is inserted first in the title bar so its content starts
    // below the status bar.
    View statusView = new View(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
    statusView.setLayoutParams(layoutParams);
    mSceneTitlebar.addView(statusView,0);
    if (getContext() != null) {
      mSharedPreferences = getContext().getSharedPreferences("scene_config_sp", Context.MODE_PRIVATE);
    }
    initClickListeners();
    initListeners();
    // One presenter instance is shared by this view and both child fragments.
    mIntelligencePresenter = new IntelligencePresenter(IntelligenceRepository.getInstance(), this, mSharedPreferences);

    // 复用页面恢复时已由 FragmentManager 重建的子 Fragment
    if (!TextUtils.isEmpty(SCENE_TAG)){
      mSceneFragment = (RefreshRecycleFragment) getChildFragmentManager().findFragmentByTag(SCENE_TAG);
      if (mSceneFragment != null && !mSceneFragment.isDetached()) {
        mSceneFragment.setPresenter(mIntelligencePresenter);
        // Group "0" is the manual-scene list; the automation child below gets "1".
        mSceneFragment.setGroupId("0");
        // The scroll range is given again in updateSceneData once data arrives and the layout has
        // been measured.
        mSceneFragment.setTotalScrollRange(mSceneAppBarLayout.getTotalScrollRange());
      }
    }else {

      mSceneFragment = new RefreshRecycleFragment();
      mSceneFragment.setPresenter(mIntelligencePresenter);
      mSceneFragment.setGroupId("0");
      mSceneFragment.setTotalScrollRange(mSceneAppBarLayout.getTotalScrollRange());
    }

    if (!TextUtils.isEmpty(AUTO_TAG)){
      mAutoSceneFragment = (RefreshRecycleFragment) getChildFragmentManager().findFragmentByTag(AUTO_TAG);

      // A missing or detached automation fragment is replaced by a new one; either way it gets the
      // shared presenter, group "1" and the scroll range.
      if (mAutoSceneFragment == null || mAutoSceneFragment.isDetached()) {
        mAutoSceneFragment = new RefreshRecycleFragment();
        mAutoSceneFragment.setPresenter(mIntelligencePresenter);
        mAutoSceneFragment.setGroupId("1");
        mAutoSceneFragment.setTotalScrollRange(mSceneAppBarLayout.getTotalScrollRange());
      }else {
        mAutoSceneFragment.setPresenter(mIntelligencePresenter);
        mAutoSceneFragment.setGroupId("1");
        mAutoSceneFragment.setTotalScrollRange(mSceneAppBarLayout.getTotalScrollRange());
      }
    }else{
      mAutoSceneFragment = new RefreshRecycleFragment();
      mAutoSceneFragment.setPresenter(mIntelligencePresenter);
      mAutoSceneFragment.setGroupId("1");
      mAutoSceneFragment.setTotalScrollRange(mSceneAppBarLayout.getTotalScrollRange());
    }
    // Both lists report drags to the same listener, which turns the outer pull-to-refresh off
    // during a drag.
    mSceneFragment.setOnDragEventListener(mOnDragEventListener);
    mAutoSceneFragment.setOnDragEventListener(mOnDragEventListener);
    // Insertion order fixes page positions: scenes at 0, automations at 1.
    mFragmentList.add(mSceneFragment);
    mFragmentList.add(mAutoSceneFragment);
    CharSequence[] titles = new CharSequence[]{getResources().getText(mTabTitleArray[0]),
        getResources().getText(mTabTitleArray[1]),};
    mPageAdapter = new IntelligencePageAdapter(getChildFragmentManager(),
        mFragmentList, titles);
    mViewPager.setAdapter(mPageAdapter);
    // Builds tabs from the adapter's titles; setTabWidth must run after this so the tab views
    // exist.
    mTabLayout.setupWithViewPager(mViewPager);
    setTabWidth(mTabLayout);
    setDisplayInSafeInset();
  }

  /**
   * Colours the drawable with the theme's add-icon colour through IlopCommon.tintDrawable.
   */
  private Drawable tint(int resId) {
    int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_home_top_add_icon_color);
    return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), resId), color);
  }


  /**
   * Child 0 of a TabLayout is the strip that holds the tab views. Each tab loses its padding and
   * gets a 16dp left margin, and the last one also gets a 16dp right margin. With two tabs, the
   * first has 16dp on the left and the second 16dp on both sides.
   */
  public void setTabWidth(TabLayout tabLayout) {
    LinearLayout layout = null;
    layout = (LinearLayout) tabLayout.getChildAt(0);
    for (int i = 0; i < layout.getChildCount(); i++) {
      View child = layout.getChildAt(i);
      ViewCompat.setPaddingRelative(child, 0, 0, 0, 0);
      if (i == layout.getChildCount()-1){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // 设置你想要的margin值，单位是dp
        params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0);
        // 应用LayoutParams到child视图
        child.setLayoutParams(params);
      }else {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        // 设置你想要的margin值，单位是dp
        params.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()), 0, 0, 0);
        // 应用LayoutParams到child视图
        child.setLayoutParams(params);
      }
      child.invalidate();
    }
  }

  /**
   * The spinner starts at the 20dp value held in end and settles at the 50dp value held in start,
   * scaling as it appears.
   */
  public void setDisplayInSafeInset(){
    int start = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    int end = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    mSceneRefreshLayout.setProgressViewOffset(true, end, start);
  }

  /**
   * Stops a drag inside a child list from also being read as a pull-to-refresh.
   */
  private RefreshRecycleFragment.OnDragEventListener mOnDragEventListener = new RefreshRecycleFragment.OnDragEventListener() {
    @Override
    public void onDragStart() {
      ALog.d(TAG,"onDragStart");
      mSceneRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDragEnd() {
      ALog.d(TAG,"onDragEnd");
      // Refresh is restored only if the app bar last reported offset 0, the same rule the offset
      // listener applies; before any offset callback the value is MAX_VALUE and refresh stays off.
      if (mLastAppBarOffset == 0) {
        ALog.d(TAG,"setEnabled true");
        mSceneRefreshLayout.setEnabled(true);
      }
    }
  };

  private void initClickListeners() {

    // The add button opens the create screen for whichever page is showing: page 0 passes group
    // "0" (scene), any other page passes "1" (automation), and a tracking event with the matching
    // page name is recorded first.
    addSceneIV.setOnClickListener(new CustomClickListener() {
      @Override protected void onSingleClick() {
        if (mViewPager.getCurrentItem() == 0) {
          Map<String, String> map = new HashMap<>();
          map.put("pageName", "scene");
          map.put("pageType", "add");
          UTUserTrack.record("#intelligence##editDetailPageDidAppear", map);
          Intent intent = new Intent(getActivity(), CreateSceneActivityScene.class);
          EmptyData data = new EmptyData();
          data.groupId = "0";
          intent.putExtra("CREATE_SCENE_DATA_KEY", data);
          startActivity(intent);
        }else {
          Map<String, String> map = new HashMap<>();
          map.put("pageName", "automation");
          map.put("pageType", "add");
          UTUserTrack.record("#intelligence##editDetailPageDidAppear", map);
          Intent intent = new Intent(getActivity(), CreateSceneActivityScene.class);
          EmptyData data = new EmptyData();
          data.groupId = "1";
          intent.putExtra("CREATE_SCENE_DATA_KEY", data);
          startActivity(intent);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void showLoading() {
    ALog.d(TAG,"showLoading() called");
    // If either child is already showing its own refresh spinner, the outer one stays hidden so
    // two spinners never show at once.
    if (mSceneFragment != null && mSceneFragment.getSwipRefreshing()) {
      return;
    }
    if (mAutoSceneFragment != null && mAutoSceneFragment.getSwipRefreshing()) {
      return;
    }
    // Posted through ThreadTools.runOnUiThread so the presenter can call this from any thread.
    ThreadTools.runOnUiThread(new Runnable() {
      @Override public void run() {
        mSceneRefreshLayout.setRefreshing(true);
      }
    });
  }

  @Override public void hideLoading() {
    ALog.d(TAG,"hideLoading() called");
    ThreadTools.runOnUiThread(new Runnable() {
      @Override public void run() {
        mSceneRefreshLayout.setRefreshing(false);
      }
    });
  }

  @Override
  public void updateSceneData(SceneWrapper listData, String groupId) {
    ALog.d(TAG, "updateSceneData() called with: listData = [" + listData + "], groupId = [" + groupId + "]");
    // Both children get the current scroll range on every update, whichever group the data belongs
    // to.
    int totalScrollRange = mSceneAppBarLayout.getTotalScrollRange();

    mSceneFragment.setTotalScrollRange(totalScrollRange);
    mAutoSceneFragment.setTotalScrollRange(totalScrollRange);
    //null或empty都算作空
    if (listData == null || ListUtils.isEmpty(listData.scenes)) {
      if (mSceneFragment != null && SceneGroupId.SCENE.getGroupId().equals(groupId)) {
        mSceneFragment.updateData(null);
      }
      if (mAutoSceneFragment != null && SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
        mAutoSceneFragment.updateData(null);
      }
    } else {
      if (mSceneFragment != null && SceneGroupId.SCENE.getGroupId().equals(groupId)) {
        mSceneFragment.updateData(listData.scenes);
      }
      if (mAutoSceneFragment != null && SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
        mAutoSceneFragment.updateData(listData.scenes);
      }
    }
  }

  /**
   * Appends a further page to the matching child; an empty or null page is ignored, and the method
   * returns after the first matching child.
   */
  @Override public void showMoreSceneData(SceneWrapper listData, String groupId) {
    ALog.d(TAG,
        "showMoreSceneData() called with: listData = [" + listData + "], groupId = [" + groupId
            + "]");
    if (listData == null || ListUtils.isEmpty(listData.scenes)) {
      //为空不处理。
    } else {
      if (mSceneFragment != null && SceneGroupId.SCENE.getGroupId().equals(groupId)) {
        mSceneFragment.showMoreData(listData.scenes);
        return;
      }

      if (mAutoSceneFragment != null && SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
        mAutoSceneFragment.showMoreData(listData.scenes);
        return;
      }
    }
  }

  /**
   * Tells the child for the matching group that no more pages remain; other group ids do nothing.
   */
  @Override public void allLoaded(String groupId) {

    if (mSceneFragment != null && SceneGroupId.SCENE.getGroupId().equals(groupId)) {
      mSceneFragment.allLoaded();
      return;
    }

    if (mAutoSceneFragment != null && SceneGroupId.AUTO_SCENE.getGroupId().equals(groupId)) {
      mAutoSceneFragment.allLoaded();
      return;
    }
  }

  /**
   * Splits the combined result into manual and automatic lists; a null wrapper clears both. Both
   * children are then allowed to take user actions again.
   */
  @Override public void updateData(SceneAllWrapper listData) {
    ALog.d(TAG,
        "updateData() called with: listData = [" + listData + "]");
    SceneWrapper manualData = null;
    SceneWrapper autoData = null;
    if (listData != null) {
      manualData = listData.manual;
      autoData = listData.automatic;
    }
    updateSceneData(manualData, SceneGroupId.SCENE.getGroupId());
    updateSceneData(autoData, SceneGroupId.AUTO_SCENE.getGroupId());
    mSceneFragment.setCanOperate(true);
    mAutoSceneFragment.setCanOperate(true);
  }

  /**
   * Shows cached data first. When isHas is true both lists are locked with setCanOperate(false)
   * until a later updateData unlocks them. The spinner is stopped directly, not posted, so this
   * must be called on the main thread.
   */
  @Override public void updateDataFromCache(final SceneAllWrapper listData, boolean isHas) {
    updateData(listData);
    if (isHas){
      mSceneFragment.setCanOperate(false);
      mAutoSceneFragment.setCanOperate(false);
    }
    mSceneRefreshLayout.setRefreshing(false);
  }

  @Override
  public void showToast(final String msg) {
    ALog.d(TAG, "showToast() called with: message = [" + msg + "]");
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LinkToast.makeText(getContext(), msg).setGravity(Gravity.CENTER).show();
      }
    });
  }

  /**
   * A missing string resource is caught and printed, so no toast is shown.
   */
  @Override
  public void showToast(final int msgId) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          Resources resources = getContext().getResources();
          String msg = resources.getString(msgId);
          LinkToast.makeText(getContext(), msg).setGravity(Gravity.CENTER).show();
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        }
      }
    });

  }

  /**
   * Returns 0 before the tab layout exists; once it exists, TabLayout may return -1 when no tab is
   * selected.
   */
  @Override public int getCheckedTab() {
    if (mTabLayout != null) {
      return mTabLayout.getSelectedTabPosition();
    }
    return 0;
  }

  @Override public void setCheckedTab(final int checkedTab) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          if (mTabLayout != null) {
            int tabCount = mTabLayout.getTabCount();
            // Only positions from 0 to tabCount - 1 are applied; the pager and the tab are both
            // moved, and any exception is printed and swallowed.
            if (tabCount > checkedTab && checkedTab > -1) {
              mViewPager.setCurrentItem(checkedTab);
              mTabLayout.getTabAt(checkedTab).select();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    });
  }

  @Override
  public void showAlertDialog(final int msgID) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Single-button information dialog whose button only dismisses it.
        new MxAlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.componenet_alert_dialog_title_tips))
            .setMessage(getString(msgID))
            .setPositiveButton(getString(R.string.component_know),
                new MxAlertDialog.OnClickListener() {
                  @Override
                  public void onClick(final MxAlertDialog dialog) {
                    dialog.dismiss();
                  }
                })
            .create()
            .show();
      }
    });
  }

  /**
   * Same as hideLoading but null-checks the refresh layout first.
   */
  @Override public void hideRefresh() {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override public void run() {
        if (mSceneRefreshLayout != null) {
          mSceneRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  @Override
  public void showSceneOffOnineView(final String sceneID) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Confirmation dialog with an empty message. OK dismisses it and then asks the presenter
        // to run the scene anyway; Cancel only dismisses.
        new MxAlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.senen_off_device))
            .setMessage("")
            .setPositiveButton(getString(R.string.component_ok),
                new MxAlertDialog.OnClickListener() {
                  @Override
                  public void onClick(final MxAlertDialog dialog) {
                    dialog.dismiss();
                    mIntelligencePresenter.fireTask(sceneID);
                  }
                })
            .setNegativeButton(getString(R.string.component_cancel),
                new MxAlertDialog.OnClickListener() {
                  @Override
                  public void onClick(final MxAlertDialog dialog) {
                    dialog.dismiss();
                  }
                })
            .create()
            .show();
      }
    });

  }

  @Override public void stopSceneExecutionView(final String sceneID, final String message) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Does nothing when the scene's row is not currently on screen.
        SceneListViewHolder sceneListViewHolder =  getChilViewHolder(sceneID);
        if (sceneListViewHolder != null && sceneListViewHolder.execute != null) {
          // The callback is set before stop() so the outcome of this stop is reported. A failed
          // finish shows the execute-failed toast unless message is "notoast".
          sceneListViewHolder.execute.setCallback(new SceneExecutionView.AnimateCallback() {
            @Override
            public void onStop(boolean finishSuccess) {
              if (!"notoast".equals(message) && !finishSuccess) {
                showToast(AApplication.getInstance().getResources().getString(R.string.scene_execute_fail));
              }
            }
          });
          sceneListViewHolder.execute.stop();
        }
      }
    });
  }

  @Override public void executionSceneExecutionView(final String sceneID) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Starts the row's execution animation; nothing happens if the row is not visible.
        SceneListViewHolder sceneListViewHolder =  getChilViewHolder(sceneID);
        if (sceneListViewHolder != null && sceneListViewHolder.execute != null) {
          sceneListViewHolder.execute.execute();
        }
      }
    });
  }

  @Override public void sceneExecutionSuccess(final String sceneID) {
    ThreadTools.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SceneListViewHolder sceneListViewHolder =  getChilViewHolder(sceneID);
        if (sceneListViewHolder != null && sceneListViewHolder.execute != null) {
          // Ends the visible row's animation in its success state.
          sceneListViewHolder.execute.sceneExecutionSuccess();
        }
      }
    });
  }

  /**
   * Searches only the first page (manual scenes). The loop does not break, so with duplicate ids
   * the last match wins. The adapter index is turned into a child index by subtracting the first
   * visible position: index 7 with first visible 5 gives child 2. An off-screen index is out of
   * the RecyclerView's child range, so getChildAt returns null and the method returns null.
   */
  private SceneListViewHolder getChilViewHolder(final String sceneId) {
    if (mFragmentList != null && mFragmentList.get(0) != null){
      RecyclerView recyclerView = ((RefreshRecycleFragment)mFragmentList.get(0)).getmRecycleView();
      RecycleListAdapter adapter = ((RefreshRecycleFragment)mFragmentList.get(0)).getmRecycleListAdapter();

      if (recyclerView == null || adapter == null || adapter.getList() == null || adapter.getList().size() <= 0) {
        return null;
      }
      int index = -1;
      for (int i = 0; i < adapter.getList().size(); i++) {
        if (adapter.getList().get(i) instanceof Scene) {
          Scene scene = ((Scene) adapter.getList().get(i));
          if (scene.id.equals(sceneId)) {
            index = i;
          }
        }
      }
      if (index == -1) {
        return null;
      }
      LinearLayoutManager layoutManager
          = (LinearLayoutManager) recyclerView.getLayoutManager();
      int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
      View view = recyclerView.getChildAt(index - firstVisibleItemPosition);
      if (view == null){
        return null;
      }
      RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
      if (viewHolder == null || !(viewHolder instanceof SceneListViewHolder)) {
        return null;
      }
      return (SceneListViewHolder) viewHolder;
    }
    return null;

  }

  /**
   * Delivered on the main thread; only messages of type "update" are acted on.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventScene(SceneEventMessage message) {
    ALog.d(TAG,
        "onEvent() called with: message = [" + message + "]");
    if (message == null){
      return;
    }
    try {
      if ("update".equals(message.type)){
        //拖动完成不需要刷新列表。
        if ("reorder".equals(message.subType)){
          return;
        }
        //删除需要在RefreshRecycleFragment进行删除并刷新增加
        if ("delete".equals(message.subType) && message.extraData != null && message.extraData.containsKey("position") && message.extraData.containsKey("groupId")) {
          String group = String.valueOf(message.extraData.get("groupId"));
          // The value must be an Integer; any other type throws ClassCastException, which the
          // outer catch swallows, so no removal or reload happens.
          int position = (int) message.extraData.get("position");
          // A handled delete removes the row in the child and returns without a full reload; an
          // unknown group, or a child that is null, falls through to initData.
          if ("1".equals(group) && mAutoSceneFragment != null) {
            mAutoSceneFragment.notifyItemRemoved(position);
            return;
          }
          if ("0".equals(group) && mSceneFragment != null) {
            mSceneFragment.notifyItemRemoved(position);
            return;
          }
        }

        //全局创建 直接Tab切换。
        if ("create".equals(message.subType) && message.extraData != null && message.extraData.containsKey("groupId")) {
          String group = String.valueOf(message.extraData.get("groupId"));
          if (SceneGroupId.SCENE.getGroupId().equals(group)){
            if (getCheckedTab() != 0){
              ALog.d(TAG, "create scene success setCheckedTab = 0");
              setCheckedTab(0);
            }
          }else if (SceneGroupId.AUTO_SCENE.getGroupId().equals(group)){
            if (getCheckedTab() != 1){
              ALog.d(TAG, "create automation success setCheckedTab = 1");
              setCheckedTab(1);
            }
          }
        }
        // Every update event not handled by an earlier return, such as a create or a delete the
        // children did not take, triggers a full reload.
        initData();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  @Override
  public void onDestroy() {

    // Pairs with the register call in onCreateView so the bus holds no reference to this fragment
    // after it is destroyed.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

}
