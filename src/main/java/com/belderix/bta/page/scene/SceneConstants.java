/*
 * Holds an integer error code used by the scene code.
 */
package com.belderix.bta.page.scene;

public class SceneConstants {

    /**
     * 不可使用旧场景重新排序。
     */
    public static final int ERRORCODE_REORDER_WITH_OLD_SCENE = 30005;
}
