/*
 * Runs the batch add flow for devices found by the shared BatchSeachTask, in two stages: it waits
 * for the search to end, then provisions the whole batch through AddDeviceBiz and binds each
 * provisioned device to the user. A one-second Timer drives the progress bar and enforces a
 * deadline of 120 seconds plus 10 overflow seconds. Each device's outcome is tracked in
 * batchDeviceInfoList, which the SDK callbacks, the bind callbacks and the timer all update.
 * Completion is funnelled through batchDeviceBindOver, which runs once and sends the view to a
 * success or failure screen. starTime must be called to begin the flow.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.event.RefreshMyDeviceEvent;
import com.belderix.bta.page.bind.Device;
import com.belderix.bta.page.bind.DeviceBindBusiness;
import com.belderix.bta.page.bind.OnBindDeviceCompletedListener;
import com.belderix.bta.page.device.add.qrcode.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class BatchNewWorkAddDevicePresenter implements BatchNewWorkAddDeviceContract.Presenter {
    /**
     * Held weakly, so every UI call first checks that get() is not null; after detachView those
     * calls are skipped.
     */
    private WeakReference<BatchNewWorkAddDeviceContract.View> view;
    private static final String TAG="provision-BatchNewWorkP";
    //配网加上绑定的时间
    private static final int SEACH_AND_ADD_WAIT_TIME = 120;
    public static final String BATCH_DISCOVERY_PARAMS_KEY = "BATCH_DISCOVERY_PARAMS_KEY";
    /**
     * Starts at 1, and the label divides it by the found count plus one: with 3 devices found and
     * none bound yet, the label reads "1/4".
     */
    private int successCount=1;
    /**
     * Length in seconds of the first progress phase, and the cap applied to the elapsed search
     * time in starTime.
     */
    private long time1=20;
    private long useTime;
    private Timer timer;
    private float scale1=0;
    private float scale2=0;
    private int progressTime=0;
    private int devcieCount;
    private long starSeachTime;
    /**
     * True while the search that was running at start is not yet known to have ended; the timer
     * poll and the search listener both clear it before calling deviceSeachEnd.
     */
    private boolean taskIsSeach=false;


    public BatchNewWorkAddDevicePresenter(BatchNewWorkAddDeviceContract.View view){
        this.view=new WeakReference<>(view);
        initTimeScale();
    }

    /**
     * scale1 = 30/20 = 1.5 points per second, so progress reaches 30 at 20s; scale2 = 69/(120-20)
     * = 0.69, so progress reaches 30+69 = 99 at 120s.
     */
    private void initTimeScale() {
        scale1=30/(time1*1.0f);
        scale2=69/((SEACH_AND_ADD_WAIT_TIME -time1)*1.0f);
    }

    @Override
    public void detachView() {
        // Only drops the view reference; the timer and SDK callbacks keep running and their UI
        // calls become no-ops.
        if (this.view!=null&&this.view.get()!=null){
            this.view.clear();
        }

    }

    /**
     * Can be called from the timer thread itself and from callbacks; a second call finds timer
     * null and only logs.
     */
    private void stopTimer() {
        if (timer!=null){
            ILog.d(TAG,"stopTimer");
            timer.cancel();
            timer=null;
        }else{
            ILog.d(TAG,"stopTimer timer=null");
        }
    }

    @Override
    public void starTime() {
        starSeachTime = BatchSeachTask.getBatchSeachTask().getStarSeachTime();
        // Elapsed whole seconds since the search began, capped at 20: a search started 35s ago
        // gives 20, one started 8s ago gives 8 and sets taskIsSeach.
        useTime = (new Date().getTime() - starSeachTime) / 1000;
        if (useTime > time1) {
            useTime = time1;
        }else {
            //如果任务为正在搜索的时候
            ILog.d(TAG,"taskIsSeach:"+true);
            taskIsSeach=true;
        }

        ILog.d(TAG,"useTime="+useTime);

        progress();

        // The first tick fires after 1s and then every second, on the Timer's own thread, so UI
        // work is posted with runOnUiThread.
        timer=new Timer();
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                // Past 120s the progress bar is no longer updated; the timer only checks whether
                // every device has finished.
                if (useTime>=SEACH_AND_ADD_WAIT_TIME){
                    //看绑定是否结束
                    if (allDeviceBindOver()){//指正常结束
                        ILog.d(TAG,"Timer ends normally");
                        //全部结束
                        stopTimer();
                        batchDeviceBindOver();
                    }else {//没有绑定结束
                        //看绑定时间是否结束
                        if (useTime>=SEACH_AND_ADD_WAIT_TIME+overflowTime){
                            //强制绑定结束
                            ILog.d(TAG,"timer userTime exceed max wait time do Forced end");
                            upDataDeviceListForSDKOver("101617",AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                            stopTimer();
                            batchDeviceBindOver();
                        }else {
                            useTime=useTime+1;
                            ILog.d(TAG,"timer over but allDeviceBindOver->false do wait");
                        }
                    }

                }else {
                    useTime = useTime + 1;
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //如果刚开始任务为正在搜索状态，判断现在的结束状态
                            if (!BatchSeachTask.getBatchSeachTask().isSeaching()&&taskIsSeach){
                                ILog.d(TAG,"task is seach end");
                                taskIsSeach=false;
                                deviceSeachEnd();
                            }
                            progress();
                        }
                    });
                }
            }
        },1000,1000);

        //如果是搜索状态，那么更新标签显示，把任务注册到接口回调
        if (BatchSeachTask.getBatchSeachTask().isSeaching()) {
            taskIsSeach=true;
            BatchSeachTask.getBatchSeachTask().setBatchSeachListener(new BatchSeachListener() {
                @Override
                public void onBatchSeachFail() {
                    ILog.d(TAG," batch onBatchSeachFail");
                }

                @Override
                public void onDeviceFound() {
                    ILog.d(TAG,"batch onDeviceFound");
                }

                @Override
                public void onDeviceSeachEnd() {
                    ILog.d(TAG,"batch onDeviceSeachEnd");
                    taskIsSeach=false;
                    deviceSeachEnd();
                }
            });
            if (view!=null&&view.get()!=null){
                view.get().updataLableTv(AApplication.getInstance().getString(R.string.device_searchin));
            }
        }else {
            taskIsSeach=false;
            deviceSeachEnd();
        }

    }


    @Override
    public void back() {
        stopTimer();
        // Leaving marks every unfinished device as failed, with an empty code and the "adding"
        // text as the message, and then runs the single finish path.
        upDataDeviceListForSDKOver("",AApplication.getInstance().getString(R.string.batch_adding));
        batchDeviceBindOver();

    }

    /**
     * Returns true for an empty list, so with no devices found the timer finishes the batch at
     * 120s. A device that is only provisioned (type 1) still counts as not over.
     */
    private boolean allDeviceBindOver() {
        if (batchDeviceInfoList != null && batchDeviceInfoList.size() > 0) {
            for (BatchDeviceInfo batchDeviceInfo : batchDeviceInfoList) {
                if (!batchDeviceInfo.isBindOver()){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    //设备搜索结束（传入参数），由此开始逐个配网
    private boolean isStartBind = false;
    /**
     * The order matters: the list must be built before provisioning starts, because the callbacks
     * look devices up in it by name.
     */
    private void deviceSeachEnd(){
        if (!isStartBind) {
            isStartBind = true;
            initSeachList();
            upDataLableTv();
            starDeviceAdd();
        }
    }
    //搜索到的设备
    private List<BatchDeviceInfo> batchDeviceInfoList=new CopyOnWriteArrayList<>();
    //超过120秒仍未全部结束时额外等待的秒数，之后强制全部失败
    private int overflowTime=10;
    /**
     * Makes one pending entry per found device; a null found list leaves the list empty.
     */
    private void initSeachList() {
        batchDeviceInfoList=new ArrayList<>();
        List<DeviceInfo> deviceInfoList=BatchSeachTask.getBatchSeachTask().getFoundDeviceList();
        if (deviceInfoList!=null){
            for (DeviceInfo seachDeviceInfo:deviceInfoList) {
                BatchDeviceInfo batchDeviceInfo=new BatchDeviceInfo();
                batchDeviceInfo.setBindOver(false);
                //未知绑定状态
                batchDeviceInfo.setBindType(-99);
                batchDeviceInfo.setDeviceInfo(seachDeviceInfo);
                batchDeviceInfoList.add(batchDeviceInfo);
            }
        }
    }

    //进行批量配网
    private void starDeviceAdd() {
        // Must run first, because it sets the provisioning timeout and the target device that
        // startAddDevice uses.
        buildDevcieInfo();
            AddDeviceBiz.getInstance().startAddDevice(AApplication.getInstance(), new IAddDeviceListener() {
                @Override
                public void onProvisionPrepare(int type) {

                }

                @Override
                public void onProvisionStatus(ProvisionStatus provisionStatus) {

                }

                @Override
                public void onPreCheck(boolean preCheckFlag, DCErrorCode dcErrorCode) {

                }

                @Override
                public void onProvisioning() {

                }

                /**
                 * 当配网完成时候会回调本接口。
                 * 配网成功则开始进行绑定。
                 * @param isSuccess 是否配网成功
                 * @param deviceInfo 配网成功的设备
                 * @param dcErrorCode 配网失败时的错误码
                 */
                @Override
                public void onProvisionedResult(boolean isSuccess, final DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                    ILog.d(TAG,"onProvisionedResult. isSuccess:" + isSuccess + " deviceInfo:" + deviceInfo + " dcErrorCode:" + dcErrorCode);
                    // On success the device is marked provisioned and binding starts; it is only
                    // marked over once the bind result arrives.
                    if (isSuccess) {
                        upDataDeviceListForNetWorkSuccess(deviceInfo);
                        bindDeviceToUser(deviceInfo);
                    } else {
                        // A missing, empty or "null" error code is replaced with 101617; any
                        // failure marks every still-pending device failed, not just one.
                        if (dcErrorCode!=null){
                            if (!TextUtils.isEmpty(dcErrorCode.code)&&!"null".equals(dcErrorCode.code)) {
                                upDataDeviceListForSDKOver(dcErrorCode.code,AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                            }else {
                                //dcErrorCode.code=null || "null".equals(dcErrorCode.code)
                                ILog.d(TAG,"dcErrorCode.code=null");
                                upDataDeviceListForSDKOver("101617",AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                            }
                        }else {
                            ILog.d(TAG,"dcErrorCode.code=null");
                            upDataDeviceListForSDKOver("101617",AApplication.getInstance().getString(R.string.deviceadd_error_conn_wifi_timeout));
                        }

                        //配网失败，检查是否全部结束
                        if (allDeviceBindOver()){
                            //全部结束
                                    stopTimer();
                                    batchDeviceBindOver();
                        }
                    }
                }


            });
    }

    //配网成功进行绑定
    private void bindDeviceToUser(final DeviceInfo deviceInfo) {
        // Builds the bind request from the provisioned device's product key, name, token and link
        // type, with Wi-Fi as the net type and an empty group id.
        DeviceBindBusiness business = new DeviceBindBusiness();
        Device device = new Device();
        device.pk = deviceInfo.productKey;
        device.dn = deviceInfo.deviceName;
        device.token = deviceInfo.token;
        device.linkType = deviceInfo.linkType;
        device.netType = "NET_WIFI";
        business.setGroupId("");
        business.setDevice(device);
        business.bindDevice(new OnBindDeviceCompletedListener() {
            @Override
            public void onSuccess(String productKey, String deviceName, String iotId, String userTag) {
                upDataDeviceListForBindSuccess(deviceInfo);
               //检测是否全部绑定完毕
                if (allDeviceBindOver()){
                        //全部结束
                    stopTimer();
                    batchDeviceBindOver();
                }
            }

            @Override
            public void onFailed(Exception e, String errorCode, String message) {
                ILog.d(TAG,"device bind failed");
                // Uses the server's message when it has one, and otherwise falls back to the
                // generic system-failure text.
                String errorMessage = TextUtils.isEmpty(message)
                        ? AApplication.getInstance().getString(R.string.deviceadd_error_system_fail) : message;

                upDataDeviceListForBindFailed(deviceInfo,errorCode,errorMessage);
                //检测是否全部绑定完毕
                if (allDeviceBindOver()){
                        //全部结束
                    stopTimer();
                    batchDeviceBindOver();
                }
            }



        });
    }

    //结束提前，全部改为结束
   private void upDataDeviceListForSDKOver(String errorCode,String errorMessage) {
       ALog.d(TAG,"do upDataDeviceListForSDKOver");
        for (BatchDeviceInfo batchDeviceInfo: batchDeviceInfoList) {
            if (!batchDeviceInfo.isBindOver()) {
                ILog.d(TAG, "tag device:" + batchDeviceInfo.getDeviceInfo().deviceName + "->BIND_TYPE_NET_WORK_FAULURE errorCode=" + errorCode);
                //配网失败
                batchDeviceInfo.setBindType(-1);
                batchDeviceInfo.setDcErrorCode(errorCode);
                batchDeviceInfo.setErrorMessage(errorMessage);
                batchDeviceInfo.setBindOver(true);
            }else {
                ILog.d(TAG, "tag device:" + batchDeviceInfo.getDeviceInfo().deviceName + "->BIND_TYPE_NET_WORK_FAULURE  but bind over is true errorCode=" + errorCode);
            }
        }
    }

    //某一个设备在线且绑定
    private void upDataDeviceListForBindSuccess(DeviceInfo newDeviceInfo) {
        for (final BatchDeviceInfo batchDeviceInfo: batchDeviceInfoList) {
            // Devices are matched by deviceName, ignoring case, and only the first match is
            // touched (break).
            if (batchDeviceInfo.getDeviceInfo().deviceName.equalsIgnoreCase(newDeviceInfo.deviceName)){
                // A result arriving after the device was already closed, for example by the forced
                // timeout, is ignored.
                if (!batchDeviceInfo.isBindOver()) {
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_USER_BIND_SUCCESS");
                    //绑定成功
                    batchDeviceInfo.setBindType(2);
                    batchDeviceInfo.setBindOver(true);
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is changed on the UI thread, just before the label that
                            // displays it is refreshed.
                            successCount=successCount+1;
                            upDataLableTv();
                        }
                    });
                }else {
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_USER_BIND_SUCCESS but bind over is true");
                }
                break;
            }
        }

    }

    //某一个设备绑定失败
    private void upDataDeviceListForBindFailed(DeviceInfo newDeviceInfo, String errorCode,String errorMessage) {
        for (BatchDeviceInfo batchDeviceInfo: batchDeviceInfoList) {
            if (batchDeviceInfo.getDeviceInfo().deviceName.equalsIgnoreCase(newDeviceInfo.deviceName)){
                if (!batchDeviceInfo.isBindOver()){
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_USER_BIND_FAULURE");
                    //绑定失败
                    batchDeviceInfo.setBindType(-2);
                    batchDeviceInfo.setErrorMessage(errorMessage);
                    batchDeviceInfo.setDcErrorCode(errorCode);
                    batchDeviceInfo.setBindOver(true);
                }else {
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_USER_BIND_FAULURE but  bind over is true");
                }
                break;
            }
        }

    }

    //所有上网的
    private void upDataDeviceListForNetWorkSuccess(DeviceInfo newDeviceInfo) {
        // Sets type 1 without setting bindOver, so the device stays pending until its bind result.
        for (BatchDeviceInfo batchDeviceInfo: batchDeviceInfoList) {
            if (batchDeviceInfo.getDeviceInfo().deviceName.equalsIgnoreCase(newDeviceInfo.deviceName)){
                if (!batchDeviceInfo.isBindOver()) {
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_NET_WORK_SUCCESS");
                    //配网成功
                    batchDeviceInfo.setBindType(1);
                }else {
                    ILog.d(TAG, "tag device:" + newDeviceInfo.deviceName + "->BIND_TYPE_NET_WORK_SUCCESS but bind over is true");
                }
                break;
            }

        }
    }

    /**
     * 构建批量搜索到的入网数据
     */
    private void buildDevcieInfo() {
        // The timeout is the rest of the 120s window, but never more than 100: a search ending at
        // useTime 15 gives 105, and one ending at 20 or later gives 100.
        int provsitionTimtOut=0;
        if (useTime>time1){
            provsitionTimtOut=100;
        }else {
            provsitionTimtOut=(int)(SEACH_AND_ADD_WAIT_TIME -useTime);
        }
        ILog.d(TAG,"provsitionTimtOut="+provsitionTimtOut);
        AddDeviceBiz.getInstance().setProvisionTimeOut(provsitionTimtOut);
            // The enrollee product key and device name come from the search's discovery
            // parameters, with a fixed batch link type.
            BatchDiscoveryParams deviceInfo=BatchSeachTask.getBatchSeachTask().getDiscoveryParams();
        DeviceInfo deviceInfo1=new DeviceInfo();
        deviceInfo1.productKey= deviceInfo.productKey;
        deviceInfo1.regProductKey=deviceInfo.enrolleeProductKey;
        deviceInfo1.regDeviceName=deviceInfo.deviceName;
        deviceInfo1.linkType="ForceAliLinkTypeZeroInBatches";
        ILog.d(TAG,"bulid deviceifo :"+deviceInfo1.toString());
        AddDeviceBiz.getInstance().setDevice(deviceInfo1);
    }

    private void upDataLableTv() {
        // The label is updated only when the search found at least one device.
        if (BatchSeachTask.getBatchSeachTask().getFoundDeviceList()!=null&& BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size()>0) {
             devcieCount = BatchSeachTask.getBatchSeachTask().getFoundDeviceList().size();
            if (view!=null&&view.get()!=null){
                view.get().updataLableTv(String.format(AApplication.getInstance().getString(R.string.native_device_title_connecting) + " %s/%s", "" + successCount, "" + (devcieCount + 1)));
            }
        }

    }

    private void progress() {
        // Piecewise linear: useTime 10 gives round(10*1.5) = 15, and useTime 120 gives
        // round(100*0.69)+30 = 99.
        if (useTime<=time1){
          progressTime=Math.round(useTime*scale1);
        }else {
            progressTime=Math.round((useTime-time1)*scale2)+30;
        }
        if (view!=null&&view.get()!=null){
            view.get().updataProgressTime(progressTime);
        }
    }

    /**
     * Set once the batch has finished, so later calls to batchDeviceBindOver do nothing.
     */
    boolean isDeviceBindOver =false;
    /**
     * Reached from the timer thread, SDK and bind callbacks, and back(); the synchronized flag
     * check lets only the first call stop the SDK and pick a screen.
     */
    private synchronized void batchDeviceBindOver() {
        //如果绑定没有结束，才会进入批量绑定，没有重复调用风险
        if (!isDeviceBindOver) {
            isDeviceBindOver=true;
            AddDeviceBiz.getInstance().stopAddDevice();
            // The success screen is shown only if every entry ended with type 2.
            if (allDeviceBindSuccess()) {
                goToBatchDeviceSuccess();
            } else {
                goToBatchDeviceFail();
            }
        }
    }

    private void goToBatchDeviceSuccess() {
        ILog.d(TAG,"All devices are successfully networked");
        // The shared search data is cleared before the view is told the result.
        BatchSeachTask.getBatchSeachTask().cleanData();
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sendRefreshMyDeviceEvent();
                if (view!=null&&view.get()!=null){
                    view.get().goToBatchDeviceSuccess(successCount);
                }
            }
        });

    }

    private void sendRefreshMyDeviceEvent() {
        RefreshMyDeviceEvent refreshMyDeviceEvent=new RefreshMyDeviceEvent();
        // Posted as sticky, so EventBus also delivers it to a subscriber that registers after it
        // is sent.
        EventBus.getDefault().postSticky(refreshMyDeviceEvent);
    }

    private void goToBatchDeviceFail() {
        BatchSeachTask.getBatchSeachTask().cleanData();
        ILog.d(TAG,"Some devices have been successfully networked");
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRefreshMyDeviceEvent();
                if (view!=null&&view.get()!=null){
                    // Unlike the success screen, the failure screen also gets the per-device list
                    // with each device's type and error.
                    view.get().goToBatchDeviceFail(successCount,batchDeviceInfoList);
                }

            }
        });

    }

    /**
     * An empty list counts as all bound, so a batch that found no devices goes to the success
     * screen.
     */
    private boolean allDeviceBindSuccess() {
        for (BatchDeviceInfo batchDeviceInfo: batchDeviceInfoList) {
            //2 为绑定成功
            if (batchDeviceInfo.getBindType()!=2){
                return false;
            }
        }
        return true;
    }


}
