/*
 * Stores product configuration strings through the inherited setObject and getObject. One fixed
 * key holds the product config list, another holds the attribute config, and each product has its
 * own entry keyed by its product id.
 */
package belderix.sdk.ilop.belderix_component.utils

import belderix.sdk.ilop.belderix_component.http.base.MXBasePreferences

object MxConfigPreference: MXBasePreferences() {
    private const val PRODUCT_CONFIG_LIST = "PRODUCT_CONFIG_LIST"

    fun setProductConfigList(productConfigListJson: String): Boolean {
        return setObject(PRODUCT_CONFIG_LIST, productConfigListJson)
    }

    fun getProductConfigList(): String {
        return getObject(PRODUCT_CONFIG_LIST, "") as String
    }

    fun setProductInfoByProductId(productId: String, productInfo: String): Boolean {
        return setObject(productId, productInfo)
    }

    fun getProductInfoByProductId(productId: String): String {
        // Product ids are used directly as keys, and a null stored value gives an empty string
        // here rather than being cast.
        return if (getObject(productId, "") != null) {
            getObject(productId, "") as String
        } else {
            ""
        }
    }


    // 产品属性和 config map
    private const val PRODUCT_ATTR_CONFIG = "PRODUCT_ATTR_CONFIG"

    fun setProductAttrConfig(config: String): Boolean {
        return setObject(PRODUCT_ATTR_CONFIG, config)
    }

    fun getProductAttrConfig(): String {
        return getObject(PRODUCT_ATTR_CONFIG, "") as String
    }
}
