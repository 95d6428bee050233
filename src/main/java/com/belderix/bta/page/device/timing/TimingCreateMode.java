package com.belderix.bta.page.device.timing;

/**
 * Row models of the timer screens: a named choice that can be checked, and a property with its
 * shown value.
 */
public class TimingCreateMode {

    public static class NameValueItem {
        public String name;
        public String value;
        public boolean isCheck;

        public NameValueItem() {
        }

        public NameValueItem(String name, String value, boolean isCheck) {
            this.name = name;
            this.value = value;
            this.isCheck = isCheck;
        }
    }

    public static class PropertyItem {
        public String name;
        public String identify;
        public String value;
    }
}
