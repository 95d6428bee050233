/*
 * Hosts two device lists in a ViewPager, page 0 for owned devices and page 1 for shared ones, with
 * bold tab labels and a nav bar button that switches the shown list into multi-select. Tab clicks,
 * settled swipes and restore all pass through updateTabText and updateNavigationMenu, and the
 * latter records curTabEnum. selectAll, removeSelect and submitSelected then route to whichever
 * fragment that enum names. isShowClean marks multi-select mode: while it is set, tab clicks are
 * ignored and the back arrow leaves the mode instead of closing the screen. The fragments report
 * back through onDataChanged, which enables the button, and onSelectionChanged, which resets the
 * mode when passed null.
 */
package com.belderix.bta.page.share;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener, MyDeviceFragment.OnChangedListener {

    // tv:我的/共享的
    private TextView btMyDevice;
    private TextView btSharedDevice;
    // vp:fragment的容器
    private ViewPager viewPager;
    // fragment适配器
    private FragmentPagerAdapter adapter;
    // 操作区域：全选/下一步
    private RelativeLayout rl_operate;
    private MxUINavigationBar navigationBar;
    // 编辑/下一步按钮
    private MxUINavigationBar.MxUIBarButtonItem selectOrNextStep;
    // 我的设备列表
    private MyDeviceFragment myDeviceFragment;
    // 共享设备列表
    private SharedDeviceFragment sharedDeviceFragment;
    // 是否处于多选编辑状态
    private AtomicBoolean isShowClean = new AtomicBoolean();
    private TextView ensure;

    // 当前页面
    private TabEnum curTabEnum = TabEnum.MY_DEVICE;

    /**
     * Bound to the nav button while multi-select is on; it hides the operate bar and clears the
     * current tab's selections.
     */
    private final MxUIBarItem.Action submitSelectionAction = new MxUIBarItem.Action() {
        @Override
        public void invoke(final View v) {
            rl_operate.setVisibility(View.GONE);
            removeSelect();
        }
    };
    /**
     * Entered from the nav button: sets the mode flag, then rebinds the same button to
     * submitSelectionAction with the complete title and redraws it by the id it was created with,
     * so the next tap takes the other action.
     */
    private final MxUIBarItem.Action multiSelectionAction = new MxUIBarItem.Action() {
        @Override
        public void invoke(View v) {
            isShowClean.set(true);
            selectOrNextStep.setTitle(getString(R.string.account_complete));
            selectOrNextStep.setEnable(true);
            selectOrNextStep.setAction(submitSelectionAction);
            navigationBar.updateItem(R.string.share_main_title_choice);
            showOperate();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main_activity);
        //是否显示返回导航栏
        initAppBar(true);
        sharedDeviceFragment = new SharedDeviceFragment();
        myDeviceFragment = new MyDeviceFragment();
        // Always returns the two instances created above or restored below, so the getItem(0) and getItem(1) calls
        // elsewhere reach these same fragment objects. Positions other than 0 and 1 give null, but
        // getCount keeps the pager from asking for them.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(final int position) {
                if (position == 0) {
                    return myDeviceFragment;
                } else if (position == 1) {
                    return sharedDeviceFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        // initView must run before setAdapter and the update calls, since they use viewPager,
        // navigationBar, the tab views and selectOrNextStep that it assigns.
        initView();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Starts on page 0 without animation; updateNavigationMenu below also binds
        // selectOrNextStep into the nav bar for the first time.
        viewPager.setCurrentItem(0, false);
        updateTabText(TabEnum.MY_DEVICE);
        updateNavigationMenu(TabEnum.MY_DEVICE);
        // After a re-creation the pager shows the fragments restored by the fragment manager. They
        // are taken only now, because they have no views yet for the call above.
        for (final Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SharedDeviceFragment) {
                sharedDeviceFragment = (SharedDeviceFragment) fragment;
            } else if (fragment instanceof MyDeviceFragment) {
                myDeviceFragment = (MyDeviceFragment) fragment;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The pager is back on the page it showed before the re-creation, so the tab state follows it.
        onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    private void initView() {
        rl_operate = findViewById(R.id.rl_operate);
        this.viewPager = findViewById(R.id.view_pager);
        this.navigationBar = findViewById(R.id.navigation_bar);
        //不显示导航栏分割线
        this.navigationBar.setDisplayDividerEnable(false);
        // getAndSet(false) leaves multi-select and clears selections in one step; only when the
        // mode was already off does back close the activity.
        this.navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(final View v) {
                if (isShowClean.getAndSet(false)) {
                    showBackButton();
                    removeSelect();
                } else {
                    ShareActivity.this.finish();
                }
            }
        });

        // The string resource id doubles as the item id that updateItem later uses to find this
        // button; it starts disabled until onDataChanged reports a non-empty list.
        this.selectOrNextStep = new MxUINavigationBar.MxUIBarButtonItem(
                R.string.share_main_title_choice, getString(R.string.share_main_title_choice), false,
                multiSelectionAction);
        this.btMyDevice = findViewById(R.id.share_main_activity_my_device_button);
        this.btSharedDevice = findViewById(R.id.share_main_activity_shared_device_button);
        btMyDevice.setOnClickListener(this);
        btSharedDevice.setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        ensure = findViewById(R.id.tv_ensure);
        ensure.setOnClickListener(this);
        btSharedDevice.setOnClickListener(this);
        // Page 0 is shown first, so its tab starts selected.
        btMyDevice.setSelected(true);
    }

    /**
     * The select-all and confirm buttons are handled before the mode check, since they act in
     * multi-select; the tab buttons come after it, so tabs cannot be switched while a selection is
     * open.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.tv_ensure) {
            submitSelected();
        } else if (v.getId() == R.id.tv_select_all) {
            selectAll();
        }
        if (isShowClean.get()) {
            return;
        }

        if (v.getId() == R.id.share_main_activity_my_device_button) {
            // Tab text and nav menu are updated before the page change, so curTabEnum already
            // names the new tab; the selected states are set even when the page stays the same.
            if (viewPager.getCurrentItem() != 0) {
                updateTabText(TabEnum.MY_DEVICE);
                updateNavigationMenu(TabEnum.MY_DEVICE);
                viewPager.setCurrentItem(0, false);
            }
            btMyDevice.setSelected(true);
            btSharedDevice.setSelected(false);
        } else if (v.getId() == R.id.share_main_activity_shared_device_button) {
            if (viewPager.getCurrentItem() != 1) {
                updateTabText(TabEnum.SHARED_DEVICE);
                updateNavigationMenu(TabEnum.SHARED_DEVICE);
                viewPager.setCurrentItem(1, false);
            }
            btMyDevice.setSelected(false);
            btSharedDevice.setSelected(true);
        }
    }

    /**
     * Labels the confirm button for the current tab and switches that tab's fragment to MULTI
     * choice; the instanceof checks skip the cast if the adapter returns anything else.
     */
    private void showOperate() {
        rl_operate.setVisibility(View.VISIBLE);
        if (curTabEnum == TabEnum.MY_DEVICE) {
            ensure.setText("下一步");
            if (adapter != null && adapter.getItem(0) instanceof MyDeviceFragment) {
                ((MyDeviceFragment) adapter.getItem(0)).setChoiceType(MyDeviceViewHolder.ChoiceType.MULTI);
            }
        } else if (curTabEnum == TabEnum.SHARED_DEVICE) {
            ensure.setText("删除");
            if (adapter != null && adapter.getItem(1) instanceof SharedDeviceFragment) {
                ((SharedDeviceFragment) adapter.getItem(1)).setChoiceType(MyDeviceViewHolder.ChoiceType.MULTI);
            }
        }

    }


    /**
     * Chooses the fragment by curTabEnum, not by pager position; the casts hold because getItem(0)
     * and getItem(1) return the two fragment fields.
     */
    private void selectAll() {
        if (adapter != null) {
            if (curTabEnum == TabEnum.MY_DEVICE) {
                ((MyDeviceFragment) adapter.getItem(0)).selectAll();
            }
            if (curTabEnum == TabEnum.SHARED_DEVICE) {
                ((SharedDeviceFragment) adapter.getItem(1)).selectAll();
            }
        }
    }

    /**
     * Same routing as selectAll, used when multi-select ends from the back arrow or the complete
     * button.
     */
    private void removeSelect() {
        if (adapter != null) {
            if (curTabEnum == TabEnum.MY_DEVICE) {
                ((MyDeviceFragment) adapter.getItem(0)).removeSelections();
            }
            if (curTabEnum == TabEnum.SHARED_DEVICE) {
                ((SharedDeviceFragment) adapter.getItem(1)).removeSelections();
            }
        }
    }

    /**
     * Confirm button action: either tab calls the method of this name on its own fragment.
     */
    private void submitSelected() {
        if (adapter != null) {
            if (curTabEnum == TabEnum.MY_DEVICE) {
                ((MyDeviceFragment) adapter.getItem(0)).shareSelectedDevices();
            }
            if (curTabEnum == TabEnum.SHARED_DEVICE) {
                ((SharedDeviceFragment) adapter.getItem(1)).shareSelectedDevices();
            }
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Tab state follows a swipe only once the pager settles, not during the drag.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (viewPager.getCurrentItem() == 0) {
                updateTabText(TabEnum.MY_DEVICE);
                // The menu is rebuilt, and the fragment's onSelected called, only when the settled
                // page differs from curTabEnum, so a tab click that already updated them is not
                // repeated.
                if (curTabEnum != TabEnum.MY_DEVICE) {
                    updateNavigationMenu(TabEnum.MY_DEVICE);
                }
                btMyDevice.setSelected(true);
                btSharedDevice.setSelected(false);
            } else if (viewPager.getCurrentItem() == 1) {
                updateTabText(TabEnum.SHARED_DEVICE);
                if (curTabEnum != TabEnum.SHARED_DEVICE) {
                    updateNavigationMenu(TabEnum.SHARED_DEVICE);
                }
                btMyDevice.setSelected(false);
                btSharedDevice.setSelected(true);
            }
        }
    }

    /**
     * Tab identity shared with the fragments through the OnChangedListener callbacks; MY_DEVICE is
     * page 0 and SHARED_DEVICE is page 1.
     */
    enum TabEnum {
        MY_DEVICE, SHARED_DEVICE
    }

    /**
     * 设置可用状态
     */
    @Override
    public void onDataChanged(final List<ShareDevice> shareDeviceList, final TabEnum tabEnum) {
        // Only the shown tab's list counts. Enabled only for a non-null, non-empty list. The nav
        // bar is refreshed only when the state really changes.
        if (tabEnum != curTabEnum) {
            return;
        }
        final boolean enable = shareDeviceList != null && !shareDeviceList.isEmpty();
        if (enable != this.selectOrNextStep.isEnable()) {
            this.selectOrNextStep.setEnable(enable);
            this.navigationBar.updateItem(R.string.share_main_title_choice);
        }
    }

    /**
     * 设置标题、操作按钮文案
     */
    @Override
    public void onSelectionChanged(final List<ShareDevice> shareDeviceList, final TabEnum tabEnum) {
        // A null list is the signal to leave multi-select: the button returns to its entry title
        // and action, enabled, and the flag and operate bar are cleared. Non-null lists change
        // nothing here.
        if (shareDeviceList == null) {
            showBackButton();
            this.selectOrNextStep.setTitle(this.getString(R.string.share_main_title_choice));
            this.selectOrNextStep.setAction(this.multiSelectionAction);
            this.selectOrNextStep.setEnable(true);
            this.navigationBar.updateItem(R.string.share_main_title_choice);
            isShowClean.set(false);
            rl_operate.setVisibility(View.GONE);
        }
    }

    /**
     * Only the typeface changes here; the callers set the selected state.
     */
    private void updateTabText(final TabEnum tabEnum) {
        switch (tabEnum) {
            case MY_DEVICE:
                btMyDevice.setTypeface(null, Typeface.BOLD);
                btSharedDevice.setTypeface(null, Typeface.NORMAL);
                break;
            case SHARED_DEVICE:
                btMyDevice.setTypeface(null, Typeface.NORMAL);
                btSharedDevice.setTypeface(null, Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds selectOrNextStep at slot 0 each time so the nav bar shows it for the new tab,
     * restores the back arrow only outside multi-select, and notifies the newly shown fragment
     * through onSelected.
     */
    private void updateNavigationMenu(final TabEnum tabEnum) {
        curTabEnum = tabEnum;
        this.navigationBar.setItem(this.selectOrNextStep, 0);
        if (!isShowClean.get()) {
            showBackButton();
        }
        if (adapter != null) {
            if (tabEnum == TabEnum.MY_DEVICE) {
                if (adapter.getItem(0) instanceof MyDeviceFragment) {
                    ((MyDeviceFragment) adapter.getItem(0)).onSelected();
                }
            } else if (tabEnum == TabEnum.SHARED_DEVICE) {
                if (adapter.getItem(1) instanceof SharedDeviceFragment) {
                    ((SharedDeviceFragment) adapter.getItem(1)).onSelected();
                }
            }
        }
    }

    /**
     * Puts the back arrow back at full opacity and clears the navigation text; a missing back view
     * is skipped.
     */
    private void showBackButton() {
        final View view = this.navigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        if (view != null) {
            view.setAlpha(1f);
        }
        this.navigationBar.setNavigationText(null);
    }

}
