/*
 * Plain data holder for one device's binding details; toString prints pk, dn, token, netType and
 * linkType but leaves out iotId, pageRouterUrl and categoryKey.
 */
package com.belderix.bta.page.bind;

public class Device {

    public String pk;
    public String dn;
    public String token;
    public String netType;
    public String iotId;
    public String linkType;
    public String pageRouterUrl;// 页面跳转的内容
    public String categoryKey;

    @Override
    public String toString() {
        return "pk:" + pk + " dn:" + this.dn + " token:" + token + " netType:" + netType + " linkType:" + linkType;
    }
}
