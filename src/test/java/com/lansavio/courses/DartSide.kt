package com.lansavio.courses

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app and acts as its Dart side through the Flutter stand-in's messenger.
 */
class DartSide {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val messenger: BinaryMessenger = activity.flutterEngine.dartExecutor

    /** The answer to a call, which Flutter takes on the main thread only. */
    fun call(channel: String, method: String, arguments: Any? = null): BinaryMessenger.Reply {
        val reply = messenger.send(channel, method, arguments)
        waitUntil("$method on $channel") { reply.done }
        assertSame(Looper.getMainLooper().thread, reply.answeredOn)
        return reply
    }

    /** The value that a call answers with success. */
    fun answer(channel: String, method: String, arguments: Any? = null): Any? {
        val reply = call(channel, method, arguments)
        assertFalse("$method not implemented", reply.notImplemented)
        assertNull("$method failed", reply.errorCode)
        return reply.value
    }

    /** The calls of one method that the platform side sent on a channel, once there are [count]. */
    fun received(channel: String, method: String, count: Int = 1): List<MethodCall> {
        fun calls() = messenger.callsToDart(channel).filter { it.method == method }
        waitUntil("$count $method on $channel") { calls().size >= count }
        return calls()
    }
}

/** Runs the main looper's posts until the condition holds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(5)
    }
}
