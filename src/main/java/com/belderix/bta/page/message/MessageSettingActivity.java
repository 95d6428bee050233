/*
 * Shows a settings screen with three switch rows, for vibration, ringtone and do-not-disturb, plus
 * a clear-messages button. initview looks up each row and passes it to initItemView, which uses
 * the row's id to set the title, store the switch in a field and attach a listener. The listeners
 * keep do-not-disturb exclusive: turning vibration or ringtone on turns do-not-disturb off, and
 * turning do-not-disturb on turns both of the others off. Each listener reads the other rows'
 * switch fields, so all three rows must be set up before the user can toggle anything.
 */
package com.belderix.bta.page.message;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.viewcomponent.switchbutton.SwitchButton;

/**
 * 配置页
 * <p>
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MessageSettingActivity";
    private SwitchButton mRingtoneAlertSwitch;
    private SwitchButton mVibrationAlertSwitch;
    private SwitchButton mNodisturbSwitch;
    private View mVibrationAlertItem;
    private View mRingtoneAlertItem;
    private View mNodisturbItem;
    private TextView mClearMsgBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ilop_messagesetting_activity);

        initview();
    }

    private void initview() {
        mVibrationAlertItem = findViewById(R.id.messagesetting_page_vibrationalalert_switchitem);
        mRingtoneAlertItem = findViewById(R.id.messagesetting_page_ringtonealert_switchitem);
        mNodisturbItem = findViewById(R.id.messagesetting_page_nodisturb_switchitem);

        // The order of these calls does not matter, because a listener touches the other fields
        // only when it fires, which is after all three calls.
        initItemView(mVibrationAlertItem);
        initItemView(mRingtoneAlertItem);
        initItemView(mNodisturbItem);

        mClearMsgBtn = findViewById(R.id.messagesetting_page_clearmsg);
        mClearMsgBtn.setOnClickListener(this);

    }

    /**
     * 初始化item视图
     */
    private void initItemView(View itemview) {
        int itemId = itemview.getId();
        TextView titletxt = itemview.findViewById(R.id.messagesetting_itemview_title);
        SwitchButton switchButton = itemview.findViewById(R.id.messagesetting_itemview_switchbutton);
        // The branch is chosen by row id, and a row with any other id gets no title, field or
        // listener.
        if (itemId == R.id.messagesetting_page_vibrationalalert_switchitem) {
            //震动提醒中标题
            titletxt.setText(R.string.message_setting_page_vibrationalalert_text);
            mVibrationAlertSwitch = switchButton;
            mVibrationAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    if (ischeck) {
                        // Turning this switch off leaves do-not-disturb unchanged. If the cleared
                        // switch reports the change, its listener receives false and does nothing,
                        // so the updates cannot loop.
                        if (mNodisturbSwitch.isChecked()) {
                            mNodisturbSwitch.setChecked(false);
                        }
                    }
                }
            });
        } else if (itemId == R.id.messagesetting_page_ringtonealert_switchitem) {
            //响铃提醒中标题
            mRingtoneAlertSwitch = switchButton;
            titletxt.setText(R.string.message_setting_page_ringtonealert_text);
            mRingtoneAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    if (ischeck) {
                        if (mNodisturbSwitch.isChecked()) {
                            mNodisturbSwitch.setChecked(false);
                        }
                    }
                }
            });
        } else if (itemId == R.id.messagesetting_page_nodisturb_switchitem) {
            //免打扰模式中标题
            mNodisturbSwitch = switchButton;
            titletxt.setText(R.string.message_setting_page_nodisturb_text);
            mNodisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    ILog.d(TAG, "ischeck=" + ischeck);
                    if (ischeck) {
                        // Unchecking these switches only matters when they are on. Their own
                        // listeners act only on true, so a false from this change triggers nothing
                        // further.
                        mRingtoneAlertSwitch.setChecked(false);
                        mVibrationAlertSwitch.setChecked(false);
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The clear-messages button is the only view registered with this listener.
        int vid = view.getId();
        if (vid == R.id.messagesetting_page_clearmsg) {

        }
    }
}
