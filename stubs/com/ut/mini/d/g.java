/* Stand-in for an obfuscated UT analytics SDK type, com.ut.mini.d.g (empty shell). */
package com.ut.mini.d;

import java.util.HashMap;
import java.util.Map;

public class g {
    private final Map<String, String> args = new HashMap<>();

    public g(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        if (args != null) {
            this.args.putAll(args);
        }
    }

    public Map<String, String> d() {
        return new HashMap<>(args);
    }
}
