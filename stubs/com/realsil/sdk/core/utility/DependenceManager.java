/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.utility) DependenceManager: the Realtek
 * libraries in use (here: these stand-ins).
 */
package com.realsil.sdk.core.utility;

import java.util.LinkedHashMap;
import java.util.Map;

public class DependenceManager {
    private static final DependenceManager INSTANCE = new DependenceManager();
    private final Map<String, DependenceLib> libMap = new LinkedHashMap<>();

    public static class DependenceLib {
        public String groupId;
        public String artifactId;
        public String version;

        DependenceLib(String groupId, String artifactId, String version) {
            this.groupId = groupId;
            this.artifactId = artifactId;
            this.version = version;
        }
    }

    private DependenceManager() {
        libMap.put("rtk-core", new DependenceLib("com.realsil.sdk", "rtk-core", "stand-in"));
        libMap.put("rtk-dfu", new DependenceLib("com.realsil.sdk", "rtk-dfu", "stand-in"));
    }

    public static DependenceManager getInstance() {
        return INSTANCE;
    }

    public Map<String, DependenceLib> getLibMap() {
        return libMap;
    }
}
