/*
 * Starting the app through DartSide runs plugin registration. After that, each of seven channels
 * must have a handler of the expected plugin class.
 */
package com.lansavio.courses

import com.lansavio.asset_finder.AssetFinderPlugin
import com.lansavio.flutter_sinaix.SinaiXEditorPlugin
import com.lansavio.flutter_sinaix.SinaiXLogger
import com.lansavio.flutter_sinaix.SinaiXResourceApiPlugin
import com.lansavio.flutter_sinaix.SinaiXResourceDisplayPlugin
import com.lansavio.lansavio_logging.LansavioLoggingPlugin
import com.lansavio.xamarin_api.XamarinApiPlugin
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startRegistersEveryPluginOnItsChannel() {
        // Building DartSide starts the activity, and that start is what registers the plugins;
        // only the messenger is kept.
        val messenger = DartSide().messenger
        assertTrue(messenger.handler("asset_finder") is AssetFinderPlugin)
        assertTrue(messenger.handler("lansavio_logging") is LansavioLoggingPlugin)
        assertTrue(messenger.handler("xamarin_api") is XamarinApiPlugin)
        // The logger class itself handles its channel.
        assertTrue(messenger.handler("com.lansavio.sinaix.logger") is SinaiXLogger)
        assertTrue(messenger.handler("com.lansavio.sinaix.resourcedisplay") is SinaiXResourceDisplayPlugin)
        assertTrue(messenger.handler("com.lansavio.sinaix.resourceapi") is SinaiXResourceApiPlugin)
        assertTrue(messenger.handler("com.lansavio.sinaix.editor") is SinaiXEditorPlugin)
    }
}
