/*
 * Tests the lansavio_logging channel. logMessage writes to Android's log at the level its string
 * names, and Robolectric's ShadowLog captures what it writes. sendLogs shares a zip of the log
 * through an email chooser, and the test reads that zip back through its content URI to find an
 * earlier message.
 */
package com.lansavio.courses

import android.content.Intent
import android.net.Uri
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val dart = DartSide()

    private fun logMessage(tag: String, message: String, level: String) = dart.answer(
        "lansavio_logging", "logMessage", mapOf("tag" to tag, "message" to message, "level" to level))

    @Test
    fun logMessageWritesAtTheNamedLevelAndOthersAsVerbose() {
        // The level comes as a string such as 'LogLevel.warn', and a successful logMessage answers
        // null.
        assertNull(logMessage("Lesson", "lesson opened", "LogLevel.warn"))
        // An unknown level name still succeeds and is written as verbose, as the next assertion
        // shows.
        logMessage("Lesson", "lesson closed", "LogLevel.unknown")
        val logs = ShadowLog.getLogsForTag("Lesson")
        assertEquals(listOf(Log.WARN to "lesson opened", Log.VERBOSE to "lesson closed"), logs.map { it.type to it.msg })
    }

    @Test
    fun sendLogsSharesTheZippedLogThroughTheChooser() {
        logMessage("Lesson", "before sending", "LogLevel.info")
        assertEquals("Logs sent", dart.answer("lansavio_logging", "sendLogs",
            mapOf("toRecipient" to "support@example.com", "title" to "App logs", "messageBody" to "See attached")))

        // The chooser is the next activity that Robolectric recorded as started from the app's
        // activity; the send intent rides inside it as EXTRA_INTENT.
        val chooser = shadowOf(dart.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("message/rfc822", send.type)
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("App logs", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("See attached", send.getStringExtra(Intent.EXTRA_TEXT))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.lansavio.courses.fileprovider", uri.authority)

        // The zip is read through the content resolver, so the URI must resolve; its first entry
        // is Log.txt.
        ZipInputStream(dart.activity.contentResolver.openInputStream(uri)).use { zip ->
            assertEquals("Log.txt", zip.nextEntry!!.name)
            // The info line logged at the start of this test must appear in the 'I/Tag: message'
            // form.
            assertTrue(zip.readBytes().decodeToString().contains("I/Lesson: before sending"))
        }
    }
}
