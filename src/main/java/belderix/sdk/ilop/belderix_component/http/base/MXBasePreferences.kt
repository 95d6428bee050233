/*
 * Wraps one private SharedPreferences file and offers typed put, get and remove by key. init opens
 * the file and must run before any other method, or the lateinit field throws
 * UninitializedPropertyAccessException. setObject and getObject pick the SharedPreferences call by
 * the runtime simple class name of the value passed in. The two private helpers turn a
 * Serializable object into URL-encoded text and back.
 */
package belderix.sdk.ilop.belderix_component.http.base

import android.content.Context
import android.content.SharedPreferences

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

abstract class MXBasePreferences {
    private lateinit var mPreferences: SharedPreferences

    /**
     * The name selects the preferences file, so subclasses using different names keep separate
     * stores.
     */
    fun init(context: Context, name: String) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * 清除所有信息
     */
    fun clearAll() {
        val editor = mPreferences.edit()
        editor.clear()
        editor.apply()
    }

    fun setObject(key: String, obj: Any): Boolean {
        // An Int passed as Any is boxed to java.lang.Integer, so its simple name is "Integer", not
        // "Int". Types other than the five listed write nothing.
        val type = obj.javaClass.simpleName
        val preferences = mPreferences.edit()
        when (type) {
            "String" -> preferences.putString(key, obj as String)
            "Integer" -> preferences.putInt(key, obj as Int)
            "Long" -> preferences.putLong(key, obj as Long)
            "Float" -> preferences.putFloat(key, obj as Float)
            "Boolean" -> preferences.putBoolean(key, obj as Boolean)
            else -> {
            }
        }
        // commit writes synchronously and returns whether the write succeeded, unlike the
        // asynchronous apply used in clearAll.
        return preferences.commit()
    }

    /**
     * obj both selects the type and is the default returned when the key is absent; getInt(key, 5)
     * returns 5 for a missing key. A value stored under another type makes SharedPreferences throw
     * ClassCastException. Unsupported types return null.
     */
    fun getObject(key: String, obj: Any): Any? {
        val type = obj.javaClass.simpleName
        when (type) {
            "String" -> return mPreferences.getString(key, obj as String)
            "Integer" -> return mPreferences.getInt(key, obj as Int)
            "Long" -> return mPreferences.getLong(key, obj as Long)
            "Float" -> return mPreferences.getFloat(key, obj as Float)
            "Boolean" -> return mPreferences.getBoolean(key, obj as Boolean)
            else -> {
            }
        }
        return null
    }

    /**
     * Removes only this key and commits synchronously, returning the write result.
     */
    fun deletObject(key: String): Boolean {
        val preferences = mPreferences.edit()
        preferences.remove(key)
        return preferences.commit()
    }

    @Throws(IOException::class)
    private fun <A> serialize(`object`: A): String {
        val byteStream = ByteArrayOutputStream()
        val serStream = ObjectOutputStream(byteStream)
        serStream.writeObject(`object`)
        // ISO-8859-1 maps each byte to exactly one char, so every byte value survives the trip
        // through String; URL encoding then yields plain text for storage.
        val serStr = byteStream.toString("ISO-8859-1")
        val result = URLEncoder.encode(serStr, "UTF-8")
        serStream.close()
        byteStream.close()
        return result
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun <A> deSerialization(str: String): A {
        val redStr = URLDecoder.decode(str, "UTF-8")
        // Reverses serialize in the opposite order: URL decode first, then the same single-byte
        // charset back to bytes.
        val byteStream = ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")))
        val objStream = ObjectInputStream(byteStream)
        val result = objStream.readObject() as A
        objStream.close()
        byteStream.close()
        return result
    }

}
