/*
 * Stand-in for MobSDK ShareSDK (cn.sharesdk.tencent.qq) QQ: the QQ platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
