/*
 * Stand-in for the two remote servers the app talks to (the maker's own server and the Aliyun IoT
 * cloud): one in-memory store on this machine. The IoT SDK stand-ins pass their requests to iot().
 */
package localcloud;

import java.util.Map;

public class LocalCloud {
    private static final LocalCloud INSTANCE = new LocalCloud();

    public static LocalCloud get() {
        return INSTANCE;
    }

    /** Answers one Aliyun IoT API request; returns the JSON body {code, data, message, localizedMsg}. */
    public synchronized String iot(String path, String apiVersion, Map<String, Object> params) {
        return "{\"code\":404,\"message\":\"unknown path " + path + "\",\"localizedMsg\":\"unknown path\"}";
    }
}
