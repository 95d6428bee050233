/*
 * Receives byte chunks tagged with one of three String markers that mark first, middle or last
 * data.
 */
package belderix.sdk.ilop.belderix_component.bleGatt

public interface ByteUtilCallBack {

    //数据的首位标识
    companion object {
        val FIRSTDATA = "firstdata"
        val MIDDLEDATA = "middledata"
        val LASTDATA = "lastdata"
    }

    fun onResult(result: ByteArray, type: String)


}
