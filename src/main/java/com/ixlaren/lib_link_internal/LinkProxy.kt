/*
 * Builds java.lang.reflect.Proxy instances that send every interface call through reflection to a
 * target object.
 */
package com.ixlaren.lib_link_internal

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

internal object LinkProxy {

    /**
     * 创建把所有调用转发给 target 的 clazz 接口代理
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> createProxy(target: Any, clazz: Class<T>): T {
        // args is null for methods with no parameters, so an empty array is passed in that case.
        // Object methods such as toString also reach the target.
        val handler = InvocationHandler { _, method, args ->
            method.invoke(target, *(args ?: emptyArray()))
        }
        // The proxy implements only clazz and uses its class loader. The target must be an
        // instance of the class that declares each invoked method.
        val proxyInstance = Proxy.newProxyInstance(
            clazz.classLoader,
            arrayOf(clazz),
            handler
        )
        return proxyInstance as T
    }
}
