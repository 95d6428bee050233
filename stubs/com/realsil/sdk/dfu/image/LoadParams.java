/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) LoadParams: what BinFactory loads.
 */
package com.realsil.sdk.dfu.image;

import android.content.Context;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class LoadParams {
    String filePath;
    OtaDeviceInfo otaDeviceInfo;

    public static class Builder {
        private final LoadParams params = new LoadParams();

        public Builder with(Context context) {
            return this;
        }

        public Builder setFilePath(String filePath) {
            params.filePath = filePath;
            return this;
        }

        public Builder setFileSuffix(String suffix) {
            return this;
        }

        public Builder setOtaDeviceInfo(OtaDeviceInfo otaDeviceInfo) {
            params.otaDeviceInfo = otaDeviceInfo;
            return this;
        }

        public Builder setIcCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setSectionSizeCheckEnabled(boolean enabled) {
            return this;
        }

        public Builder setVersionCheckEnabled(boolean enabled) {
            return this;
        }

        public LoadParams build() {
            return params;
        }
    }
}
