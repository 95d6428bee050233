package qk.sdk.mesh.meshsdk.bean

/**
 * Message of the exception MeshNetwork throws when no unicast address is left for a new node.
 */
const val ERROR_MSG_UNICAST_UNABLED = "unicast address unabled"

enum class CommonErrorMsg(val code: Int, val msg: String) {
    DISCONNECTED(401, "proxy not connected"),
    CONNECT_PROVISIONED_NODE_UPDATE(402, "provisioned node updated"),
    PROVISION_UNICAST_UNABLED(403, "no unicast address available"),
    MESSAGE_TIMEOUT(404, "mesh message timeout")
}
