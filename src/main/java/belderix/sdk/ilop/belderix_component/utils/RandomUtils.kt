/*
 * Builds byte frames for a BLE link. initbyter forms a header block from a sequence number and a
 * magic value. StringToByte splits a payload into chunks of mtusize minus one bytes and adds a
 * header to each chunk. It passes each packet to the callback in order, marked as first, middle or
 * last data.
 */
package belderix.sdk.ilop.belderix_component.utils

import belderix.sdk.ilop.belderix_component.bleGatt.ByteUtilCallBack
import qk.sdk.mesh.meshsdk.util.ByteUtil
import qk.sdk.mesh.meshsdk.util.LogUtil

object RandomUtils {

    const val ZERO = 0

    const val ONE: Byte = 1
    const val TWO: Byte = 2
    const val THREE: Byte = 3
    private val TAG = "BleLockManager"

    // 数据包: 0x00 + 0x04 + seq 前两字节 + magic 前两字节
    fun initbyter(seq_app:Int, magic_app:Int): ByteArray{
        var byteSeq:ByteArray
        var bytemagic:ByteArray
        var byte1 = byteArrayOf(0)
        var byte2 = byteArrayOf(4)

        LogUtil.d(TAG,"byteSeq--"+seq_app)
        byteSeq = ByteArray(2)
        bytemagic = ByteArray(2)

        // Only the first two of the four bytes from intToByte4L are kept for each value, and the
        // other two are dropped.
        var newseq4 = ByteUtil.intToByte4L(seq_app)
        var newmagic4 = ByteUtil.intToByte4L(magic_app)
        System.arraycopy(newseq4,0,byteSeq,0,2)
        System.arraycopy(newmagic4,0,bytemagic,0,2)


        LogUtil.d(TAG,"byteSeq--"+ByteUtil.bytesToHexString(byteSeq))
        LogUtil.d(TAG,"bytemagic--"+ByteUtil.bytesToHexString(bytemagic))


        var headbyte = ByteUtils.byteMerger3(byte2,byteSeq,bytemagic)
        return ByteUtils.byteMerger(byte1,headbyte)
    }


    // 按 mtusize 分包, 每包前加包头后回调
    fun StringToByte(jsons: ByteArray, type:Int, mtusize:Int, callback: ByteUtilCallBack){
        LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(jsons))
        // This is the ceiling of size divided by mtusize - 1. For example, 50 bytes with mtusize
        // 20 gives (50 + 18) / 19 = 3 packets of 19, 19 and 12 bytes. mtusize must be greater than
        // 1, or this divides by zero.
        var datalong = (jsons.size + mtusize - 2)/(mtusize - 1)
        var mtulong = mtusize -1
        LogUtil.d(TAG,"数据长度"+datalong)
        // Only payloads longer than mtusize are split. In that case size is larger than mtusize -
        // 1, so datalong is at least 2 and the first and last branches never handle the same
        // packet.
        if(jsons.size > mtusize){
            for ( i in 1..datalong){
                var framebyte:ByteArray
                var sendbyte:ByteArray
                if(i == 1){
                    framebyte = ByteArray(mtulong)
                    LogUtil.d(TAG,"BleLockManager--" + "1")
                    System.arraycopy(jsons,0,framebyte,0,mtulong)
                    // The header bytes are read as text and converted by CRC_CCITT.hexTobytes.
                    // headType1, headType2 and headType3 mark the first, middle and last packets.
                    var seqByte1 = HeadUtils.getHeadByte(type,HeadUtils.headType1)
                    var head1 = String(seqByte1)

                    var s1 = CRC_CCITT.hexTobytes(head1)
                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(s1))
                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(framebyte))

                    sendbyte = ByteUtils.byteMerger(s1,framebyte)
                    callback.onResult(sendbyte,ByteUtilCallBack.FIRSTDATA)
                }else if(i == datalong){
                    LogUtil.d(TAG,"BleLockManager--"+datalong)
                    // The last chunk takes what remains after datalong - 1 full chunks; in the
                    // example that is 50 - 2 * 19 = 12 bytes starting at offset 38.
                    var s=jsons.size - (datalong-(1))*mtulong
                    LogUtil.d(TAG,"剩余长度--"+(jsons.size - (datalong-(1))*mtulong))
                    framebyte = ByteArray(s)
                    System.arraycopy(jsons,((mtulong) * (i-1)),framebyte,0,s)
                    var seqByte1 = HeadUtils.getHeadByte(type,HeadUtils.headType3)
                    var head1 = String(seqByte1)

                    var s1 = CRC_CCITT.hexTobytes(head1)
                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(s1))
                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(framebyte))
                    sendbyte = ByteUtils.byteMerger(s1,framebyte)

                    callback.onResult(sendbyte,ByteUtilCallBack.LASTDATA)
                }else{
                    LogUtil.d(TAG,"BleLockManager--"+"last")
                    framebyte = ByteArray(mtulong)
                    // Middle chunks start at (i - 1) * mtulong, so with mtulong 19 the second
                    // packet copies bytes 19 to 37.
                    System.arraycopy(jsons,((mtulong) * (i-1)),framebyte,0,mtulong)

                    var seqByte1 = HeadUtils.getHeadByte(type,HeadUtils.headType2)
                    var head1 = String(seqByte1)
                    var s1 = CRC_CCITT.hexTobytes(head1)

                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(s1))
                    LogUtil.d(TAG,"BleLockManager--"+ByteUtil.bytesToHexString(framebyte))
                    sendbyte = ByteUtils.byteMerger(s1,framebyte)
                    callback.onResult(sendbyte,ByteUtilCallBack.MIDDLEDATA)
                }
            }
        }else{
            // A payload that fits gets a single raw prefix byte, 0 for type 0 and 1 for any other
            // type. It is sent as LASTDATA without a hex header.
            var seqByte1 = if(type == 0){ ZERO.toByte() }else{ ONE }
            var byteArray = ByteArray(1)
            byteArray[0] = seqByte1

            var sendbyte = ByteUtils.byteMerger(byteArray,jsons)
            callback.onResult(sendbyte,ByteUtilCallBack.LASTDATA)
        }


    }
}
