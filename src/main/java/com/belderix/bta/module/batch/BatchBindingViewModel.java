/*
 * Runs a queue of device bindings, starting at most PARALLEL_NUMBER binds from the head of the
 * list at a time, and publishes snapshots of the queue through liveData. startLooper marks waiting
 * entries among the first three as binding and submits each bind to a thread pool. The bind
 * callbacks call observe, which holds the list's lock while it drops a success from the list or
 * moves a failure to the tail, then calls startLooper to refill the head. retry and retryAll reset
 * entries to waiting under the same lock and restart the loop.
 */
package com.belderix.bta.module.batch;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.belderix.bta.data.find.DeviceFindData;
import com.belderix.bta.module.find.data.OnBindListener;
import com.belderix.bta.module.find.model.DeviceBindBusiness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatchBindingViewModel extends ViewModel {
    public static final int PARALLEL_NUMBER = 3;
    public static final String TAG = "BatchBind";
    /**
     * Package-visible so the activity and fragment can observe it. Each value is a new list
     * holding the same BindingStatus objects.
     */
    MutableLiveData<List<BindingStatus>> liveData = new MutableLiveData<>();
    /**
     * Copy-on-write so that print and getCurrentIndex can iterate while another thread changes the
     * list. Compound changes are made while holding this list's lock.
     */
    private final List<BindingStatus> statusArrayList = new CopyOnWriteArrayList<>();
    private DeviceBindBusiness bindBusiness = new DeviceBindBusiness();

    void onNewIntent(List<DeviceFindData> lishToBindItems, LifecycleOwner lifecycleOwner) {
        for (int i = 0; i < lishToBindItems.size(); i++) {
            statusArrayList.add(new BindingStatus(lishToBindItems.get(i)));
        }
        // The first pass takes the lock that the bind callbacks take in observe.
        synchronized (statusArrayList) {
            startLooper(lifecycleOwner);
        }
    }

    /**
     * Only the first PARALLEL_NUMBER positions are examined, so the head must hold in-flight and
     * waiting entries for the limit to work; observe and retry keep it that way. Example:
     * [1,1,1,0,0] starts nothing. After one success is removed, [1,1,0,0] starts the entry at
     * index 2.
     */
    public void startLooper(final LifecycleOwner lifecycleOwner) {

        for (int i = 0; i < PARALLEL_NUMBER; i++) {
            if (i == statusArrayList.size()) break;
            if (statusArrayList.get(i).status.get() == 0) {
                statusArrayList.get(i).status.set(1);
                // The copy shares its status counter with the list entry, so setting 200 or -1 in
                // the callback shows in the list at once.
                final BindingStatus item = statusArrayList.get(i).copy();
                ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        bindBusiness.userBindByToken(item.device, new OnBindListener() {
                            @Override
                            public void onSuccess(String result1, String result2, String result3, String result4, String result5) {
                                item.status.set(200);
                                observe(item, lifecycleOwner);
                            }

                            @Override
                            public void onFailed(String message, String code) {
                                item.status.set(-1);
                                item.errorCode = code;
                                observe(item, lifecycleOwner);
                            }
                        }, 6000);
                    }
                });
            }
        }
        // Posts even when nothing new was started, so every call produces a fresh snapshot.
        postValue();
    }

    /**
     * 监听线程执行情况
     */
    private void observe(BindingStatus bindingStatus, LifecycleOwner lifecycleOwner) {
        print();
        // Read before taking the lock; the shared counter already holds the bind's outcome.
        int status = bindingStatus.status.get();
        synchronized (statusArrayList) {
            int index = getCurrentIndex(bindingStatus);
            Log.d(TAG, "observe: " + bindingStatus.device.getDeviceName() + "'s " + bindingStatus.status + ", currentIndex: " + index);
            if (status == 200) {
                //如果已执行成功，则数据应该从队列移除
                Log.w(TAG, "removed： " + index);
                statusArrayList.remove(index);
            } else if (status == -1) {
                //失败的应该放到队尾
                Log.w(TAG, "moved to bottom： " + index);
                statusArrayList.get(index).status.set(status);
                statusArrayList.get(index).errorCode = bindingStatus.errorCode;
                // Appending before removing keeps the entry in the list throughout. Removing by
                // index then drops the old position, leaving a single copy at the tail.
                statusArrayList.add(statusArrayList.get(index));
                statusArrayList.remove(index);
            } else {
                //其他状态应该永远不会走到监听中
                Log.e(TAG, bindingStatus.device.getDeviceName() + "'s status shouldn't be " + status);
            }
            print();
            //每次有一个执行完以后，应该把队列填充满
            startLooper(lifecycleOwner);
        }
    }

    private void print() {
        int[] status = new int[statusArrayList.size()];
        for (int i = 0; i < statusArrayList.size(); i++) {
            status[i] = statusArrayList.get(i).status.get();
        }
        Log.w(TAG, "print: " + Arrays.toString(status));
    }

    /**
     * 刷新队列，getValue时拿到最新结果
     */
    private void postValue() {
        print();
        BatchBindingViewModel.this.liveData.postValue(new ArrayList<>(statusArrayList));
    }


    /**
     * 获取某个成员的index
     */
    private int getCurrentIndex(BindingStatus bindingStatus) {
        try {
            for (int i = 0; i < statusArrayList.size(); i++) {
                if (bindingStatus.device.getDeviceName().equals(statusArrayList.get(i).device.getDeviceName())) {
                    return i;
                }
            }
        } catch (NullPointerException ignore) {
        }
        return -1;
    }

    /**
     * The entry is taken out, reset to waiting, and put back just after the head run of waiting or
     * binding entries, so startLooper reaches it before older failures. Example: [1,1,0,-1] plus a
     * retried failure gives [1,1,0,0,-1].
     */
    void retry(BindingStatus bindingStatus, boolean isFinished, LifecycleOwner lifecycleOwner) {

        Log.d(TAG, "retry: " + bindingStatus.device.getDeviceName() + ", status: " + bindingStatus.status.get() + ", finished: " + isFinished);
        synchronized (statusArrayList) {

            int currentIndex = getCurrentIndex(bindingStatus);

            //先移除该item
            statusArrayList.remove(currentIndex);
            bindingStatus.status.set(0);

            //找出队首连续处于waiting/adding 状态的最后一个位置
            int range = 0;
            // range ends as the length of the head run of 0/1 entries. Example: [1,1,0,-1,-1]
            // gives 3.
            for (int i = 0; i < statusArrayList.size(); i++) {
                if (statusArrayList.get(i).status.get() == 0 ||
                        statusArrayList.get(i).status.get() == 1) {
                    range = i + 1;
                } else {
                    break;
                }
            }

            //移动数据位置，若都没有waiting则放到队首
            if (range == 0) {
                Log.d(TAG, "moved " + bindingStatus.device.getDeviceName() + " to head");
                statusArrayList.add(0, bindingStatus);
            } else {
                Log.d(TAG, "moved " + bindingStatus.device.getDeviceName() + " to tail");
                //如果前面有waiting的 则将其放至waiting之后
                if (statusArrayList.size() < range) {
                    statusArrayList.add(bindingStatus);
                } else {
                    statusArrayList.add(range, bindingStatus);
                }
            }

            print();

            startLooper(lifecycleOwner);
        }
    }

    /**
     * Resets every entry, including ones still binding, then starts the first PARALLEL_NUMBER. The
     * rest follow as each bind finishes.
     */
    void retryAll(LifecycleOwner lifecycleOwner) {
        synchronized (statusArrayList) {
            for (BindingStatus bindingStatus : statusArrayList) {
                bindingStatus.status.set(0);
            }
            startLooper(lifecycleOwner);
        }
    }
}
