/*
 * Tests the SinaiX plugins through their channels. Starting the app copies package assets into the
 * app's external data folder, and once Dart has called initialized, SinaiXLogger's lines reach
 * Dart. The resource display and editor channels share the life cycle that the helpers below
 * check: initialize answers an id and reports a first frame, engineApi calls come back to Dart as
 * onEvent, resize is followed by unfreezeTexture, and dispose must end the controller's threads.
 */
package com.lansavio.courses

import com.lansavio.flutter_sinaix.SinaiXAssetsUtil
import com.lansavio.flutter_sinaix.SinaiXLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SinaiXTest {
    private val dart = DartSide()

    @Test
    fun startUpCopiesThePackageAssetsAndTheLoggerReachesDart() {
        // Nothing is called before this read, so the copy must already have happened while the
        // activity started.
        val dataDirectory = SinaiXAssetsUtil.getExternalDataDirectory()!!
        assertTrue(dataDirectory.path.endsWith("Android/data/com.lansavio.courses"))
        assertEquals("engine shader\n", File(dataDirectory, "flutter_sinaix/assets/shaders/basic.glsl").readText())

        val logger = "com.lansavio.sinaix.logger"
        assertNull(dart.answer(logger, "initialized"))
        SinaiXLogger.d("Test", "debug line")
        SinaiXLogger.i("Test", "info line")
        SinaiXLogger.e("Test", "error line", IOException("disk full"))
        // Each level's method carries only the message, so the tag 'Test' is not sent to Dart.
        assertEquals(mapOf("message" to "debug line"), dart.received(logger, "d").last().arguments)
        assertEquals(mapOf("message" to "info line"), dart.received(logger, "i").last().arguments)
        // An error line gets the throwable's toString appended after a space: "error line" + " " +
        // "java.io.IOException: disk full".
        assertEquals(mapOf("message" to "error line java.io.IOException: disk full"), dart.received(logger, "e").last().arguments)
    }

    @Test
    fun resourceDisplayRendersAnswersEngineCallsResizesAndDisposes() {
        val channel = "com.lansavio.sinaix.resourcedisplay"
        val id = initialize(channel)
        callEngine(channel, id)

        // Two onFetch calls must come whose requests match the two engine calls' data in order,
        // openPage's JSON and then the empty string, and each call has its own token.
        val fetches = dart.received(channel, "onFetch", 2).map { it.arguments as Map<*, *> }
        assertEquals(listOf("{\"page\":3}" to id, "" to id), fetches.map { it["request"] to it["id"] })
        assertNotEquals(fetches[0]["token"], fetches[1]["token"])

        resizeAndDispose(channel, id)
    }

    @Test
    fun editorRendersAnswersEngineCallsResizesAndDisposes() {
        val channel = "com.lansavio.sinaix.editor"
        val id = initialize(channel)
        callEngine(channel, id)
        // The editor also takes close with no data and answers null.
        assertNull(dart.answer(channel, "engineApi", mapOf("id" to id, "method" to "close")))
        resizeAndDispose(channel, id)
        // A method the editor channel doesn't handle answers not implemented, even after dispose.
        assertTrue(dart.call(channel, "undo", emptyMap<String, Any>()).notImplemented)
    }

    /**
     * The timeout fails the whole test after ten seconds, so a dispose that hangs can't stall the
     * run.
     */
    @Test(timeout = 10_000)
    fun disposeRightAfterInitializeEndsBothThreads() {
        val channel = "com.lansavio.sinaix.resourcedisplay"
        // The controller's threads race the dispose; ten rounds catch one that has no handler yet.
        repeat(10) {
            dispose(channel, dart.answer(channel, "initialize", mapOf("width" to 320, "height" to 240, "devicePixelRatio" to 2.0)) as Long)
        }
    }

    @Test
    fun resourceApiRefusesEntriesWithoutALicence() {
        // Both entry ids get the same refusal: a JSON string that echoes the user, licence folder
        // and entry id, and leaves out the resource path.
        for (entryId in listOf(7, 8)) {
            val answer = dart.answer("com.lansavio.sinaix.resourceapi", "getTableOfContentsEntry", mapOf(
                "entryId" to entryId, "resourcePath" to "/courses/intro.res", "licensesDirectory" to "/licences", "userId" to "user-1"))
            assertEquals("{\"error\":\"no licence\",\"userId\":\"user-1\",\"licensesDirectory\":\"/licences\",\"entryId\":$entryId}", answer)
        }
    }

    private fun initialize(channel: String): Long {
        val id = dart.answer(channel, "initialize", mapOf("width" to 320, "height" to 240, "devicePixelRatio" to 2.0)) as Long
        // received waits for one onFirstFrameRendered, and single() then fails if more than one
        // came for this channel.
        assertEquals(mapOf("id" to id), dart.received(channel, "onFirstFrameRendered").single().arguments)
        return id
    }

    /** Two engine API calls, with data and with empty data, and the events that they raise. */
    private fun callEngine(channel: String, id: Long) {
        // openPage answers its data wrapped under result, while refresh with empty data answers
        // null.
        assertEquals(mapOf("result" to "{\"page\":3}"), dart.answer(channel, "engineApi", mapOf("id" to id, "method" to "openPage", "data" to "{\"page\":3}")))
        assertNull(dart.answer(channel, "engineApi", mapOf("id" to id, "method" to "refresh", "data" to "")))
        // Both calls reach Dart as onEvent in call order, each with its name, data and id.
        assertEquals(listOf(
            mapOf("eventName" to "openPage", "data" to "{\"page\":3}", "id" to id),
            mapOf("eventName" to "refresh", "data" to "", "id" to id)), dart.received(channel, "onEvent", 2).map { it.arguments })
    }

    private fun resizeAndDispose(channel: String, id: Long) {
        assertNull(dart.answer(channel, "resize", mapOf("id" to id, "width" to 640, "height" to 480, "devicePixelRatio" to 3.0)))
        // Exactly one unfreezeTexture must follow the resize, for the same id.
        assertEquals(mapOf("id" to id), dart.received(channel, "unfreezeTexture").single().arguments)
        dispose(channel, id)
    }

    private fun dispose(channel: String, id: Long) {
        assertNull(dart.answer(channel, "dispose", mapOf("id" to id)))
        // Controller threads carry the id in their names, and this check runs right after dispose
        // answers, so those threads must have ended before the reply.
        assertTrue(Thread.getAllStackTraces().keys.none { it.name.startsWith("com.lansavio.sinaix.controller_${id}_") })
    }
}
