/*
 * Edits a time-period condition by reusing the repeat-day list, the day logic and the back-stack
 * handling of SetTimePointFragment. In place of hour and minute wheels, it puts start and end
 * selectors and an all-day switch in a list header. initView reads any TimePeriodAction passed in,
 * builds the list, wires the switch and its own save button, and then calls initTime to fill the
 * selectors from the stored cron. Save writes a linux-style cron made of a minute range, an hour
 * range and the days, and returns it through feedback.
 */
package com.belderix.bta.page.scene.condition.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.page.scene.condition.adapter.TextWithChoiceRvAdapter;
import com.belderix.bta.page.scene.data.scene.TimeAction;
import com.belderix.bta.page.scene.data.scene.TimePeriodAction;
import com.belderix.bta.page.scene.utils.CustomAction;
import com.belderix.bta.page.scene.widget.TimeSelector;
import com.belderix.bta.scene.R;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.Locale;

public class SetTimePeriodFragment extends SetTimePointFragment {

    private TimeSelector mStartTimeSelector;
    private TimeSelector mEndTimeSelector;
    private CompoundButton mAllDaySwitch;

    /**
     * The declared return type is the parent, so callers can treat both time screens alike.
     */
    public static SetTimePointFragment newInstance() {
        return new SetTimePeriodFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_fragment_set_time_period;
    }

    @Override
    protected void initView(View view) {
        // The parent's initView is not called, so the inherited mTimeAction, mRecyclerView and
        // mAdapter are all set here, and the parent's wheels are never set up on this screen.
        mTimeAction = (TimeAction) getTransferredTcaData(TimePeriodAction.class);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new TextWithChoiceRvAdapter<String>(mTimeChoiceList) {
            @Override
            protected void convert(String data, TextView textView, ImageView ivChecked) {
                textView.setText(data);
            }
        };
        // 添加时间段的header
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.scene_view_set_time_period_header, null);
        // The header is attached before binding, and the selectors are looked up from headerView,
        // because they live in the header rather than in the fragment layout.
        mAdapter.setHeaderView(headerView);
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Only the day-click handling is wired here; the parent's single-time save button comes
        // from a private method that is not reached, and this class adds its own button below.
        addDaysSelectEvent();
        initDaysSelect();

        mStartTimeSelector = headerView.findViewById(R.id.time_period_start_selector);
        mEndTimeSelector = headerView.findViewById(R.id.time_period_end_selector);
        mAllDaySwitch = headerView.findViewById(R.id.fragment_set_time_period_switch);
        mEndTimeSelector.setName(getString(R.string.scene_end));
        mStartTimeSelector.setName(getString(R.string.scene_start));
        mEndTimeSelector.showBottomLine(false);
        mAllDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the switch on pins the range to 00:00–23:59; turning it off keeps the
                // current values and only re-enables the selectors.
                if (isChecked) {
                    mStartTimeSelector.setHour(0);
                    mStartTimeSelector.setMinute(0);
                    mEndTimeSelector.setHour(23);
                    mEndTimeSelector.setMinute(59);
                }

                mStartTimeSelector.setEnabled(!isChecked);
                mEndTimeSelector.setEnabled(!isChecked);
            }
        });
        getTopBar().addItem(new MxUINavigationBar.MxUIBarButtonItem(getString(R.string.component_save), new CustomAction() {
            @Override
            public void onClick(View v) {
                stopWheelScroll();
                if (mTimeAction == null) {
                    mTimeAction = new TimePeriodAction();
                    mTimeAction.setCronType("linux");
                }

                // Minutes come first, then hours, each as start-end: start 8:30, end 18:00 on
                // workdays gives "30-0 8-18 * * 1,2,3,4,5".
                if (mAllDaySwitch.isChecked()) {
                    mTimeAction.setCron(String.format(Locale.ROOT,
                            "%d-%d %d-%d * * %s",
                            0,
                            59,
                            0,
                            23,
                            getEffectDays()));
                } else {
                    mTimeAction.setCron(String.format(Locale.ROOT,
                            "%d-%d %d-%d * * %s",
                            mStartTimeSelector.getMinute(),
                            mEndTimeSelector.getMinute(),
                            mStartTimeSelector.getHour(),
                            mEndTimeSelector.getHour(),
                            getEffectDays()));
                }

                Bundle arg = getOrCreateArguments();
                arg.putParcelable("TCA_DATA_KEY", mTimeAction);
                feedback(arg);
            }
        }));
        initTime();
        addBackStackChangeListener();
    }

    private void initTime() {
        if (mTimeAction == null) {
            mStartTimeSelector.setHour(8);
            mStartTimeSelector.setMinute(0);
            mEndTimeSelector.setHour(18);
            mEndTimeSelector.setMinute(0);
        } else {
            try {
                // An all-day cron is recognised by its prefix, with or without zero padding, and
                // only turns on the switch; the selectors are still filled from the parsed numbers
                // below.
                if (mTimeAction.getCron().startsWith("0-59 0-23") || mTimeAction.getCron().startsWith("00-59 00-23")) {
                    mAllDaySwitch.setChecked(true);
                }

                // Field 0 holds the minute range and field 1 the hour range; a field with no "-"
                // makes index 1 throw, the catch logs it, and selectors set before the failure
                // keep their values.
                String[] cronSplitArray = mTimeAction.getCron().split(" ");
                mStartTimeSelector.setHour(Integer.parseInt(cronSplitArray[1].split("-")[0]));
                mStartTimeSelector.setMinute(Integer.parseInt(cronSplitArray[0].split("-")[0]));
                mEndTimeSelector.setHour(Integer.parseInt(cronSplitArray[1].split("-")[1]));
                mEndTimeSelector.setMinute(Integer.parseInt(cronSplitArray[0].split("-")[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any wheel that is still moving so the selectors settle on a value; save calls the
        // same helper before reading them.
        stopWheelScroll();
    }


    private void stopWheelScroll() {
        mStartTimeSelector.stopScroll();
        mEndTimeSelector.stopScroll();
    }

}
