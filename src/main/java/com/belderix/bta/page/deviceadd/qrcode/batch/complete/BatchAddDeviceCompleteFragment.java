/*
 * Shows the closing screen of a successful batch add. The back arrow is hidden, a label is filled
 * from the SUCCESS_COUNT_KEY integer argument, and a button routes to home and finishes the
 * hosting activity.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.complete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment;
import com.belderix.bta.utils.GuideUtil;

public class BatchAddDeviceCompleteFragment extends BaseFragment {
    private View rootView;
    private TextView tvLable;

    private Button completeBtn;
    public static final String SUCCESS_COUNT_KEY = "SUCCESS_COUNT_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view when the fragment's view is created again, instead of inflating
        // a new layout.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_add_sdk_batch_network_complete_fraglemt, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTopBar.setTopBar(getActivity(), getString(R.string.batch_addition_completed), " \n \n ");
        mTopBar.setBackVisibility(View.INVISIBLE);
        tvLable = view.findViewById(R.id.tv_add_label);
        completeBtn = view.findViewById(R.id.batch_network_complete_btn);
        if (getArguments() != null) {
          // getInt without a default yields 0 when the key is absent.
          int successCount = getArguments().getInt(SUCCESS_COUNT_KEY);
            tvLable.setText(String.format(getString(R.string.devices_added_num), successCount));
        }

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToHome();
            }
        });

        mTopBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Routes home and then finishes the hosting activity, which closes the provisioning flow;
     * getActivity must be non-null here.
     */
    private void gotToHome() {
        GuideUtil.routerToHomeFinnally(getActivity());
        getActivity().finish();
    }
}
