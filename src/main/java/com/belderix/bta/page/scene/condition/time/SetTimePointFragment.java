/*
 * Edits a single-time condition: two wheels pick the hour and minute, and a five-row list picks
 * the repeat (once, every day, workdays, weekend, custom). initView reads any TimeAction passed
 * in, builds the list, adds the save button, restores the checked row from the stored cron, and
 * then fills the wheels. Picking the last row opens StringItemChoiceFragment, and its result comes
 * back through onNewIntent. When that page closes without a result, a back-stack listener restores
 * the earlier row. Save turns the state into either a one-shot dated cron or a weekly linux cron
 * and returns it through feedback.
 */
package com.belderix.bta.page.scene.condition.time;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.link.ui.component.wheelview.ILopWheelView;
import com.aliyun.iot.link.ui.component.wheelview.WheelMaskLayer;
import com.aliyun.iot.link.ui.component.wheelview.WheelSuffixLayer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belderix.bta.page.scene.condition.SceneBaseTcaFragment;
import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.pagemanage.AFManager;
import com.belderix.bta.page.scene.pagemanage.AFragment;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SetTimePointFragment extends SceneBaseTcaFragment {

    /**
     * SetTimePeriodFragment replaces this with its own adapter over mTimeChoiceList; the checked
     * position, 0 to 4, drives getEffectDays.
     */
    protected TextWithChoiceRvAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected List<String> mTimeChoiceList = new ArrayList<>();
    /**
     * Null when a new condition is being added; otherwise it is the condition being edited, which
     * save updates in place.
     */
    protected TimeAction mTimeAction;

    private ILopWheelView<String> mHourWv;
    private ILopWheelView<String> mMinuteWv;
    /**
     * Kept in step with the wheels by their callbacks, so save reads these fields rather than
     * querying the wheels.
     */
    private int mHour;
    private int mMinute;
    /**
     * Indexes into the weekdays string array for the custom row; index 0 stands for day 7 (see
     * indexToDayInt), and 1 to 6 map to themselves.
     */
    private ArrayList<Integer> mCheckItems = new ArrayList<>();
    /**
     * The row checked before the latest tap, used to put the selection back when the custom picker
     * closes without a result.
     */
    private int mLastSelection = 0;
    private AFManager.OnBackStackChangedListener mOnBackStackChangedListener;

    public static SetTimePointFragment newInstance() {
        return new SetTimePointFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_set_time_point;
    }

    @Override
    protected void initView(View view) {
        mTimeAction = (TimeAction) getTransferredTcaData(TimeAction.class);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new TextWithChoiceRvAdapter<String>(mTimeChoiceList) {
            @Override
            protected void convert(String data, TextView textView, ImageView ivChecked) {
                textView.setText(data);
            }
        };
        mAdapter.bindToRecyclerView(mRecyclerView);
        addClickEvent();
        initDaysSelect();

        mHourWv = view.findViewById(R.id.set_time_point_hour_wheel);
        mMinuteWv = view.findViewById(R.id.set_time_point_minute_wheel);
        initWheel();
        addBackStackChangeListener();
    }

    protected void addBackStackChangeListener() {
        // Fires on every back-stack change but acts only when this fragment's class is on top
        // again; with no result it restores mLastSelection, and it then clears hasResult so the
        // next visit starts fresh.
        mOnBackStackChangedListener = new AFManager.OnBackStackChangedListener() {
            @Override
            public void backStackChanged() {
                List<AFragment> fragmentStack = getAFManager().getFragmentStack();
                // Expects a non-empty stack; with an empty one, get(-1) throws.
                AFragment aFragment = fragmentStack.get(fragmentStack.size() - 1);
                String topFragmentName = aFragment.getClass().getSimpleName();
                if (topFragmentName.equals(SetTimePointFragment.this.getClass().getSimpleName())) {
                    if (!hasResult) {
                        updateTimeRangeSelect();
                    }
                    hasResult = false;
                }

            }
        };
        getAFManager().addBackStackChangeListener(mOnBackStackChangedListener);
    }

    private void initWheel() {
        mHourWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_hour),
                12, ContextCompat.getColor(getMActivity(), R.color.component_color_666666), 3));
        // The mask fades from opaque white at the edges to clear in the middle.
        mHourWv.addWheelLayer(new WheelMaskLayer(new int[]{0xffffffff, 0x00ffffff, 0xffffffff}, new float[]{0, 0.5f, 1f}));

        mMinuteWv.addWheelLayer(new WheelSuffixLayer(getResources().getString(R.string.scene_minute),
                12, ContextCompat.getColor(getMActivity(), R.color.component_color_666666), 3));
        mMinuteWv.addWheelLayer(new WheelMaskLayer(new int[]{0xffffffff, 0x00ffffff, 0xffffffff}, new float[]{0, 0.5f, 1f}));

        ArrayList<String> hours = new ArrayList<>();
        // Each item's text equals its index, so setDefault(mHour) selects the matching entry and
        // parseInt(item) recovers the number.
        for (int i = 0; i < 24; i++) {
            hours.add(String.valueOf(i));
        }
        mHourWv.setData(hours);

        ArrayList<String> minutes = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            minutes.add(String.valueOf(i));
        }
        mMinuteWv.setData(minutes);

        if (mTimeAction == null) {
            // A new condition starts at the current time of day.
            Calendar cal = Calendar.getInstance();
            mHour = cal.get(Calendar.HOUR_OF_DAY);
            mMinute = cal.get(Calendar.MINUTE);
            mHourWv.setDefault(mHour);
            mMinuteWv.setDefault(mMinute);
        } else {
            try {
                String[] cronSplitArray = mTimeAction.getCron().split(" ");
                // The linux form starts with minute and then hour; the other form has a leading
                // seconds field, so "0 30 8 …" gives minute 30 and hour 8.
                if (mTimeAction.getCronType().equals("linux")) {
                    mHour = Integer.parseInt(cronSplitArray[1]);
                    mMinute = Integer.parseInt(cronSplitArray[0]);
                } else {
                    mHour = Integer.parseInt(cronSplitArray[2]);
                    mMinute = Integer.parseInt(cronSplitArray[1]);
                }

                mHourWv.setDefault(mHour);
                mMinuteWv.setDefault(mMinute);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Both the settled and the in-progress callbacks write the field, so the value tracks the
        // wheel while it scrolls.
        mHourWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                mHour = Integer.parseInt(item);
            }

            @Override
            public void onWheelSelecting(String item, int position) {
                mHour = Integer.parseInt(item);
            }
        });
        mMinuteWv.setOnItemSelectedListener(new ILopWheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(String item, int position) {
                mMinute = Integer.parseInt(item);
            }

            @Override
            public void onWheelSelecting(String item, int position) {
                mMinute = Integer.parseInt(item);
            }
        });
    }

    private void addClickEvent() {
        addDaysSelectEvent();
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                if (mTimeAction == null) {
                    mTimeAction = new TimeAction();
                }
                String effectDays = getEffectDays();
                // Row 0 (execute once) gives "*" and a one-shot quartz_cron dated today, so 8:30
                // on day D of month M in year Y becomes "0 30 8 D M ? Y"; the month gets +1
                // because Calendar months count from zero.
                if (effectDays.equals("*")) {
                    mTimeAction.setCronType("quartz_cron");
                    Calendar cal = Calendar.getInstance();
                    mTimeAction.setCron(String.format(Locale.ROOT,
                            "0 %d %d %d %d ? %d", mMinute, mHour,
                            cal.get(Calendar.DAY_OF_MONTH), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR), effectDays));
                } else {
                    // Any repeat row gives a five-field linux cron, for example 7:05 on weekends
                    // becomes "5 7 * * 6,7".
                    mTimeAction.setCronType("linux");
                    mTimeAction.setCron(String.format(Locale.ROOT,
                            "%d %d * * %s", mMinute, mHour, effectDays));
                }
                Bundle arg = new Bundle();
                arg.putParcelable("TCA_DATA_KEY", mTimeAction);
                feedback(arg);
            }
        }));
    }

    protected void addDaysSelectEvent() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records the row checked at the time of the tap; a tap on the last (custom) row
                // opens the weekday picker seeded with mCheckItems.
                mLastSelection = mAdapter.getCheckedItemPosition();
                if (position == mTimeChoiceList.size() - 1) {
                    ArrayList<String> weekdays = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.weekdays)));
                    StringItemChoiceFragment chooseWeekdayFragment = StringItemChoiceFragment.newInstance(weekdays, mCheckItems, getString(R.string.scene_customize));
                    getAFManager().addFragment(chooseWeekdayFragment);
                }

            }
        });
    }

    /**
     * 获取重复天数配置项
     */
    public String getEffectDays() {

        // Maps the checked row to the cron day-of-week field; an unexpected position leaves "*".
        String cron = "*";
        switch (mAdapter.getCheckedItemPosition()) {
            case 0:
                cron = "*";
                break;
            case 1:
                cron = "1,2,3,4,5,6,7";
                break;
            case 2:
                cron = "1,2,3,4,5";
                break;
            case 3:
                cron = "6,7";
                break;
            case 4:
                // Custom indexes are mapped to days and sorted, so checked indexes [0, 3, 1]
                // become 7, 3, 1 and then "1,3,7".
                List<Integer> dates = new ArrayList<>();
                for (int i = 0; i < mCheckItems.size(); i++) {
                    dates.add(indexToDayInt(mCheckItems.get(i)));
                }
                Collections.sort(dates, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 - o2;
                    }
                });
                cron = TextUtils.join(",", dates);
                break;
        }

        return cron;
    }

    protected void initDaysSelect() {
        mTimeChoiceList.clear();
        mTimeChoiceList.add(getString(R.string.scene_execute_once));
        mTimeChoiceList.add(getString(R.string.scene_everyday));
        mTimeChoiceList.add(getString(R.string.scene_workday));
        mTimeChoiceList.add(getString(R.string.scene_weekend));
        mTimeChoiceList.add(getString(R.string.scene_customize));
        // Restores the checked row from the fifth field of a saved five-field cron; a seven-field
        // cron is the one-shot quartz form and maps to row 0.
        if (mTimeAction != null) {
            int viewType = 0;
            String[] split = mTimeAction.getCron().split(" ");
            if (split.length == 5) {
                // "*" means every day on this screen but row 0 in the period subclass, whose crons
                // always have five fields and use "*" for execute once.
                if ("*".equals(split[4])) {
                    // 每天
                    viewType = getClass().getSimpleName().equals(SetTimePointFragment.class.getSimpleName()) ? 1 : 0;
                } else if ("1,2,3,4,5,6,7".equals(split[4])) {
                    // 每天
                    viewType = 1;
                } else if ("1,2,3,4,5".equals(split[4])) {
                    // 仅工作日
                    viewType = 2;
                } else if ("6,7".equals(split[4])) {
                    // 周六周天
                    viewType = 3;
                } else {
                    // Custom days map back to indexes, with 7 becoming 0 and the rest unchanged,
                    // so "1,3,7" gives [1, 3, 0]; these are appended to mCheckItems.
                    String[] calendars = split[4].split(",");
                    getResources().getStringArray(R.array.weekdays);
                    for (String day : calendars) {
                        if ("7".equals(day)) {
                            mCheckItems.add(0);
                        } else {
                            mCheckItems.add(Integer.valueOf(day));
                        }

                    }
                    viewType = 4;
                }

                // Saved as the last selection so that a cancelled custom pick returns to the
                // restored row.
                mLastSelection = viewType;
                mAdapter.setChecked(viewType, true);
            } else if (split.length == 7) {
                // 单次
                viewType = 0;
                mAdapter.setChecked(viewType, true);
            }
        } else {
            // 添加新的动作
            mAdapter.setChecked(0, true);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True from the arrival of a picker result until the next back-stack change that shows this
     * fragment again.
     */
    private boolean hasResult = false;

    @Override
    public void onNewIntent(Bundle bundle) {
        ALog.d(TAG, bundle.toString());
        hasResult = true;
        // The bundle must carry an "items" integer list, because updateTimeRangeSelect reads its
        // size and contents.
        mCheckItems = bundle.getIntegerArrayList("items");
        updateTimeRangeSelect();
    }

    private void updateTimeRangeSelect() {
        ALog.d(TAG, "updateTimeRangeSelect  " + hasResult);
        int viewType = 0;
        // Folds a custom pick into a preset row: all 7 days gives every day, exactly {0, 6} gives
        // weekend, five days without 0 or 6 gives workdays, none gives the previous row, and
        // anything else gives custom; for example [1,2,3,4,5] gives row 2.
        if (mCheckItems.size() == 7) {
            viewType = 1;
        } else if (mCheckItems.contains(0) && mCheckItems.contains(6) && mCheckItems.size() == 2) {
            viewType = 3;
        } else if (!(mCheckItems.contains(0) || mCheckItems.contains(6)) && mCheckItems.size() == 5) {
            viewType = 2;
        } else if (mCheckItems.isEmpty()) {
            viewType = mLastSelection;
        } else {
            viewType = 4;
        }
        // Without a result, the computed row is ignored and the row from before the tap is
        // restored.
        if (hasResult) {
            mAdapter.setChecked(viewType, true);
        } else {
            mAdapter.setChecked(mLastSelection, true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Unregisters the listener added in initView so the manager stops calling back into this
        // fragment after it detaches.
        getAFManager().removeBackStackChangeListener(mOnBackStackChangedListener);
        super.onDetach();
    }

    public int indexToDayInt(int index) {
        // Index 0 maps to day 7 and 1 to 6 stay as they are, matching the weekend row's "6,7".
        return index == 0 ? 7 : index;
    }

}
