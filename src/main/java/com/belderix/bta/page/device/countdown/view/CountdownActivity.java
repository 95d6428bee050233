/*
 * Edits one countdown timer of a device: the device id and a countdown list come from the
 * launching Intent, and the countdown to edit (or the first list entry) is picked on a background
 * thread. Its duration is shown in hour, minute and second wheels, alongside an on/off switch and
 * a property choice. Two copies are kept, one as loaded and one as edited. Every switch, wheel or
 * property change writes into the edited copy and calls updateActionViewSelector, which enables
 * Save only when at least one copy is running and their attributes differ. Saving sends the edited
 * copy through CountdownViewModel, replaces the matching list entry and hands the updated list
 * back to the list screen before finishing.
 */
package com.belderix.bta.page.device.countdown.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.link.ui.component.LinkSwitchButton;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.countdown.CountDown;
import com.belderix.bta.page.device.countdown.CountDownList;
import com.belderix.bta.page.device.countdown.adapter.PropertyAdapter;
import com.belderix.bta.utils.InsetDividerDecoration;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * CountdownActivity.java 倒计时编辑页面
 */
public class CountdownActivity extends BaseActivity {

    public static final String TAG = "CountdownActivity";

    /**
     * Intent extra key for the countdown to edit; whether it is present also decides, after a
     * successful save, if a new list screen has to be started.
     */
    public static final String ARGS_TARGET = "ARGS_TARGET";
    public static final String ARGS_IOT_ID = "ARGS_IOT_ID";
    public static final String ARGS_COUNTDOWN_LIST = "ARGS_COUNTDOWN_LIST";

    /**
     * Wheel sizes: hours run 0 to 23 and minutes and seconds 0 to 59, so the longest duration the
     * wheels can show is 23:59:59, which is 86399 seconds.
     */
    private static final int HOUR_MAX_VALUE = 24;
    private static final int MIN_MAX_VALUE = 60;
    private static final int SEC_MAX_VALUE = 60;
    private MxUINavigationBar navigationBar;
    private LinkSwitchButton switchButton;
    private ILopWheelView<String> mHourWv;
    private ILopWheelView<String> mMinuteWv;
    private ILopWheelView<String> mSecondWv;
    private TextView propertyName;
    private RecyclerView propertyList;
    private MxUINavigationBar.MxUIBarButtonItem saveItem;

    /**
     * Made visible over the controls while the countdown is switched off and hidden again when it
     * is switched on (see setViewsEnable).
     */
    private View interceptorView;
    private View wheelContainer;
    private String iotId;
    private CountDownList countDownList;

    /**
     * 定时设备, 分别记录未修改前的闲置状态和选中修改过后的状态
     */
    private CountDown mIdleCountdown = null;
    /**
     * Both are assigned in loadData from copy() of the loaded countdown; they stay null until
     * then, and after a successful save the baseline is replaced by a copy of the edited one.
     */
    private CountDown mNewCountdown = null;

    /**
     * Current wheel values; setNewTimeLeft folds them back into mNewCountdown.timeLeft.
     */
    private int mHour = 0;
    private int mMinute = 0;
    private int mSecond = 0;

    /**
     * Starts the editor with a plain startActivity, so no result is delivered; without ARGS_TARGET
     * the first list entry is edited, and after saving this activity starts a new list screen
     * itself.
     */
    public static void create(final Context context, final String iotId, final CountDownList countDownList) {
        Intent intent = new Intent(context, CountdownActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
        context.startActivity(intent);
    }

    /**
     * Starts the editor for a given countdown with REQUEST_SET_COUNTDOWN, so the caller's
     * onActivityResult receives the updated list; the context must be an Activity because of the
     * cast.
     */
    public static void edit(final Context context, final String iotId, final CountDownList countDownList, final CountDown countDown) {
        Intent intent = new Intent(context, CountdownActivity.class);
        intent.putExtra(ARGS_IOT_ID, iotId);
        intent.putExtra(ARGS_COUNTDOWN_LIST, countDownList);
        intent.putExtra(ARGS_TARGET, countDown);
        ((Activity) context).startActivityForResult(intent, CountdownListActivity.REQUEST_SET_COUNTDOWN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotId = getIntent().getStringExtra(ARGS_IOT_ID);
        setContentView(R.layout.ilop_device_activity_countdown);
        this.setAppBarColorWhite();
        assignViews();
        setNavigationBar();
        setPropertyList();

        // The progress indicator stays up until onDataLoaded dismisses it on the main thread.
        showProgress();

        // Intent parsing and the time split run on a pool thread; loadData posts the view work
        // back to the main thread.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * 加载View
     */
    private void assignViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        switchButton = findViewById(R.id.button_switch);
        mHourWv = findViewById(R.id.wheel_view_hour);
        mMinuteWv = findViewById(R.id.wheel_view_minute);
        mSecondWv = findViewById(R.id.wheel_view_second);
        propertyName = findViewById(R.id.tv_property_name);
        propertyList = findViewById(R.id.property_list);
        interceptorView = findViewById(R.id.layout_interceptor);
        wheelContainer = findViewById(R.id.wheel_container);
    }

    /**
     * Fades the property list and the wheels to full or 40% opacity over the platform's short
     * animation time and toggles the overlay; called by the switch listener and once after
     * loading.
     */
    private void setViewsEnable(boolean enable) {
        int time = getResources().getInteger(android.R.integer.config_shortAnimTime);
        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();

        if (enable) {
            interceptorView.setVisibility(View.GONE);
            propertyList.animate().alpha(1f)
                        .setInterpolator(interpolator)
                        .setDuration(time)
                        .start();

            wheelContainer.animate().alpha(1f)
                          .setInterpolator(interpolator)
                          .setDuration(time).start();
        } else {
            interceptorView.setVisibility(View.VISIBLE);
            propertyList.animate().alpha(0.4f)
                        .setInterpolator(interpolator)
                        .setDuration(time).start();
            wheelContainer.animate().alpha(0.4f)
                          .setInterpolator(interpolator)
                          .setDuration(time).start();
        }
    }

    private void setNavigationBar() {
        navigationBar.setTitle(getString(R.string.device_countdown));
        // The Save item is identified by R.string.home_save, the same id later passed to
        // updateItem to redraw its enabled state.
        saveItem = new MxUINavigationBar.MxUIBarButtonItem(
                R.string.home_save,
                getString(R.string.home_save),
                false,
                new MxUIBarItem.Action() {
                    @Override
                    public void invoke(View view) {
                        onSave();
                    }
                });
        navigationBar.addItem(saveItem);

        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                backPressImpl();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPressImpl();
    }

    /**
     * Follows the same rule as updateActionViewSelector: leave at once when both copies are off or
     * their attributes match; otherwise open a dialog offering save, discard or cancel.
     */
    private void backPressImpl(){
        stopWheelScroll();
        if (mNewCountdown.isRunning == 0 && mIdleCountdown.isRunning == 0) {
            finish();
        } else {
            if (mIdleCountdown.attributeEquals(mNewCountdown)) {
                finish();
            } else {
                showRational();
            }
        }
    }

    private void setPropertyList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        propertyList.setLayoutManager(layoutManager);
        propertyList.setHasFixedSize(true);
        final InsetDividerDecoration itemDecoration = new InsetDividerDecoration(this, getResources().getDimensionPixelOffset(R.dimen.count_down_list_item_start_inset));
        propertyList.addItemDecoration(itemDecoration);
    }

    /**
     * Runs on a pool thread, so it only fills fields and then posts onDataLoaded to the main
     * thread.
     */
    private void loadData() {
        this.countDownList = getIntent().getParcelableExtra(ARGS_COUNTDOWN_LIST);
        CountDown countDown;
        if (getIntent().hasExtra(ARGS_TARGET)) {
            countDown = getIntent().getParcelableExtra(ARGS_TARGET);
        } else {
            // Without an explicit target, the first list entry is the one edited.
            countDown = this.countDownList.list.get(0); // 默认选中列表中的第一个；
        }

        ILog.d(TAG, "iotId: " + iotId);
        ILog.d(TAG, "countDownList: " + JSON.toJSONString(countDownList));
        ILog.d(TAG, "countDown: " + JSON.toJSONString(countDown));

        mIdleCountdown = countDown.copy();
        mNewCountdown = countDown.copy();

        // A timeLeft of 0 marks a new timer: the edited copy is switched on with a default of 5 *
        // 60 = 300 seconds (0 h 5 min 0 s) and stamped with the current time, while the baseline
        // keeps its loaded values.
        if (0 == countDown.timeLeft) {
            // 新建
            mNewCountdown.isRunning = 1;
            mNewCountdown.timeLeft = 5 * 60;
            mNewCountdown.timestamp = String.valueOf(System.currentTimeMillis());
        } else {
            // An existing timer whose remaining time has run out is shown as off in both copies,
            // so that state alone does not count as an edit.
            if (0 == countDown.currentTimeLeft()) {
                mNewCountdown.isRunning = 0;
                mIdleCountdown.isRunning = 0;
            }
        }
        // Splits the seconds for the wheels, for example 3725 s gives 3725 / 3600 = 1 h, (3725 %
        // 3600) / 60 = 125 / 60 = 2 min, and 3725 - 3600 - 120 = 5 s.
        mHour = mNewCountdown.timeLeft / 3600;
        mMinute = (mNewCountdown.timeLeft % 3600) / 60;
        mSecond = mNewCountdown.timeLeft - mHour * 3600 - mMinute * 60;
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onDataLoaded();
            }
        });
    }

    /**
     * Runs on the main thread once loadData has filled both copies and the wheel values.
     */
    private void onDataLoaded() {
        disProgress();
        updateActionViewSelector();

        //设置开关状态
        switchButton.setChecked(mNewCountdown.isRunning == 1, true, false);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mNewCountdown.isRunning = isChecked ? 1 : 0;
                setViewsEnable(isChecked);
                updateActionViewSelector();
            }
        });

        initWheelView();

        propertyName.setText(mIdleCountdown.name);
        // The adapter starts from the baseline's powerSwitch; each onChanged copies its
        // checkedPosition into the edited copy and refreshes Save.
        PropertyAdapter adapter = new PropertyAdapter(mIdleCountdown.specs, mIdleCountdown.powerSwitch);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mNewCountdown.powerSwitch = adapter.checkedPosition;
                updateActionViewSelector();
            }
        });
        propertyList.setAdapter(adapter);

        // Applies the dimmed or full-opacity look for the loaded on/off state.
        setViewsEnable(mNewCountdown.isRunning == 1);
    }

    /**
     * Offers three choices: save and leave through onSave (which still refuses a zero duration),
     * leave without saving, or cancel and stay.
     */
    private void showRational() {
        int alertColor = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_main_color);

        MxBottomDialog dialog = new MxBottomDialog.Builder(this)
                .setTitle(getString(R.string.scene_create_scene_back_title_tips))
                .addItem(getString(R.string.scene_create_scene_back_save_back), alertColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String data, int position) {
                        dialog.dismiss();
                        onSave();
                    }
                })
                .addItem(getString(R.string.scene_create_scene_back_back), alertColor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String data, int position) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
                    @Override
                    public void onClick(MxBottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonColor(ContextCompat.getColor(AApplication.getInstance(), R.color.theme_negative_text_color))// 设置取消按钮字体颜色
                .setCanceledOnTouchOutside(true)
                .create();
        dialog.show();
    }

    /**
     * 初始化时间滚轮
     */
    private void initWheelView() {
        //设置data
        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        List<String> seconds = new ArrayList<>();
        // Entries are the decimal strings "0" to "23", so item k sits at index k and
        // Integer.parseInt in the listeners turns the selected item back into its value.
        for (int k = 0; k < HOUR_MAX_VALUE; k++) {
            hours.add(String.valueOf(k));
        }
        mHourWv.setData(hours);
        for (int k = 0; k < MIN_MAX_VALUE; k++) {
            minutes.add(String.valueOf(k));
        }
        mMinuteWv.setData(minutes);

        for (int k = 0; k < SEC_MAX_VALUE; k++) {
            seconds.add(String.valueOf(k));
        }
        mSecondWv.setData(seconds);

        //默认选中的值
        mHourWv.setDefault(mHour);
        mMinuteWv.setDefault(mMinute);
        mSecondWv.setDefault(mSecond);

        mHourWv.addWheelLayer(getWheelLayer(R.string.device_hour, "24"));
        mMinuteWv.addWheelLayer(getWheelLayer(R.string.device_minute, "60"));
        mSecondWv.addWheelLayer(getWheelLayer(R.string.device_second, "60"));

        // The mask runs from opaque white at both edges to transparent at the centre, fading the
        // rows above and below the selection.
        mHourWv.addWheelLayer(new WheelMaskLayer(
                new int[]{0xffffffff, 0x00ffffff, 0xffffffff},
                new float[]{0f, 0.5f, 1f}));
        mMinuteWv.addWheelLayer(new WheelMaskLayer(
                new int[]{0xffffffff, 0x00ffffff, 0xffffffff},
                new float[]{0f, 0.5f, 1f}));
        mSecondWv.addWheelLayer(new WheelMaskLayer(
                new int[]{0xffffffff, 0x00ffffff, 0xffffffff},
                new float[]{0f, 0.5f, 1f}));

        mHourWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onWheelSelecting(String item, int position) {
            }

            @Override
            public void onItemSelected(String item, int position) {
                // timeLeft is recomputed only when the value changed, but the Save state is
                // refreshed on every selection.
                if (mHour != Integer.parseInt(item)) {
                    mHour = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();
            }
        });
        mMinuteWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onWheelSelecting(String item, int position) {
            }

            @Override
            public void onItemSelected(String item, int position) {
                if (mMinute != Integer.parseInt(item)) {
                    mMinute = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();
            }
        });
        mSecondWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onWheelSelecting(String item, int position) {
            }

            @Override
            public void onItemSelected(String item, int position) {
                if (mSecond != Integer.parseInt(item)) {
                    mSecond = Integer.parseInt(item);
                    setNewTimeLeft();
                }
                updateActionViewSelector();
            }
        });
    }

    private WheelLayer getWheelLayer(int prefixResId, String suffix) {
        return new MyWheelSuffixLayer(getString(prefixResId), 12f, ContextCompat.getColor(this, R.color.component_color_666666), 4, suffix);
    }

    /**
     * 根据hour、minute、second的变更设置timeLeft
     */
    private void setNewTimeLeft() {
        // For example, 1 h, 2 min and 5 s give 5 + 2 * 60 + 1 * 3600 = 3725 seconds.
        mNewCountdown.timeLeft = mSecond + mMinute * 60 + mHour * 3600;
    }

    /**
     * Save stays disabled when both copies are off or their attributes match, and is enabled
     * otherwise; updateItem redraws the bar item with the new state.
     */
    private void updateActionViewSelector() {
        if (mNewCountdown.isRunning == 0 && mIdleCountdown.isRunning == 0) {
            saveItem.setEnable(false);
        } else {
            if (mNewCountdown.attributeEquals(mIdleCountdown)) {
                saveItem.setEnable(false);
            } else {
                saveItem.setEnable(true);
            }
        }
        navigationBar.updateItem(R.string.home_save);
    }

    /**
     * Called from the Save item and from the leave dialog; a zero duration is rejected with a
     * toast before any progress is shown or any request is sent.
     */
    private void onSave() {
        stopWheelScroll();
        if (mNewCountdown.timeLeft == 0) {
            LinkToast.makeText(CountdownActivity.this, R.string.device_countdown_zerotip).setGravity(Gravity.CENTER).show();
            return;
        }
        showProgress();

        // The timestamp is refreshed on every save and depends on whether the timer is switched
        // on.
        if (mNewCountdown.isRunning == 1) {
            mNewCountdown.timestamp = String.valueOf(System.currentTimeMillis());
        } else {
            mNewCountdown.timestamp = String.valueOf((System.currentTimeMillis() - mNewCountdown.timeLeft));
        }

        // Save is disabled while the request runs; onFailed calls updateActionViewSelector to
        // restore its state.
        saveItem.setEnable(false);
        navigationBar.updateItem(R.string.home_save);
        setProperties(mNewCountdown.toContentStr());
    }

    /**
     * Sends the content under the baseline's identifier. On success, the list is updated on a pool
     * thread and the screen then finishes on the main thread; on failure, only Save and a toast
     * are refreshed.
     */
    private void setProperties(final String contentStr) {
        CountdownViewModel viewModel = new CountdownViewModel(iotId, countDownList);
        viewModel.updateCountDownList(mIdleCountdown.identifier, contentStr, new CountdownViewModel.Callback() {
            @Override
            public void onCompleted(final String contents, final String target) {
                ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up the entry by identifier; if none matches, the list is left as
                        // it was, but the baseline is still refreshed.
                        int index = -1;
                        for (int i = 0; i < CountdownActivity.this.countDownList.list.size(); i++) {
                            if (mIdleCountdown.identifier.equals(CountdownActivity.this.countDownList.list.get(i).identifier)) {
                                index = i;
                                break;
                            }
                        }
                        if (-1 != index) {
                            CountdownActivity.this.countDownList.list.set(index, mNewCountdown);
                        }
                        // The baseline now matches the edited copy, so the pair no longer reports
                        // an unsaved change.
                        mIdleCountdown = mNewCountdown.copy();

                        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                onPropertiesUpdated(null);
                                Intent intent = new Intent(CountdownActivity.this, CountdownListActivity.class);
                                intent.putExtra(ARGS_IOT_ID, iotId);
                                // The target and contents returned by the view model are stored on
                                // the list before it is passed back.
                                CountdownActivity.this.countDownList.target = target;
                                CountdownActivity.this.countDownList.contents = contents;
                                intent.putExtra(ARGS_COUNTDOWN_LIST, CountdownActivity.this.countDownList);
                                CountdownActivity.this.setResult(RESULT_OK, intent);
                                // When the editor was opened through create, no caller is waiting
                                // for a result, so a new list screen is started with the updated
                                // list; when opened through edit, setResult alone delivers it.
                                if (!getIntent().hasExtra(ARGS_TARGET)) {
                                    startActivity(intent);
                                }

                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(final String message) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the Save state that was disabled in onSave.
                        updateActionViewSelector();
                        onPropertiesUpdated(getString(R.string.home_save_fail));
                    }
                });
            }
        });

    }

    /**
     * A null or empty message shows the success text; any other message is shown as is.
     */
    private void onPropertiesUpdated(final String message) {
        disProgress();
        LinkToast.makeText(this, TextUtils.isEmpty(message) ? getString(R.string.home_save_success) : message).setGravity(Gravity.CENTER).show();
    }


    @Override
    public void onPause() {
        super.onPause();
        stopWheelScroll();
    }

    /**
     * Each wheel is checked for null before being stopped; called on pause, on back and before
     * saving.
     */
    private void stopWheelScroll() {
        if (mHourWv != null) {
            mHourWv.stopScroll();
        }
        if (mMinuteWv != null) {
            mMinuteWv.stopScroll();
        }
        if (mSecondWv != null) {
            mSecondWv.stopScroll();
        }
    }
}
