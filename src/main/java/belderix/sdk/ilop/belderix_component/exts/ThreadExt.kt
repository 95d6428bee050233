/*
 * Helpers that move work off the calling thread: GlobalScope launches on the Main or IO
 * dispatcher, a submit to the SDK's default thread pool, and a delayed run that ends on Main. A
 * login check reports its result through a callback.
 */
package belderix.sdk.ilop.belderix_component.exts

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.Logs

/**
 * 切换到主线程执行；
 */
fun runMain(runMainThread: () -> Unit){
    // Returns at once and hands back no Job, so the caller can neither wait for nor cancel this
    // block.
    GlobalScope.launch(Dispatchers.Main) {
        runMainThread()
    }
}

/**
 * 进入IO线程；
 */
fun runIo(function: () -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        function()
    }
}

fun runDefThreadPool(runPool:() ->Unit){
    ThreadPool.DefaultThreadPool.getInstance().submit(Runnable {
        runPool()
    })
}
/**
 * 延迟到主线程执行；
 * 默认1s
 */
fun runDelay(timeMills: Long? = 1000, function: () -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        // A null delay skips the wait, so the function still runs on Main as soon as the coroutine
        // is scheduled.
        timeMills?.let { delay(it) }
        withContext(Dispatchers.Main) {
            function()
        }
    }
}

/**
 * 判断是否登陆
 * listener 未登陆返回false
 */
fun checkLoginAndDo(
    needNavigateToLogin: Boolean? = false, listener: (Boolean) -> Unit
){
    // The listener runs synchronously on the caller's thread with true or false; the error log
    // follows only the false call.
    if(HttpHelper.isLogin()){
        listener.invoke(true)
    }else {
        listener.invoke(false)
        if (needNavigateToLogin==true){
        }
        Logs.e("checkLoginAndDo not login---")
    }
}
