/*
 * Defines the MVP pair for the batch-add screen. The View receives label text, countdown values
 * and the final success or failure navigation, while the fragment starts the Presenter, calls it
 * on back and detaches it.
 */
package com.belderix.bta.page.deviceadd.qrcode.batch.add;

import java.util.List;

/**
 * @Description: Mvp契约方案
 * 留给View实现
 */
public interface BatchNewWorkAddDeviceContract {
    public interface View {
        void updataLableTv(String string);

        void updataProgressTime(int time);
        /**
         * 跳转到批量添加成功页面
         */
        void goToBatchDeviceSuccess(int deviceSize);

        /**
         * 批量添加部分失败跳转到失败页面
         */
        void goToBatchDeviceFail(int succcessDeviceSize, List<BatchDeviceInfo> batchDeviceInfoList);

    }

    /**
     * 留给Fragment调用实现
     */
    public interface Presenter {
        /**
         * 开启时间监测
         */
        void starTime();

        /**
         * 销毁View
         */
        void detachView();

        void back();


    }
}
