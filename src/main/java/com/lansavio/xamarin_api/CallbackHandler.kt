/*
 * Adapts a Kotlin lambda to XamarinApiCallback, passing api, method and request straight through.
 */
package com.lansavio.xamarin_api

import com.lansavio.xamarin.XamarinApiCallback

internal class CallbackHandler(private val handler: (String, String, String) -> Unit) : XamarinApiCallback() {
    override fun handleCallback(api: String, method: String, request: String) {
        handler(api, method, request)
    }
}
