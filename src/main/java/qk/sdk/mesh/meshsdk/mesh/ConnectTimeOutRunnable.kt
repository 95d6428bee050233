/*
 * Runnable for connection timeouts whose run method does nothing.
 */
package qk.sdk.mesh.meshsdk.mesh

/**
 * 连接设备超时回调,不做处理
 */
internal object ConnectTimeOutRunnable : Runnable {
    override fun run() {
    }
}
