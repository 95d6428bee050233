/*
 * Plain holder of five public string fields, with no behavior.
 */
package com.belderix.bta.page.deviceadd.qrcode.entity;

public class QrcodeContent {

    public String b;
    public String p;
    public String s;
    public String t;
    public String v;
}
