/*
 * Runs one batch device discovery at a time through LocalDeviceMgr, held in a lazily created
 * shared instance. startBatchDiscovery clears earlier results, starts a one-second Timer whose
 * ticks run on the UI thread, and registers an IDiscovery callback. The ticks stop the search
 * after 10 ticks if nothing was found, or after 20 ticks in any case. Found cloud-enrollee devices
 * replace foundDeviceList and notify the listener on the UI thread. Failures with subcode 9200 or
 * 9201 are retried up to three times; other failures reset the retry counter and report
 * onBatchSeachFail. stopBatchDiscovery ends a running search and posts onDeviceSeachEnd, while
 * cleanData also drops the params, listener and retry count, so pending retries give up.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscovery;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.belderix.bta.ILog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BatchSeachTask {

    private static final String TAG = "provision-BatchSeachTask";


    /**
     * Created on the first getBatchSeachTask call; being public, other code can also read or
     * overwrite it directly.
     */
    public static BatchSeachTask batchSeachTask;
    /**
     * Holds the list object passed to the last cloud-enrollee onDeviceFound callback, not a copy
     * of it.
     */
    private List<DeviceInfo> foundDeviceList;
    private BatchSeachListener batchSeachListener;

    private BatchDiscoveryParams discoveryParams;
    /**
     * Start of the current search in milliseconds since the epoch, taken from Date.
     */
    private long starSeachTime;
    /**
     * True from a start until stopBatchDiscovery, reset or cleanData; while it is true,
     * startBatchDiscovery does not begin a second discovery.
     */
    private boolean isSeaching = false;
    private Timer timer;
    /**
     * Set by the first non-empty found list; it lets a search run past the 10-tick cutoff up to
     * SEACH_MAX_TIME.
     */
    private boolean isSeachDevice = false;
    /**
     * Counted in timer ticks, which are one second apart at the 1000 ms period, so the hard limit
     * is about 20 seconds.
     */
    public static final long SEACH_MAX_TIME = 20;
    private static final int SEACH_DEVICE_TIME = 10;
    /**
     * Tick counter for the current search, reset at each start and only changed inside the
     * UI-thread runnable.
     */
    private int seachUserTime = 0;
    /**
     * Counts retries of 9200/9201 failures; it returns to 0 on any other failure or on cleanData,
     * but not when a search succeeds.
     */
    private int retryCount = 0;

    /**
     * Later calls return the same object, so every caller shares one search state.
     */
    public static BatchSeachTask getBatchSeachTask() {
        if (batchSeachTask == null)
            batchSeachTask = new BatchSeachTask();
        return batchSeachTask;
    }

    public List<DeviceInfo> getFoundDeviceList() {
        return foundDeviceList;
    }

    public BatchDiscoveryParams getDiscoveryParams() {
        return discoveryParams;
    }

    public long getStarSeachTime() {
        return starSeachTime;
    }


    /**
     * With no search running, it starts one. If a search with the same productKey is running, only
     * the listener is swapped. A different productKey stops and restarts with the new params. If a
     * search is flagged as running but no params are stored, the call does nothing.
     */
    public void startBatchDiscovery(Context context, BatchDiscoveryParams discoveryParams, BatchSeachListener batchSeachListener) {
        if (!isSeaching) {
            isSeaching = true;
            starSeachTime = new Date().getTime();
            // Clears the old list object in place, so any holder of the previous result list also
            // sees it empty.
            if (foundDeviceList != null && foundDeviceList.size() > 0) {
                foundDeviceList.clear();
            }
            // Cancels a leftover timer so that only one tick counter runs per search.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            seachUserTime = 0;
            isSeachDevice = false;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tick n fires about n seconds after the start, so an empty search
                            // ends at about 10 s and one with devices at about 20 s.
                            seachUserTime++;
                            // isSeachDevice is cleared at each start, so only a run that has found
                            // a device skips the 10-tick cutoff.
                            if (seachUserTime == SEACH_DEVICE_TIME && !isSeachDevice) {
                                //十秒无设备
                                ILog.d(TAG, "seach_time_out 10s isSeachDevice=false ");
                                stopBatchDiscovery();
                            } else if (seachUserTime >= SEACH_MAX_TIME) {
                                //超时
                                ILog.d(TAG, "seach_time_out 20s");
                                stopBatchDiscovery();
                            }

                        }
                    });
                }
            }, 1000, 1000);
            // Stored before the manager is started, so callbacks and the retry's identity check
            // already see this run's listener and params.
            this.batchSeachListener = batchSeachListener;
            this.discoveryParams = discoveryParams;
            ILog.d(TAG, "mian batch device discoveryParams:" + discoveryParams.toString());
            LocalDeviceMgr.getInstance().startBatchDiscovery(context, discoveryParams, new IDiscovery() {
                @Override
                public void onFail(DCErrorCode dcErrorCode) {
                    ILog.d(TAG, "LocalDeviceMgr seach onFail :" + dcErrorCode);
                    // Stopping first clears isSeaching; without that, the retried
                    // startBatchDiscovery would take the already-searching branch instead of
                    // starting anew.
                    stopBatchDiscovery();
                    // Example: failures with retryCount 0, 1 and 2 each schedule a retry. A fourth
                    // consecutive 9200/9201 failure, with count 3, falls through, resets to 0 and
                    // reports onBatchSeachFail.
                    if (dcErrorCode != null && ("9201".equals(dcErrorCode.subcode) || "9200".equals(dcErrorCode.subcode))) {
                        if (retryCount < 3) {
                            ILog.d(TAG, "retry:" + retryCount);
                            retryCount++;
                            ThreadTools.submitTask(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares by identity, so a retry is dropped once cleanData
                                    // nulled the params or a later start stored a different
                                    // object.
                                    if (BatchSeachTask.this.discoveryParams != discoveryParams)
                                        return;
                                    ILog.d(TAG, "retry->startBatchDiscovery");
                                    startBatchDiscovery(context, discoveryParams, batchSeachListener);
                                }
                            }, false, 3000);
                            return;
                        }

                    }
                    ILog.d(TAG, "retry->0");
                    retryCount = 0;
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the runnable runs, so a listener replaced
                            // or cleared in the meantime gets or misses the call accordingly.
                            if (BatchSeachTask.this.batchSeachListener != null)
                                BatchSeachTask.this.batchSeachListener.onBatchSeachFail();
                        }
                    });


                }

                @Override
                public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                    // Only CLOUD_ENROLLEE_DEVICE results are kept; other discovery types are
                    // ignored.
                    if (discoveryType == DiscoveryType.CLOUD_ENROLLEE_DEVICE) {
                        foundDeviceList = list;


                        // The flag is only ever raised here; it is cleared only when a new search
                        // starts.
                        if (foundDeviceList != null && foundDeviceList.size() > 0 && !isSeachDevice) {
                            isSeachDevice = true;
                        }
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BatchSeachTask.this.batchSeachListener != null) {
                                    BatchSeachTask.this.batchSeachListener.onDeviceFound();
                                }
                            }
                        });
                    }


                }


            });

        } else {
             // A matching productKey keeps the running search and just rebinds the listener, so a
             // returning screen gets the callbacks.
             if (this.discoveryParams!=null&&this.discoveryParams.productKey.equals(discoveryParams.productKey)) {
                this.batchSeachListener = batchSeachListener;
            }else if (this.discoveryParams!=null){
                 stopBatchDiscovery();
                 startBatchDiscovery(context,discoveryParams,batchSeachListener);
             }
        }
    }


    /**
     * Replaces the results with 20 generated entries that all share one productKey, then notifies
     * the listener on the UI thread.
     */
    private void testData() {
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                foundDeviceList = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.deviceName = "test_dn_" + i;
                    deviceInfo.productKey = "a1IdgG7daPo";
                    foundDeviceList.add(deviceInfo);
                }
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (batchSeachListener != null)
                            batchSeachListener.onDeviceFound();
                    }
                });
            }
        }, false, 5000);
    }

    /**
     * Acts only while a search is running. It reads discoveryParams for the manager's stop call,
     * which is non-null in that state, since cleanData clears both the flag and the params
     * together.
     */
    public void stopBatchDiscovery() {
        if (isSeaching) {
            ILog.d(TAG, "stopBatchDiscovery");
            if (timer != null) {
                timer.cancel();
                timer = null;

            }
            LocalDeviceMgr.getInstance().stopBatchDiscovery(discoveryParams.productKey, discoveryParams.deviceName);
            reset();
            // The !isSeaching check drops the end notice when a new search has already started
            // before this runnable runs.
            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (batchSeachListener != null && !isSeaching)
                        batchSeachListener.onDeviceSeachEnd();
                }
            });
        } else {
            ILog.d(TAG, "stopBatchDiscovery -> isSeaching=flase");
        }
    }

    /**
     * Does not cancel the timer; callers cancel it first and this only drops the reference and
     * clears the running flag.
     */
    private void reset() {

        ILog.d(TAG, "reset");
        timer = null;
        isSeaching = false;
    }

    /**
     * Unlike stopBatchDiscovery, this does not stop the manager's discovery or notify anyone;
     * nulling the params makes any pending retry return early.
     */
    public void cleanData() {
        ILog.d(TAG, "cleanData");
        discoveryParams = null;
        if (timer != null) {
            timer.cancel();
            timer = null;

        }
        isSeaching = false;
        batchSeachListener = null;
        retryCount = 0;
    }

    public void setBatchSeachListener(BatchSeachListener batchSeachListener) {
        this.batchSeachListener = batchSeachListener;
    }

    public boolean isSeaching() {
        return isSeaching;
    }
}
