/*
 * Tests the xamarin_api channel. In this test, makeRequest answers each request with the request
 * string it was given, and it sends each call on to Dart as handleCallback and handleXamarinLog.
 * Without an activity, or without the request key, it answers an error. XamarinApiRuntime runs its
 * load block only once, however often it is asked.
 */
package com.lansavio.courses

import com.lansavio.xamarin.XamarinApiRuntime
import com.lansavio.xamarin_api.XamarinApiPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XamarinApiTest {
    private val dart = DartSide()

    private fun makeRequest(api: String, method: String, request: String) = dart.answer(
        "xamarin_api", "makeRequest", mapOf("api" to api, "method" to method, "request" to request))

    @Test
    fun makeRequestAnswersEachRequestAndPassesOnTheCallbacks() {
        assertEquals("{\"course\":1}", makeRequest("courses", "get", "{\"course\":1}"))
        assertEquals("{\"lesson\":2}", makeRequest("lessons", "put", "{\"lesson\":2}"))

        val callbacks = dart.received("xamarin_api", "handleCallback", 2).map { it.arguments }
        assertEquals(listOf(
            mapOf("api" to "courses", "method" to "get", "request" to "{\"course\":1}"),
            mapOf("api" to "lessons", "method" to "put", "request" to "{\"lesson\":2}")), callbacks)
        val logs = dart.received("xamarin_api", "handleXamarinLog", 2).map { it.arguments as Map<*, *> }
        // Only the last space-separated word of each log message is checked, and that word is
        // api.method.
        assertEquals(listOf("courses.get", "lessons.put"), logs.map { (it["message"] as String).substringAfterLast(' ') })
    }

    @Test
    fun makeRequestAnswersAnErrorWithoutTheRuntimeOrWithAKeyMissing() {
        val plugin = dart.messenger.handler("xamarin_api") as XamarinApiPlugin
        // After detaching, the plugin has no activity and makeRequest must answer an error; after
        // reattaching, the next call fails because it lacks the request key.
        plugin.onDetachedFromActivity()
        assertNotNull(dart.call("xamarin_api", "makeRequest", mapOf("api" to "courses", "method" to "get", "request" to "{}")).errorCode)
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(dart.activity))
        assertNotNull(dart.call("xamarin_api", "makeRequest", mapOf("api" to "courses", "method" to "get")).errorCode)
    }

    @Test
    fun runtimeLoadsOnce() {
        val runtime = XamarinApiRuntime()
        var loads = 0
        // The second call must not run the block, so the count stays at one.
        repeat(2) { runtime.ensureInitialized(dart.activity.applicationContext) { loads++ } }
        assertEquals(1, loads)
    }
}
