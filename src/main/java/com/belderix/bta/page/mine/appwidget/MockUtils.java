/*
 * Builds fake devices, device properties and scenes for widget screens. Each item is filled with
 * short random labels from getRandomPrefix and fixed image URLs.
 */
package com.belderix.bta.page.mine.appwidget;

import com.belderix.bta.page.mine.appwidget.bean.AppWidgetDevice;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;
import com.belderix.bta.page.mine.appwidget.bean.PropertyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MockUtils {

    /**
     * Picks four characters from a 61-character alphabet, using indexes 0 to 60 from
     * Math.random()*61, and puts the loop index in front. For example, i = 3 gives something like
     * "3/aB7x". Labels are random, so the same index gives different text on each call.
     */
    private static String getRandomPrefix(int i) {
        StringBuilder sb = new StringBuilder(4);
        for (int t = 0; t < 4; t++) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz".charAt((int) (Math.random() * 61)));
        }

        return i + "/" + sb.toString();
    }

    /**
     * Despite its name, index is the number of properties to create. Properties at even positions
     * start checked, and all of them are boolean-typed.
     */
    public static List<PropertyBean> mockProperties(String productKey, String deviceName, int index) {
        List<PropertyBean> list = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            PropertyBean propertyBean = new PropertyBean();
            propertyBean.setIotId(deviceName);
            propertyBean.setCheck(i % 2 == 0);
            propertyBean.setProductKey(productKey);
            propertyBean.setDataType("BOOL");
            propertyBean.setPropertyId(""+ getRandomPrefix(i));
            propertyBean.setPropertyIdentifier(""+ getRandomPrefix(i));
            propertyBean.setPropertyName(""+ getRandomPrefix(i));
            list.add(propertyBean);
        }
        return list;
    }

    public  static List<AppWidgetDevice> mockDevices(int index) {
        List<AppWidgetDevice> list = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            AppWidgetDevice device = new AppWidgetDevice();
            device.setIotId(System.currentTimeMillis()/1000L+" / " + i);
            device.setDeviceName(""+ getRandomPrefix(i));
            device.setNickName(""+ getRandomPrefix(i));
            device.setIotId(""+ getRandomPrefix(i));
            device.setProductKey(""+ getRandomPrefix(i));
            device.setProductImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            device.setCategoryImage("https://is2-ssl.mzstatic.com/image/thumb/Purple18/v4/aa/e9/56/aae9565f-7b49-839c-b4d6-7cdffbc54606/source/512x512bb.jpg");
            list.add(device);
        }
        return list;
    }

    public static List<AppWidgetScene> mockScenes(int index) {
        List<AppWidgetScene> list = new ArrayList<>();
        for (int i = 0; i < index; i++) {
            AppWidgetScene scene = new AppWidgetScene();
            scene.id = ""+ getRandomPrefix(i);
            scene.name = ""+ getRandomPrefix(i);
            // Scenes at even positions are valid and enabled, so for index = 4 scenes 0 and 2 are
            // active and scenes 1 and 3 are not.
            scene.valid = i % 2 == 0;
            scene.enable = i % 2 == 0;
            scene.icon = "https://img.example/images/baby-blue-heart-clipart-5.png";
            scene.description = ""+ getRandomPrefix(i);
            scene.iconColor = "";
            list.add(scene);
        }
        return list;
    }

    /**
     * Returns a value from 0 to j - 1. Random.nextInt throws IllegalArgumentException when j is
     * zero or negative.
     */
    public static int roll(int j) {
        Random random = new Random();
        return random.nextInt(j);
    }
}
