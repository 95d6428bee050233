/*
 * Records microphone audio on a background thread and hands each buffer to the native fft routine,
 * passing the returned value to the caller's callback. startListen calls initAudio to find a
 * sample rate the device accepts. It then loops: read, compute, wait, until release clears the
 * running flag. The recorder, rate, buffer size and flag are shared between the caller's thread
 * and the worker. volumeConvert is separate from recording and scales a value against a stored
 * maximum.
 */
package com.belderix.bta.lib.rhythe

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import kotlin.concurrent.thread

object RhythmByAudioRecord {
    private const val TAG = "RhythmByAudioRecord"
    private val fft: FFT by lazy {
        FFT()
    }
    private val fftWithNative: FFTWithNative = FFTWithNative()

    /**
     * initAudio tries these rates in order and keeps the first one the device accepts.
     */
    private val SAMPLE_RATES_LIST = intArrayOf(11025, 8000, 22050, 44100, 16000)
    private val SAMPLE_COUNT = intArrayOf(8192, 4096, 16384, 32768, 8192)
    private var audioRecord: AudioRecord? = null

    private var sampleRate = 44100
    private var sampleCount = 32768


    private var currentFrequency = 0.0

    //当前音量
    private var currentVolume = 0.0

    /**
     * Volatile so the worker loop sees release() clear this from another thread.
     */
    @Volatile
    private var isRunning = false

    @SuppressLint("MissingPermission")
    private fun initAudio() {
        // 尝试不同的采样率，找到一个可用的采样率
        var i = 0
        // A failed attempt is released before the next rate is tried; if every rate fails,
        // audioRecord ends null.
        while (i < SAMPLE_RATES_LIST.size) {
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATES_LIST[i],
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(
                    SAMPLE_RATES_LIST[i],
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
            )
            Log.i("----------", "STATE_INITIALIZED" + audioRecord!!.state)
            if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                Log.i("----------", "STATE_INITIALIZED")
                sampleRate = SAMPLE_RATES_LIST[i]
                // 1024 bytes of 16-bit mono PCM is 512 samples, e.g. about 46 ms of audio at 11025
                // Hz.
                sampleCount = 1024

                break
            }
            audioRecord!!.release()
            audioRecord = null
            i++
        }
    }


    private val lock = Object()

    fun startListen(
        speed: Long,
        callback: (Double) -> Unit
    ) {
        // A second call while running is ignored, so only the first callback receives values.
        if (isRunning) {
            Log.i(TAG, "record running...")
            return
        }
        initAudio()

        // If no rate initialized, this returns and leaves isRunning false.
        if (audioRecord == null || audioRecord!!.state == AudioRecord.STATE_UNINITIALIZED) {
            Log.e(TAG, "audioRecord create failed")
            return
        }

        isRunning = true
        thread {
            val record = audioRecord ?: return@thread
            record.startRecording()
            val bits = ByteArray(sampleCount)
            while (isRunning) {
                record.read(bits, 0, sampleCount)
                currentFrequency = fftWithNative.fft(bits, sampleRate)
                // The callback runs on the worker thread, not the thread that called startListen.
                callback.invoke(currentFrequency)
                Log.i(TAG, "currentFrequency: $currentFrequency, volume: $currentVolume")
                synchronized(lock) {
                    try {
                        // Waits about 200 ms between reads, so values arrive roughly five times a
                        // second plus read time.
                        lock.wait(200L)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                        // Interruption clears isRunning through release, which ends the loop.
                        release()
                    }
                }
            }
            // A second release after an interrupt is harmless, because release checks for null.
            release()
        }
    }

    /**
     * The flag is cleared first so the worker stops before the recorder is dropped.
     */
    fun release() {
        isRunning = false
        if (audioRecord != null) {
            audioRecord!!.release()
            audioRecord = null
        }
    }

    private const val MAX_VOLUME = "max_volume"
    private const val MIN_VOLUME = "min_volume"
    /**
     * Starts empty, so the first maximum read is 0.
     */
    private val volumeMap = HashMap<String, Int>()



    /**
     * 音量转换  将音量转换为float 0-1
     * @param volume 音量
     */
    fun volumeConvert(volume: Int): Float {
        // The stored maximum can exceed 5000 but is capped when read, e.g. stored 8000 and volume
        // 2500 gives 0.5.
        var max = volumeMap[MAX_VOLUME] ?: 0
        if (max > 5000) {
            max = 5000
        }
        val nowVolume: Float
        // With max 0, any volume of zero or more returns 1 and becomes the new stored maximum.
        if (volume >= max) {
            nowVolume = 1.0f
            volumeMap[MAX_VOLUME] = volume
        } else {
            nowVolume = volume.toFloat() / max.toFloat()
        }
        return nowVolume
    }




}
