/*
 * Request paths and API versions for the device-setup category and product endpoints. NetBusiness
 * picks CATEGORY_NEXT_URL or CATEGORY_CHILD_URL by region and sends either with
 * CATEGORY_NEXT_VERSION, so CATEGORY_CHILD_VERSION is not what those requests carry.
 */
package com.belderix.bta.module;

public class ConstantsApi {

    public static final String CATEGORY_LIST_VERSION = "1.0.2";
    public static final String CATEGORY_LIST_URL = "/awss/enrollee/product/list";

    public static final String CATEGORY_ROOT_VERSION = "1.0.0";
    public static final String CATEGORY_ROOT_URL = "/living/awss/enrollee/category/root/list";
    public static final String CATEGORY_NEXT_VERSION = "1.0.0";
    public static final String CATEGORY_NEXT_URL = "/living/awss/enrollee/category/child/list";
    public static final String CATEGORY_CHILD_VERSION = "1.0.0";
    public static final String CATEGORY_CHILD_URL = "/living/awss/enrollee/category/pickedchild/list";

    public static final String ZIGBEE_LIST_VERSION = "1.0.1";
    public static final String DISTRIBUTION_GUIDE_VERSION = "1.1.5";
}
