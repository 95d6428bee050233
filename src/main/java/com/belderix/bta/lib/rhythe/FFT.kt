/*
 * Computes the strongest frequency in a PCM buffer with an iterative radix-2 FFT. fft keeps only
 * the largest power-of-two count of samples, bit-reverses them, and runs the butterfly stages in
 * place. It then picks the bin with the most power below the Nyquist bin. No state is kept between
 * calls.
 */
package com.belderix.bta.lib.rhythe

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Kotlin counterpart of FFTWithNative: the dominant frequency (Hz) of a buffer of 16-bit
 * little-endian PCM samples.
 */
class FFT {

    fun fft(byteArray: ByteArray, sampleRate: Int): Double {
        var n = 1
        // For example, 1000 bytes give 500 samples, so n becomes 256 and the trailing samples are
        // dropped.
        while (n * 2 <= byteArray.size / 2) n *= 2
        // Fewer than four bytes leave n at 1, and 0.0 is returned.
        if (n < 2) return 0.0
        val re = DoubleArray(n) { i ->
            ((byteArray[2 * i + 1].toInt() shl 8) or (byteArray[2 * i].toInt() and 0xff)).toShort().toDouble()
        }
        val im = DoubleArray(n)
        // bit-reversal permutation
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) {
                j = j xor bit
                bit = bit shr 1
            }
            j = j xor bit
            if (i < j) {
                val t = re[i]; re[i] = re[j]; re[j] = t
            }
        }
        var len = 2
        while (len <= n) {
            val ang = -2 * PI / len
            for (i in 0 until n step len) {
                for (k in 0 until len / 2) {
                    val wr = cos(ang * k)
                    val wi = sin(ang * k)
                    val a = i + k
                    val b = a + len / 2
                    val xr = re[b] * wr - im[b] * wi
                    val xi = re[b] * wi + im[b] * wr
                    re[b] = re[a] - xr; im[b] = im[a] - xi
                    re[a] += xr; im[a] += xi
                }
            }
            len = len shl 1
        }
        var maxIndex = 1
        var max = 0.0
        for (i in 1 until n / 2) {
            val mag = re[i] * re[i] + im[i] * im[i]
            if (mag > max) {
                max = mag
                maxIndex = i
            }
        }
        // Bin i maps to i*sampleRate/n Hz. For example, bin 10 of 256 at 8000 Hz gives 312.5.
        return maxIndex.toDouble() * sampleRate / n
    }
}
