/*
 * Shows the batch-add progress screen, with a running radar animation, a countdown and a status
 * label. It passes its work to a presenter that it creates with itself as the view, and the
 * presenter drives the screen through the contract's callbacks. When the batch ends, the fragment
 * opens one of two pages through the hosting ProvisionActivity: the completion page with the
 * success count, or the failure page with that count and the serialized device list.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.batch.complete.BatchAddDeviceCompleteFragment;
import com.belderix.bta.page.deviceadd.qrcode.batch.complete.BatchAddDeviceFailureFragment;
import com.belderix.bta.page.deviceadd.qrcode.view.RadarView;

import java.util.List;

public class BatchNetWorkAddDeviceFragment extends BaseFragment implements BatchNewWorkAddDeviceContract.View {
    private View rootView;
    private RadarView radarView;
    private TextView tvTime;
    private TextView tvAddLabel;
    private BatchNewWorkAddDeviceContract.Presenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the presenter built only once, so a fragment whose view is
        // created again reuses both.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.devcie_add_sdk_batch_network_add_fragment_layout, container, false);
            presenter = new BatchNewWorkAddDevicePresenter(this);
        }
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar.setTopBar(getActivity(), getString(R.string.device_batch_add_devices), getString(R.string.please_make_sure));
        radarView = view.findViewById(R.id.radar_view);
        radarView.start();
        tvTime = view.findViewById(R.id.tv_time);
        tvAddLabel = view.findViewById(R.id.tv_add_label);
        // The timer starts only after the label and time views are looked up, because the
        // presenter's callbacks write into them.
        presenter.starTime();
    }


    @Override
    public boolean onBack() {
        if (presenter != null) {
            presenter.back();
        }
        // The presenter is told first, then the default back handling decides the return value.
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        radarView.stop();
        super.onDestroy();
    }


    @Override
    public void updataLableTv(String text) {
        tvAddLabel.setText(text);
    }

    @Override
    public void updataProgressTime(int time) {
        if (tvTime != null) {
            // The int is turned into a string first, because setText with an int would treat it as
            // a string resource id.
            tvTime.setText("" + time);
        }
    }

    @Override
    public void goToBatchDeviceSuccess(int deviceSize) {
        // Navigation only happens when the host is a ProvisionActivity; otherwise the call does
        // nothing.
        if (getActivity() != null && getActivity() instanceof ProvisionActivity) {
            ProvisionActivity activity = (ProvisionActivity) getActivity();
            BatchAddDeviceCompleteFragment fragment = new BatchAddDeviceCompleteFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("SUCCESS_COUNT_KEY", deviceSize);
            fragment.setArguments(bundle);
            activity.addFragment(fragment);
        }
    }

    @Override
    public void goToBatchDeviceFail(int succcessDeviceSize, List<BatchDeviceInfo> batchDeviceInfoList) {
        if (getActivity() != null && getActivity() instanceof ProvisionActivity) {
            ProvisionActivity activity = (ProvisionActivity) getActivity();
            BatchAddDeviceFailureFragment fragment = new BatchAddDeviceFailureFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("SUCCESS_COUNT_KEY", succcessDeviceSize);
            // The device list goes to the failure page as a fastjson JSON string, built from each
            // item's getters, under LIST_DATA_KEY.
            bundle.putString("LIST_DATA_KEY", JSONObject.toJSON(batchDeviceInfoList).toString());
            fragment.setArguments(bundle);
            activity.addFragment(fragment);
        }
    }
}
