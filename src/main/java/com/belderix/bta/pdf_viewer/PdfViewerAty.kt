/*
 * Shows a remote PDF inside a WebView through a viewer page that the app serves from its own
 * assets. onCreate binds the views and configures the WebView, then reads the "title" and "url"
 * extras and sends a GET for the url. When the success callback delivers an HttpUrl, it builds an
 * address on that URL's scheme, host and port that points at /pdfjs/viewer.html, with the full URL
 * encoded into the file parameter. The WebViewClient answers any request containing "/pdfjs/" from
 * assets, so the viewer appears to come from the document's own origin.
 */
package com.belderix.bta.pdf_viewer

import android.content.res.AssetManager
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belderix.bta.BaseActivity
import com.belderix.bta.component.R
import com.belderix.bta.utils.view.nav.MxUINavigationBar
import okhttp3.HttpUrl
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.nio.charset.Charset

class PdfViewerAty : BaseActivity(){

    lateinit var titleView: MxUINavigationBar

    lateinit var webview : WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_pdf_viewer)
        // initView must come first: initData sets the title on titleView and reaches webview
        // through loadUrl, and both lateinit fields are assigned only in initView.
        initView()
        initData()
    }

    private fun initView() {
        titleView = findViewById(R.id.top_bar)

        titleView.setNavigationBackAction {
            finish()
        }
        webview = findViewById(R.id.wv_pdf_viewer)
        webview.requestFocus()
        val settings: WebSettings = webview.getSettings()
        // The page served from /pdfjs/ loads .js assets, which only run with JavaScript enabled.
        settings.setJavaScriptEnabled(true)
        settings.defaultTextEncodingName = "utf-8"
        settings.textZoom = 100
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.domStorageEnabled = true
        settings.blockNetworkImage = false
        settings.setJavaScriptCanOpenWindowsAutomatically(true)

        // Serves /pdfjs/ requests from the bundled assets and adds CORS headers to every response
        webview.setWebViewClient(object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                val urlStr: String = request.url.toString()
                println("++++urlStr:$urlStr")
                var wrs: WebResourceResponse? = null
                // The marker may appear on any host, so every origin's /pdfjs/ path is served
                // locally.
                val index: Int = urlStr.indexOf("/pdfjs/")

                if (index != -1) {
                    // The position of the first "?" marks where the query starts, and the query is
                    // cut off before the asset lookup.
                    val endIndex: Int = urlStr.indexOf("?")
                    val am: AssetManager = getAssets()
                    var mime = "text/html"

                    // The MIME type comes from the first of these substrings found anywhere in the
                    // URL, checked in this order; for example, a path ending in
                    // "locale/en/viewer.properties" gets text/plain, and anything unmatched stays
                    // text/html.
                    if (urlStr.indexOf(".js") != -1) {
                        mime = "application/javascript"
                    } else if (urlStr.indexOf(".css") != -1) {
                        mime = "text/css"
                    } else if (urlStr.indexOf(".png") != -1) {
                        mime = "image/png"
                    } else if (urlStr.indexOf(".properties") != -1) {
                        mime = "text/plain"
                    }

                    try {
                        // For example, ".../pdfjs/viewer.html?file=x" yields "pdfjs/viewer.html",
                        // which is opened relative to the assets root.
                        val subStr: String = if (endIndex == -1)
                            urlStr.substring(index + 1)
                        else
                            urlStr.substring(index + 1, endIndex)
                        val `is`: InputStream = am.open(subStr)
                        wrs = WebResourceResponse(mime, "UTF-8", `is`)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else {
                    // Requests outside /pdfjs/ go to the base client, and the headers below are
                    // added only if that returns a response object.
                    wrs = super.shouldInterceptRequest(view, request)
                }

                if (wrs != null) {
                    // A response built without headers has no map yet, so one is created before
                    // the puts.
                    if (wrs.getResponseHeaders() == null) {
                        wrs.setResponseHeaders(HashMap())
                    }
                    wrs.getResponseHeaders().put("Access-Control-Allow-Origin", "*")
                    wrs.getResponseHeaders().put("Access-Control-Allow-Credentials", "true")
                    wrs.getResponseHeaders()
                        .put("Access-Control-Allow-Methods", "GET, POST, OPTIONS")
                    wrs.getResponseHeaders()
                        .put(
                            "Access-Control-Allow-Headers",
                            "DNT,X-Mx-ReqToken,Keep-Alive,User-Agent,X-Requested-With,If-Modified-Since,Cache-Control,Content-Type"
                        )
                }

                return wrs
            }
        })




    }

    fun initData() {
        val intent = intent

        var title = intent.getStringExtra("title")
        // With no "url" extra, no request is made and the WebView stays empty.
        val url = intent.getStringExtra("url")
        titleView.setTitle(title)
        if (url != null) {
            // The GET is used only to obtain the HttpUrl handed to success; the response body is
            // never read here.
            Okhttp().get(url, object :  OkhttpCallBack(){
                override fun success(url : HttpUrl?) {
                    // OkHttp runs enqueue callbacks on a background thread, so the WebView is
                    // driven through runOnUiThread.
                    runOnUiThread {
                        // The port is written only when it is not the scheme's default: https on
                        // 8443 gives ":8443", while https on 443 gives "".
                        val portStr = if (url!!.port() != HttpUrl.defaultPort(url.scheme())) ":${url.port()}" else ""
                        // URLEncoder turns "://" into "%3A%2F%2F", so the whole document URL stays
                        // inside the file parameter.
                        val originStr = "${url.scheme()}://${url.host()}${portStr}/pdfjs/viewer.html?file=${toURLEncoded(url.toString())}"
                        loadUrl(originStr)
                        println("++++++++urlStr:$originStr")
                    }
                }

                // Failures are ignored, and the screen keeps its title with an empty WebView.
                override fun errMessage(errMsg: String) {

                }
            })
        }
    }

    /**
     * Loads the given url in the web view.
     *
     * @param url
     */
    fun loadUrl(url: String) {
        // 指定加载文件的地址
        webview.loadUrl(url)
    }

    /**
     * 获得url地址的文件安全编码
     * @param paramString
     * @return
     */
    fun toURLEncoded(paramString: String): String {
        try {
            // The string is encoded with the platform default charset and then decoded as UTF-8
            // before encoding.
            val str = String(paramString.toByteArray(), Charset.forName("UTF-8"))
            // Form encoding keeps letters, digits and ".-*_", turns spaces into "+", and writes
            // every other character as %XX of its UTF-8 bytes.
            var encodedStr: String = URLEncoder.encode(
                str,
                "UTF-8"
            )
            return encodedStr
        } catch (localException: java.lang.Exception) {
        }
        return ""
    }
}
