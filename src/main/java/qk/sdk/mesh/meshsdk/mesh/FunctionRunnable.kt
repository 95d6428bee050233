/*
 * Adapts a Kotlin lambda to Runnable and discards its return value.
 */
package qk.sdk.mesh.meshsdk.mesh

internal class FunctionRunnable(private val function: () -> Any): Runnable {
    override fun run() {
        function.invoke()
    }
}
