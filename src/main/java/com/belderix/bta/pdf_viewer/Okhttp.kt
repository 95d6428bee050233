/*
 * Sends an asynchronous GET that follows plain and SSL redirects, building a new OkHttpClient for
 * each call and passing the outcome to the given OkhttpCallBack.
 */
package com.belderix.bta.pdf_viewer

import okhttp3.OkHttpClient
import okhttp3.Request

class Okhttp {

    fun get(url: String, okhttpCallBack: OkhttpCallBack) {
        val builder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
        val client = builder.build()
        val request = Request.Builder()
        request.get().url(url).build()
        client.newCall(request.build()).enqueue(okhttpCallBack)
    }
}
