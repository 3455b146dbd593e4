/*
 * Loads the sinaiXFlutter native library on first use, decodes UTF-8 byte arrays into strings, and
 * passes the calling thread's id to native code for per-thread JNI setup.
 */
package com.lansavio.flutter_sinaix

import java.nio.charset.Charset

object JniUtil {
    private external fun nativeInitJNIForThread(threadID: Long)

    fun byteArrayToString(byteArray: ByteArray): String {
        return String(byteArray, Charset.forName("UTF-8"))
    }

    fun initJNIForCurrentThread() {
        nativeInitJNIForThread(Thread.currentThread().id)
    }

    init {
        System.loadLibrary("sinaiXFlutter")
    }
}
