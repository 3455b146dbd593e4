/*
 * Adapts a Xamarin response to a Flutter MethodChannel.Result, posting each success value to the
 * main looper, where channel results belong.
 */
package com.lansavio.xamarin_api

import android.os.Handler
import android.os.Looper

import com.lansavio.xamarin.XamarinApiResponse

import io.flutter.plugin.common.MethodChannel

class XamarinApiResponseImpl(val result: MethodChannel.Result) : XamarinApiResponse() {
    private val uiHandler = Handler(Looper.getMainLooper())

    override fun success(value: String) {
        uiHandler.post {
            result.success(value)
        }
    }
}
