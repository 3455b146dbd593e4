/*
 * Adapts a Kotlin lambda to XamarinLogCallback, passing level and message straight through.
 */
package com.lansavio.xamarin_api

import com.lansavio.xamarin.XamarinLogCallback

internal class LogHandler(private val handler: (String, String) -> Unit) : XamarinLogCallback() {
    override fun handleCallback(level: String, message: String) {
        handler(level, message)
    }
}
