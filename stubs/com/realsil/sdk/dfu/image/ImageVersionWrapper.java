/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) ImageVersionWrapper: an image version
 * shown as four dotted bytes, high byte first.
 */
package com.realsil.sdk.dfu.image;

import java.util.Locale;

public class ImageVersionWrapper {
    private final int version;

    private ImageVersionWrapper(int version) {
        this.version = version;
    }

    public String getFormatedVersion() {
        return String.format(Locale.US, "%d.%d.%d.%d", (version >> 24) & 0xFF, (version >> 16) & 0xFF,
                (version >> 8) & 0xFF, version & 0xFF);
    }

    @Override
    public String toString() {
        return "ImageVersionWrapper{" + getFormatedVersion() + "}";
    }

    public static class Builder {
        private int imageVersion;

        public Builder setOtaVersion(int otaVersion) {
            return this;
        }

        public Builder setImageVersion(int imageVersion) {
            this.imageVersion = imageVersion;
            return this;
        }

        public Builder setFormatWithBitNumber(int icType, int bitNumber) {
            return this;
        }

        public Builder setFormatWithBinId(int icType, int binId) {
            return this;
        }

        public ImageVersionWrapper build() {
            return new ImageVersionWrapper(imageVersion);
        }
    }
}
