/*
 * Shows the hotspot guide step. It inflates its own layout, then in onViewCreated (after the base
 * class has found the top bar) ties the confirm button's enabled state to a checkbox. Tapping
 * confirm hands control to ProvisionActivity.onGuideHotSpotOk.
 */
package com.belderix.bta.page.deviceadd.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.data.find.AwssInfo;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;

public class GuideHotSpotFragment extends BaseFragment {

    private CheckBox mCheckBox;
    private Button mOK;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceadd_qrcode_guide_hotspot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AwssInfo info = SimpleModel.getInstance().getCurrentAwssInfo();
        if (info != null) {
            String text = info.dnCopywriting;
            RequestOptions options = new RequestOptions().placeholder(R.drawable.device_add_guide);
        }
        mOK = view.findViewById(R.id.i_confirm);
        mCheckBox = view.findViewById(R.id.checkbox);
        // The enabled state follows every change of the box, so unticking disables confirm again;
        // before the first change, the layout decides whether the button is enabled.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOK.setEnabled(isChecked);
            }
        });

        // Control passes to the activity, which owns what the provisioning flow does next.
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProvisionActivity) getActivity()).onGuideHotSpotOk();
            }
        });

    }
}
