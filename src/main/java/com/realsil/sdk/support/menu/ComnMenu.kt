/*
 * Holds one menu entry's texts and the class it targets.
 */
package com.realsil.sdk.support.menu

class ComnMenu(var title: String, var subTitle: String, var description: String, var targetCls: Class<*>) {
}
