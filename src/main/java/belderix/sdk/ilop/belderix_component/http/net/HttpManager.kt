/*
 * Builds one Retrofit instance for the app server and caches the service proxies made from it.
 * initManager must run before create. Each call to it merges params and headers into the public
 * maps, builds a new client and empties the proxy cache, so later create calls use the new base
 * URL. The interceptor reads the maps on every request, so setPublicHeader takes effect from the
 * next request without a rebuild.
 */
package belderix.sdk.ilop.belderix_component.http.net

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit/OkHttp client of the app server. Public headers go on every request, common params
 * are added to every query.
 */
object HttpManager {
    private val publicHeaders = ConcurrentHashMap<String, String>()
    private val publicParams = ConcurrentHashMap<String, String>()
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private var retrofit: Retrofit? = null

    fun initManager(context: Context, baseUrl: String, params: Map<String, String>, headers: Map<String, String>) {
        publicParams.putAll(params)
        publicHeaders.putAll(headers)
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                val request = chain.request()
                val url = request.url().newBuilder()
                // Appends rather than replaces, so a request that already has the same key sends
                // both values.
                publicParams.forEach { (k, v) -> url.addQueryParameter(k, v) }
                val builder = request.newBuilder().url(url.build())
                // header() replaces a header with the same name, so public headers win over
                // headers set on a single request.
                publicHeaders.forEach { (k, v) -> builder.header(k, v) }
                chain.proceed(builder.build())
            })
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        // Proxies handed out before this call keep the old client; only new create calls get the
        // new one.
        services.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        val r = retrofit ?: throw IllegalStateException("HttpManager.initManager was not called")
        // One proxy per interface class, created on first use and shared after that.
        return services.getOrPut(service) { r.create(service) as Any } as T
    }

    fun setPublicHeader(key: String, value: String) {
        publicHeaders[key] = value
    }
}
