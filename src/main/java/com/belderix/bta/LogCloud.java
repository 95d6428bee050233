/*
 * Implements the IoT SDK's cloud log interface by forwarding the plain debug, info, warn and error
 * calls, including the error forms with a third string or an Exception, to ALog. The overloads
 * that end in a boolean, configCloudLog and setLevel do nothing, so those messages are dropped and
 * a level set here does not change ALog.
 */
package com.belderix.bta;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;

public class LogCloud implements IALogCloud {


    @Override
    public void d(String s, String s1, boolean b) {

    }

    @Override
    public void d(String s, String s1) {
        ALog.d(s, s1);
    }

    @Override
    public void i(String s, String s1, boolean b) {

    }

    @Override
    public void i(String s, String s1) {
        ALog.i(s, s1);
    }

    @Override
    public void w(String s, String s1, boolean b) {

    }

    @Override
    public void w(String s, String s1) {
        ALog.w(s, s1);
    }

    @Override
    public void e(String s, String s1, boolean b) {

    }

    @Override
    public void e(String s, String s1, Exception e, boolean b) {

    }

    @Override
    public void e(String s, String s1) {
        ALog.e(s, s1);
    }

    @Override
    public void e(String s, String s1, String s2, boolean b) {

    }

    @Override
    public void e(String s, String s1, String s2) {
        ALog.e(s, s1, s2);
    }

    @Override
    public void e(String s, String s1, Exception e) {
        ALog.e(s, s1, e);
    }

    @Override
    public void configCloudLog(String s, String s1, String s2, String s3) {

    }

    @Override
    public void setLevel(byte b) {

    }
}
