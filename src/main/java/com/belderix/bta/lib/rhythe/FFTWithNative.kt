/*
 * Bridges to the native fft routine, loading its library once on first use.
 */
package com.belderix.bta.lib.rhythe

class FFTWithNative {

    external fun fft(byteArray: ByteArray,sampleRate:Int): Double



    companion object {
        init {
            System.loadLibrary("fft")
        }
    }

}
