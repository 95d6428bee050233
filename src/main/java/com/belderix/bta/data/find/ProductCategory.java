/*
 * Holds one product category as received, with its raw product beans, and converts those beans
 * into DeviceData items for display. getDeviceDatas walks the stored list on every call and builds
 * fresh DeviceData objects from a subset of bean fields, so edits to the returned items never
 * reach the beans. ProductsBean mirrors the server's underscore field names one to one. Its fields
 * are written only through setters and are never checked.
 */
package com.belderix.bta.data.find;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category with its product list, turned into DeviceData items by getDeviceDatas.
 */
public class ProductCategory implements Serializable {
    /**
     * category and category_id describe the category as a whole. getDeviceDatas takes each item's
     * category from its own bean instead, so the two values may differ.
     */
    private String category;
    private int category_id;
    /**
     * Left null until setProducts runs.
     */
    private List<ProductsBean> products;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    /**
     * Always returns a new list. It is empty when products is null or empty, so callers need no
     * null check.
     */
    public List<DeviceData> getDeviceDatas() {
        // A fresh list on each call. Three beans give three new DeviceData in bean order, and no
        // beans give an empty list.
        List<DeviceData> deviceDatas = new ArrayList<>();
        if (products != null) {
            if (products.size() > 0) {
                // A null element in products would throw NullPointerException at its first getter.
                for (ProductsBean product : products) {
                    DeviceData deviceData = new DeviceData();
                    // category_id is an int, so a bean that was never given one carries 0, and 0
                    // is copied.
                    deviceData.categoryId = product.getCategory_id();
                    // The product name fills both deviceName and name. nickname and product_model
                    // feed DeviceData.nameIml.
                    deviceData.deviceName = product.getName();
                    // nickname and product_model may be null; they are copied as they are.
                    deviceData.nickName = product.getNickname();
                    deviceData.productModel = product.getProduct_model();
                    deviceData.name = product.getName();
                    deviceData.image = product.getImage();
                    deviceData.productKey = product.getProduct_key();
                    // status takes status_config. Online state, iot_id and the other bean fields
                    // are not copied.
                    deviceData.status = product.getStatus_config();
                    deviceDatas.add(deviceData);
                }
            }
        }
        // Callers get their own list, so adding to it or removing from it leaves products
        // untouched.
        return deviceDatas;
    }

    public void setProducts(List<ProductsBean> products) {
        // Stores the caller's list itself, so later changes to it show up in getDeviceDatas.
        this.products = products;
    }

    public List<ProductsBean> getProducts() {
        // May return null when products were never set, unlike getDeviceDatas.
        return products;
    }

    /**
     * Getter and setter names keep the underscores, so bean-based serializers see property names
     * such as product_model and status_config.
     */
    public static class ProductsBean implements Serializable {
        private String product_model;
        private int product_id;
        private String product_key;
        private String name;
        private String nickname;
        /**
         * product_type, send_count, share_type and sharing_mode reach callers only through
         * getProducts; the conversion ignores them.
         */
        private int product_type;
        private int send_count;
        private int category_id;
        /**
         * Kept as a string; nothing here parses it.
         */
        private String category_extend;
        /**
         * Typed as Object, so it accepts whatever JSON value arrives, whether number, string or
         * null.
         */
        private Object link_type_id;
        /**
         * node_type stays a string and is not passed on to DeviceData.
         */
        private String node_type;
        private String image;
        /**
         * A string id kept beside the int product_id; the two fields are independent.
         */
        private String feiyan_product_id;
        /**
         * getDeviceDatas puts this value into DeviceData.status unchanged; for example, 1 stays 1.
         */
        private int status_config;
        private int share_type;
        private int sharing_mode;
        /**
         * Also Object, for the same reason as link_type_id.
         */
        private Object icon_type;
        /**
         * device_id, owner and category_pid are also left out of DeviceData.
         */
        private String iot_id;
        private int online;
        private int device_id;
        private int owner;
        private int category_pid;

        public String getProduct_model() {
            return product_model;
        }

        public void setProduct_model(String product_model) {
            this.product_model = product_model;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

        public String getProduct_key() {
            return product_key;
        }

        public void setProduct_key(String product_key) {
            this.product_key = product_key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getProduct_type() {
            return product_type;
        }

        public void setProduct_type(int product_type) {
            this.product_type = product_type;
        }

        public int getSend_count() {
            return send_count;
        }

        public void setSend_count(int send_count) {
            this.send_count = send_count;
        }

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getCategory_extend() {
            return category_extend;
        }

        public void setCategory_extend(String category_extend) {
            this.category_extend = category_extend;
        }

        /**
         * Returns whatever type the serializer produced, so callers must test with instanceof
         * before casting.
         */
        public Object getLink_type_id() {
            return link_type_id;
        }

        public void setLink_type_id(Object link_type_id) {
            this.link_type_id = link_type_id;
        }

        public String getNode_type() {
            return node_type;
        }

        public void setNode_type(String node_type) {
            this.node_type = node_type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getFeiyan_product_id() {
            return feiyan_product_id;
        }

        public void setFeiyan_product_id(String feiyan_product_id) {
            this.feiyan_product_id = feiyan_product_id;
        }

        public int getStatus_config() {
            return status_config;
        }

        public void setStatus_config(int status_config) {
            this.status_config = status_config;
        }

        public int getShare_type() {
            return share_type;
        }

        public void setShare_type(int share_type) {
            this.share_type = share_type;
        }

        public int getSharing_mode() {
            return sharing_mode;
        }

        public void setSharing_mode(int sharing_mode) {
            this.sharing_mode = sharing_mode;
        }

        public Object getIcon_type() {
            return icon_type;
        }

        public void setIcon_type(Object icon_type) {
            this.icon_type = icon_type;
        }

        public String getIot_id() {
            return iot_id;
        }

        public void setIot_id(String iot_id) {
            this.iot_id = iot_id;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public int getOwner() {
            return owner;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        public int getCategory_pid() {
            return category_pid;
        }

        public void setCategory_pid(int category_pid) {
            this.category_pid = category_pid;
        }
    }
}
