package com.belderix.bta.widget.upload.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

object FileUtil {
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * Shrinks the image at path (or file) to at most 1280 px a side as a JPEG in the cache
     * folder, off the main thread; onResult gets the new file's path on the main thread (the
     * original path if it can't be decoded).
     */
    fun compress(context: Context, path: String?, file: File? = null, onResult: (String) -> Unit) {
        val source = path ?: file?.absolutePath ?: return
        val appContext = context.applicationContext
        Thread {
            val result = try {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(source, bounds)
                var sample = 1
                while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
                    sample *= 2
                }
                val bitmap = BitmapFactory.decodeFile(source, BitmapFactory.Options().apply { inSampleSize = sample })
                if (bitmap == null) {
                    source
                } else {
                    val out = File(appContext.cacheDir, "compress_${System.currentTimeMillis()}.jpg")
                    FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
                    bitmap.recycle()
                    out.absolutePath
                }
            } catch (e: Exception) {
                source
            }
            Handler(Looper.getMainLooper()).post { onResult(result) }
        }.start()
    }
}
