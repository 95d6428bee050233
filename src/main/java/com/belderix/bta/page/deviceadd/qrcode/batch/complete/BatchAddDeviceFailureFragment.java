/*
 * Builds the failure summary of a batch add from its arguments: a SUCCESS_COUNT_KEY count and a
 * LIST_DATA_KEY JSON array of BatchDeviceInfo parsed with fastjson. A header entry (type 1)
 * carrying the failure count and a "success/total" ratio goes first. It is followed by one row for
 * each device whose bind type is not 2, and the list is handed to BatchFailureAdapter. Tapping a
 * row opens a dialog with its error message, titled with the error code unless the code is empty
 * or 101617. Retry is delegated to ProvisionActivity, and exit routes home and finishes the
 * activity.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.complete;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.add.qrcode.R;
import com.belderix.bta.page.deviceadd.qrcode.BaseFragment;
import com.belderix.bta.page.deviceadd.qrcode.ProvisionActivity;
import com.belderix.bta.page.deviceadd.qrcode.batch.add.BatchDeviceInfo;
import com.belderix.bta.page.deviceadd.qrcode.model.SimpleModel;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.MxAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchAddDeviceFailureFragment extends BaseFragment {
    private static final String TAG = "provision-BatchAddDeviceFailureFragment";
    private View rootView;
    private RecyclerView recyclerView;
    private BatchFailureAdapter adapter;
    private Button retryBtn, outBtn;
    /**
     * Holds the same key string as BatchAddDeviceCompleteFragment, so both screens can be given
     * the same argument name.
     */
    public static final String SUCCESS_COUNT_KEY = "SUCCESS_COUNT_KEY";
    private int successCount;
    private int failureCount;
    private int deviceCount;
    public static final String LIST_DATA_KEY = "LIST_DATA_KEY";
    /**
     * Element 0 is the header entry when parsing succeeds; device rows follow in the order of the
     * parsed array.
     */
    private List<BatchFailureData> listData;
    /**
     * Taken from the SimpleModel singleton and given to every row as its name.
     */
    private String mianDeviceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.device_add_sdk_batch_network_failure_fragment, container, false);

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar.setTopBar(getActivity(), getString(R.string.end_batch), getString(R.string.please_make_sure));
        listData = new ArrayList<>();
        mianDeviceName = SimpleModel.getInstance().name;
        ILog.d(TAG, "mianDeviceName=" + mianDeviceName);
        if (getArguments() != null) {
            // Defaults to 1 when the key is missing.
            successCount = getArguments().getInt(SUCCESS_COUNT_KEY, 1);
            String jsonString = getArguments().getString(LIST_DATA_KEY);
            // If parsing yields null, no entries are added, not even the header, and the list
            // stays empty.
            List<BatchDeviceInfo> objects = JSONObject.parseArray(jsonString, BatchDeviceInfo.class);
            if (objects != null) {
                // the main device is counted in addition to the listed ones
                deviceCount = objects.size() + 1;
                // Example: 4 listed devices and 2 successes give deviceCount 5 and failureCount 3,
                // so the header shows 3 failures and "2/5".
                failureCount = deviceCount - successCount;
                BatchFailureData temp = new BatchFailureData();
                // Type 1 makes the adapter use the header layout. The header reuses the DviceName
                // field for the failure text and the Mac field for the ratio.
                temp.setType(1);
                temp.setDviceName(String.format(getString(R.string.device_batch_failed_add), failureCount));
                temp.setMac(successCount + "/" + deviceCount);
                listData.add(temp);
                for (BatchDeviceInfo batchDeviceInfo : objects) {
                    // Entries with bind type 2 get no row; every other value does.
                    if (batchDeviceInfo.getBindType() != 2) {
                        BatchFailureData data = new BatchFailureData();
                        data.setDviceName(batchDeviceInfo.getDeviceInfo().deviceName);
                        data.setMac(batchDeviceInfo.getDeviceInfo().mac);
                        data.setErrorCode(batchDeviceInfo.getDcErrorCode());
                        data.setErrorMessage(batchDeviceInfo.getErrorMessage());
                        // Every row carries the main device name, so the adapter shows that name
                        // as the title and the device name beneath it, unless the name is empty or
                        // "null".
                        data.setName(mianDeviceName);
                        listData.add(data);
                    }

                }

            }
        }

        retryBtn = view.findViewById(R.id.batch_network_retry_btn);
        outBtn = view.findViewById(R.id.batch_network_out_btn);
        recyclerView = view.findViewById(R.id.batch_network_data_rv);

        adapter = new BatchFailureAdapter();
        adapter.setList(listData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Only item rows install a click listener, so position here is never the header at 0.
        adapter.setFailureItemClickListener(new BatchFailureAdapter.FailureItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // An empty code or code 101617 gets a message-only dialog with enlarged bold text;
                // any other code gets a dialog titled with the error code.
                if (TextUtils.isEmpty(listData.get(position).getErrorCode()) || (!TextUtils.isEmpty(listData.get(position).getErrorCode()) && listData.get(position).getErrorCode().equals("101617"))) {
                    MxAlertDialog listMyAlertDialogRepet = new MxAlertDialog.Builder(getActivity())
                            .setMessage(listData.get(position).getErrorMessage())
                            .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.component_know), new MxAlertDialog.OnClickListener() {

                                @Override
                                public void onClick(MxAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    // Sets the message text to 17 dp and draws it with fake bold through the
                    // TextView's paint.
                    listMyAlertDialogRepet.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

                    TextPaint paint = listMyAlertDialogRepet.getMessageView().getPaint();
                    paint.setFakeBoldText(true);
                    listMyAlertDialogRepet.show();
                } else {
                    MxAlertDialog listMyAlertDialog = new MxAlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.deviceadd_errorcode) + listData.get(position).getErrorCode())
                            .setMessage(listData.get(position).getErrorMessage())
                            .setPositiveButton(AApplication.getInstance().getResources().getString(R.string.component_know), new MxAlertDialog.OnClickListener() {

                                @Override
                                public void onClick(MxAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    listMyAlertDialog.show();
                }
            }
        });

        // The click casts the host to ProvisionActivity, so this screen only works inside that
        // activity.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProvisionActivity) getActivity()).onRetry();
            }
        });

        outBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotToHome();
            }
        });


        mTopBar.setBackVisibility(View.INVISIBLE);
        mTopBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Routes home and then finishes the hosting activity, ending the provisioning flow.
     */
    private void gotToHome() {
        GuideUtil.routerToHomeFinnally(getActivity());
        getActivity().finish();
    }
}
