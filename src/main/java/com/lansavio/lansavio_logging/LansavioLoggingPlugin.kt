/*
 * Bridges Dart logging calls to Android. One path writes a message to logcat at a chosen level.
 * The other dumps logcat into a zip in the cache directory and opens an email chooser with the zip
 * attached through a FileProvider URI. Both paths use the registrar's active context.
 */
package com.lansavio.lansavio_logging

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.copyTo

/**
 * Handles the "lansavio_logging" channel: "sendLogs" emails a zipped logcat dump, "logMessage"
 * writes to the Android log.
 */
class LansavioLoggingPlugin(private val registrar: Registrar) : MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "sendLogs" -> {
                // getValue throws if toRecipient, title or messageBody is missing. sendLogs
                // returns false only when the zip could not be written, and that becomes a channel
                // error.
                val args = call.arguments as Map<String, String>
                val toRecipient: String = args.getValue("toRecipient")
                val title: String = args.getValue("title")
                val messageBody: String = args.getValue("messageBody")
                if (sendLogs(toRecipient, title, messageBody)) {
                    result.success("Logs sent")
                } else {
                    result.error("Error sending logs", null, null)
                }
            }
            "logMessage" -> {
                val args = call.arguments as Map<String, String>
                val tag: String = args.getValue("tag")
                val msg: String = args.getValue("message")
                val level: String = args.getValue("level")
                // Levels are matched as strings such as LogLevel.info, and any unmatched text is
                // logged as verbose.
                when (level) {
                    "LogLevel.info" -> Log.i(tag, msg)
                    "LogLevel.warn" -> Log.w(tag, msg)
                    "LogLevel.verbose" -> Log.v(tag, msg)
                    "LogLevel.debug" -> Log.d(tag, msg)
                    "LogLevel.error" -> Log.e(tag, msg)
                    else -> Log.v(tag, msg)
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun sendLogs(toRecipient: String, title: String, messageBody: String): Boolean {
        val activity = registrar.activeContext()
        val emailIntent = Intent(android.content.Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(toRecipient))
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title)
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody)
        // The zip is built before any URI work; if it fails, no chooser opens.
        val logOutputFile = logOutputToFile() ?: return false
        // The authority is the app package name plus .fileprovider, so a provider must be declared
        // with that authority and must expose the cache path.
        val logLcURI: Uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", logOutputFile)
        // Each app that can handle the intent is granted read and write access to the URI before
        // launch.
        val resInfoList = activity.packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            activity.grantUriPermission(packageName, logLcURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        emailIntent.putExtra(Intent.EXTRA_STREAM, logLcURI)
        activity.startActivity(Intent.createChooser(emailIntent, title))
        return true
    }

    private fun logOutputToFile(): File? {
        val activity = registrar.activeContext()
        val logFile = File(activity.cacheDir, "Logs.zip")
        var br: BufferedReader? = null
        var zipOS: ZipOutputStream? = null
        try {
            // -d dumps the current buffer and exits instead of streaming, so copyTo ends; -v time
            // stamps each line.
            val process = Runtime.getRuntime().exec("logcat -d -v time")
            br = BufferedReader(InputStreamReader(process.inputStream))
            zipOS = ZipOutputStream(FileOutputStream(logFile))
            val logZipEntry = ZipEntry("Log.txt")
            zipOS.putNextEntry(logZipEntry)
            // The writer is flushed but not closed, because closing it would close zipOS before
            // closeEntry; each call overwrites Logs.zip.
            val writer = OutputStreamWriter(zipOS, Charsets.UTF_8)
            br.copyTo(writer)
            writer.flush()
            zipOS.closeEntry()
        } catch (ex: IOException) {
            Log.e(TAG, "Error writing zip contents", ex)
            ex.printStackTrace()
            // A zip that failed is not attached; the caller answers with an error.
            return null
        } catch (ex: InterruptedException) {
            Log.e(TAG, "Error writing zip contents", ex)
            ex.printStackTrace()
        } finally {
            // This runs on every path, including the null return; closing zipOS also closes the
            // file stream.
            br?.close()
            zipOS?.close()
        }
        return logFile
    }

    companion object {

        private const val TAG = "LansavioLoggingPlugin"

        /**
         * Nothing here calls registerWith, hence the suppression; it attaches a fresh handler to
         * the channel.
         */
        @Suppress("unused")
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "lansavio_logging")
            channel.setMethodCallHandler(LansavioLoggingPlugin(registrar))
        }
    }
}
