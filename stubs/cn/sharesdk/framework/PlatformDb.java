/*
 * Stand-in for MobSDK ShareSDK (cn.sharesdk.framework) PlatformDb: the platform's cached
 * authorization; empty until a sign-in succeeds, which never happens here.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
