/*
 * Turns a Uri into a local File. A file-scheme Uri maps straight to its path. A content-scheme Uri
 * is queried through the ContentResolver for a data path and a display name: a path alone is used
 * as is, while a display name causes the content to be streamed into a same-named file in the
 * external cache directory. A null Uri or Context, an unknown scheme, no usable column values or
 * an exception during the copy all give null, and such exceptions are only printed.
 */
package com.belderix.bta.widget.upload.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object NewFileUtil {

    fun getFileFromUri(uri: Uri?, context: Context?): File? {
        if (uri != null) {
            when (uri.scheme) {
                ContentResolver.SCHEME_FILE -> return File(uri.path!!)
                ContentResolver.SCHEME_CONTENT -> return getFileFromContentUri(uri, context)
                else -> {}
            }
        }
        return null
    }

    /**
     * 通过 URI 获取文件
     */
    private fun getFileFromContentUri(contentUri: Uri?, context: Context?): File? {
        if (contentUri == null || context == null) {
            return null
        }
        var filePath: String? = null
        var fileName: String? = null
        // 保存 filePath 和 fileName 的数组
        val filePathColumn = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
        // The projection is null, so all columns are returned; filePathColumn only supplies the
        // names used to find column indices.
        val cursor = context.contentResolver.query(contentUri, null, null, null, null)
        if (cursor != null) {
            // Only the first row is read.
            cursor.moveToFirst()
            /*索引可从数组得到*/
            try {
                // Each column is read in its own try block, so a failed lookup or read of the path
                // still lets the display name be read, and the reverse.
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                filePath = cursor.getString(columnIndex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val columnIndex = cursor.getColumnIndex(filePathColumn[1])
                fileName = cursor.getString(columnIndex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The cursor is closed before any file work, whichever branch follows.
            cursor.close()
            // The path is used only when no display name was read. When both exist the name wins,
            // so a row with path /storage/x/a.jpg and name a.jpg still produces a copy in the
            // cache.
            if (fileName.isNullOrEmpty() && !filePath.isNullOrEmpty()) {
                return File(filePath)
            }
            if (!fileName.isNullOrEmpty()) {
                return getFileFromInputStreamUri(context, contentUri, fileName)
            }
        }
        return null
    }

    /**
     * 从输入流中获取文件
     */
    private fun getFileFromInputStreamUri(context: Context?, uri: Uri, fileName: String?): File? {
        var file: File? = null
        // A Uri without an authority returns null without opening a stream.
        if (uri.authority != null) {
            var inputStream: InputStream? = null
            try {
                inputStream = context?.contentResolver?.openInputStream(uri)
                // The only caller passes a non-empty name. Exceptions from the copy land in the
                // catch below and leave file null.
                file = createTemporalFileFrom(context, inputStream, fileName!!)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return file
    }

    /**
     * 从输入流获得新文件
     */
    private fun createTemporalFileFrom(context: Context?, inputStream: InputStream?, fileName: String): File? {
        if (inputStream == null) {
            return null
        }
        // Only the last path segment is kept, so a name like ../../x.txt becomes x.txt. Empty, "."
        // and ".." are rejected because they name no regular file.
        val name = File(fileName).name
        if (name.isEmpty() || name == "." || name == "..") {
            return null
        }
        val buffer = ByteArray(8 * 1024)
        // If externalCacheDir is null, the parent is null and the File is just the relative name.
        val targetFile = File(context?.externalCacheDir, name)
        if (targetFile.exists()) { //如果文件存在则删除
            targetFile.delete()
        }
        val outputStream = FileOutputStream(targetFile)
        try {
            var read = 0
            // Copies in 8 KiB chunks until read returns -1. Each write uses the returned count, so
            // a final 5000-byte chunk writes exactly 5000 bytes.
            while (inputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush() //刷新缓冲区
        } finally {
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return targetFile
    }
}
