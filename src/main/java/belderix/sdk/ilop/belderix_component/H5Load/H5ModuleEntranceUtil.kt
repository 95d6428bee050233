/*
 * Makes a product's H5 panel ready to open. It reads the installed entry from H5LocalCacheUtil,
 * and downloads the zip through HttpHelper only when the versions differ and a url is given. The
 * download and install run on the io scheduler, and the results are handled on the main thread.
 * install unpacks into a fresh folder for that version; a successful download then records the
 * page and version before finish reports. Callbacks arrive as onBefore, then onAfter, then onError
 * only on failure, then onResponse.
 */
package belderix.sdk.ilop.belderix_component.H5Load

import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo
import belderix.sdk.ilop.belderix_component.H5Load.bean.H5Result
import belderix.sdk.ilop.belderix_component.http.base.Components
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Makes sure the H5 panel the server names is installed: a panel of the same version is used as
 * it is, otherwise its zip is downloaded and unpacked under files/h5/<productKey>/<version>/.
 */
object H5ModuleEntranceUtil {

    @JvmStatic
    fun entranceH5(info: DevicePanelInfo, callBack: CallBackH5) {
        callBack.onBefore()
        val productKey = info.procuctKey ?: ""
        val local = H5LocalCacheUtil.getH5ModuleLocalCache(productKey)
        val url = info.url
        // If a panel of the same version is installed, or the url is empty, nothing is downloaded
        // and success just means some panel exists. For example, installed "1.0", server "1.1" and
        // a null url still succeeds with the 1.0 panel.
        if ((local.mainPage != null && local.version == info.version) || url.isNullOrEmpty()) {
            finish(callBack, local.mainPage != null, null)
            return
        }
        // Because of subscribeOn, the map and install's blocking unzip run on the io thread.
        HttpHelper.getService().downLoadH5ZipFile(url)
            .map { body -> body.byteStream().use { install(it, productKey, info.version) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<String>() {
                override fun onNext(mainPage: String) {
                    // The cache points to the new folder only after the whole install succeeded.
                    H5LocalCacheUtil.saveH5ModuleLocalCache(productKey, info.version, mainPage)
                    finish(callBack, true, null)
                }

                override fun onError(e: Throwable) {
                    // A failed download or install still counts as success when an older panel is
                    // installed; the error text goes in the result.
                    finish(callBack, local.mainPage != null, e.message)
                }

                override fun onComplete() {}
            })
    }

    private fun finish(callBack: CallBackH5, success: Boolean, message: String?) {
        callBack.onAfter()
        if (!success) callBack.onError()
        callBack.onResponse(H5Result(success, message))
    }

    /**
     * Unpacks the zip and returns the path of its index.html (the panel page prefixes "file://").
     */
    private fun install(input: InputStream, productKey: String, version: String?): String {
        // A null version installs under the folder "0".
        val dir = File(Components.getInstance().context.filesDir, "h5/$productKey/${version ?: "0"}")
        // Cleared first so files left by an earlier attempt at the same version do not mix with
        // the new ones.
        dir.deleteRecursively()
        dir.mkdirs()
        // The trailing separator keeps a sibling such as ".../1.0x" from passing as inside
        // ".../1.0".
        val root = dir.canonicalPath + File.separator
        ZipInputStream(input).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(dir, entry.name)
                // An entry that resolves outside the folder aborts the whole install, which
                // reaches onError above.
                if (!out.canonicalPath.startsWith(root)) throw IOException("bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
        // The shortest path wins, so a zip that wraps everything in "panel/" still yields
        // panel/index.html, ahead of any deeper index.html.
        val index = dir.walkTopDown().filter { it.isFile && it.name == "index.html" }.minByOrNull { it.path.length }
            ?: throw IOException("no index.html in panel package")
        return index.absolutePath
    }
}
