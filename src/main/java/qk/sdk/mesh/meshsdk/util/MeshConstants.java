/*
 * Defines ConnectState, which pairs each result code with a short message. Callers turn that pair
 * into a CallbackMsg of code and text, as NrfMeshManager's setState does.
 */
package qk.sdk.mesh.meshsdk.util;

/**
 * Result codes the mesh SDK reports through its callbacks and LiveData. COMMON_SUCCESS is 200,
 * BLE_NOT_AVAILABLE 104 and the Wi-Fi-over-mesh states sit beside the app's PROVISION_FINISH
 * (10000), as the provisioning screens expect.
 */
public class MeshConstants {

    /**
     * Each code is unique: 1xx are link states, 2xx are successes and provisioning or key-binding
     * outcomes, 3xx are key errors, and 100xx are Wi-Fi states.
     */
    public enum ConnectState {
        DISCONNECTED(100, "disconnected"),
        CONNECTING(101, "connecting"),
        DEVICE_CONNECTED(102, "device connected"),
        DISCOVERED_SERVICE(103, "services discovered"),
        BLE_NOT_AVAILABLE(104, "bluetooth is not available"),
        /**
         * NrfMeshManager reports this state when its onError receives error code 133.
         */
        CONNECT_BLE_RESOURCE_FAILED(105, "gatt error 133"),
        STOP_CONNECT(106, "connect stopped"),
        CONNECT_NOT_EXIST(107, "no proxy connection"),
        COMMON_SUCCESS(200, "success"),
        PROVISION_SUCCESS(201, "provision success"),
        PROVISION_FAILED(202, "provision failed"),
        BIND_APP_KEY_SUCCESS(203, "bind app key success"),
        BIND_APP_KEY_FOR_NODE_FAILED(204, "bind app key failed"),
        DEVICE_QUADRUPLE_RECEIVED(205, "device quadruple received"),
        NET_KEY_IS_NULL(301, "network key is null"),
        NET_KEY_NOT_EXIST(302, "network key does not exist"),
        NET_KEY_DELETE_FAILED(303, "network key delete failed"),
        APP_KEY_DELETE_FAILED(304, "app key delete failed"),
        PROVISION_SET_WIFI_SUCCESS(10002, "set wifi success"),
        PROVISION_SET_WIFI_PARAM(10004, "set wifi params");

        private final int code;
        private final String msg;

        /**
         * The code and message are fixed for each constant, so getCode and getMsg always return
         * the declared pair.
         */
        ConnectState(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
