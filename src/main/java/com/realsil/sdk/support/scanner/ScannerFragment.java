/*
 * Shows a pull-to-refresh list of Bluetooth devices found by a ScannerPresenter and passes the row
 * the user taps to an OnDeviceSelectedListener. onCreateView reads optional ScannerParams from the
 * arguments, builds the views and adapter, then creates the presenter with scannerCallback and
 * calls init. onResume asks for Bluetooth to be turned on if it is off, then starts a scan. Each
 * scan first resets the list to the paired devices, and the scanner callbacks are posted to the UI
 * thread to append found devices and drive the refresh spinner.
 */
package com.realsil.sdk.support.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.R;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.view.LineItemDecoration;

public class ScannerFragment extends BaseFragment {

    /**
     * Arguments key for a Parcelable ScannerParams; when it is missing the presenter gets null
     * params and the local adapter address is shown.
     */
    public static final String EXTRA_KEY_SCAN_PARAMS = "scannerParams";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_DEVICE = "device";

    public static final boolean D = true;
    public static final String TAG = "ScannerFragment";

    public TextView addressText;
    public SwipeRefreshLayout refreshLayout;

    public RecyclerView deviceList;
    /**
     * Built in initRecyclerView; startScan and every scanner callback write to it, so they depend
     * on onCreateView having run first.
     */
    public ScannerDeviceAdapter adapter;
    public ScannerPresenter presenter;

    /**
     * May stay null; a tap then only stops the scan.
     */
    public OnDeviceSelectedListener listener;
    /**
     * True only when no ScannerParams came in the arguments; it decides whether addressText is
     * shown.
     */
    public boolean showAddress;

    /**
     * The presenter calls these methods. Each one posts its work through the activity's
     * runOnUiThread and drops it when getActivity() is null, that is, when the fragment is no
     * longer attached.
     */
    public ScannerCallback scannerCallback = new ScannerCallback() {
        @Override
        public void onAutoScanTrigger() {
            super.onAutoScanTrigger();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the list to the paired devices, the same starting state that
                        // startScan sets.
                        adapter.setEntityList(presenter.getPairedDevices());
                    }
                });
            }
        }

        @Override
        public void onNewDevice(final ExtendedBluetoothDevice device) {
            super.onNewDevice(device);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds the reported device to the adapter; no filtering or merging is done
                        // here.
                        adapter.appendEntity(device);
                    }
                });
            }
        }

        @Override
        public void onScanStateChanged(final int state) {
            super.onScanStateChanged(state);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // state 2: scanning in progress
                        refreshLayout.setRefreshing(state == 2);
                    }
                });
            }
        }
    };

    /**
     * The arguments are empty, so onCreateView finds no ScannerParams and shows the local address.
     */
    public static ScannerFragment newInstance() {
        ScannerFragment fragment = new ScannerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScannerParams scannerParams = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            // getParcelable gives null when the key is absent, which makes showAddress true below.
            scannerParams = bundle.getParcelable(EXTRA_KEY_SCAN_PARAMS);
            bundle.getString(EXTRA_KEY_TITLE);
        }

        showAddress = (scannerParams == null);

        rootView = inflater.inflate(R.layout.rtk_fragment_scanner, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        addressText = rootView.findViewById(R.id.tv_device_bluetooth_address);
        deviceList = rootView.findViewById(R.id.devices_list);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        // A pull gesture restarts the scan through startScan, which also clears the list back to
        // the paired devices.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startScan();
            }
        });

        // Creates the adapter before the presenter exists, so callbacks fired by init or a scan
        // always find an adapter.
        initRecyclerView();

        presenter = new ScannerPresenter(getContext(), scannerParams, scannerCallback);
        // Only a dialog is shown here. Setup goes on, so presenter.init still runs on a device
        // without Bluetooth.
        if (!presenter.isBluetoothSupported()) {
            // device does not support Bluetooth
            ZLogger.w("This device do not support Bluetooth");
            new AlertDialog.Builder(getContext())
                    .setMessage("This device do not support Bluetooth")
                    .create()
                    .show();
        }

        if (showAddress) {
            addressText.setText(getString(R.string.rtksdk_device_bluetooth_address,
                    BluetoothHelper.getBluetoothAddress(getContext(), presenter.getBluetoothAdapter())));
            addressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.GONE);
        }
        // Called last, after the views, the adapter and the address text are ready.
        presenter.init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released in onDestroy, not when the view is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If Bluetooth is off, this starts the system enable request with request code 35.
        // startScan runs right after, without waiting for the user's answer.
        if (!presenter.isBluetoothEnabled()) {
            if (!presenter.isBluetoothEnabled()) {
                ZLogger.d("start bluetooth");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 35);
            }
        }
        startScan();
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(ExtendedBluetoothDevice extendedBluetoothDevice);
    }

    public void setListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized on the fragment, so two callers (onResume and the refresh gesture) cannot
     * interleave the list reset with the start of a scan.
     */
    public synchronized void startScan() {
        adapter.setEntityList(presenter.getPairedDevices());
        presenter.scanDevice(true);
    }

    public final void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Vertical list. The fixed-size flag tells RecyclerView that item changes do not resize
        // the list itself.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(linearLayoutManager);
        deviceList.setHasFixedSize(true);
        deviceList.addItemDecoration(new LineItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL, 8));
        adapter = new ScannerDeviceAdapter(getContext(), new ScannerDeviceAdapter.OnAdapterListener() {
            @Override
            public void onDataSetChanged() {
            }

            @Override
            public void onItemClick(ExtendedBluetoothDevice device) {
                // Stops scanning before the device goes to the listener, so no more devices are
                // appended after a choice is made.
                presenter.scanDevice(false);
                if (listener != null) {
                    listener.onDeviceSelected(device);
                }
            }
        });
        deviceList.setAdapter(adapter);
    }
}
