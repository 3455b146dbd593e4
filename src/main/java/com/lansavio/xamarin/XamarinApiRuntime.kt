/*
 * Loads the Mono application once, from the base APK plus any split APK directories on Lollipop
 * and later, then runs a one-time callback.
 */
package com.lansavio.xamarin

import android.content.Context
import android.os.Build

import mono.MonoPackageManager

class XamarinApiRuntime {

    @Volatile
    var initialized = false

    @Synchronized
    fun ensureInitialized(applicationContext: Context, onInitialized: () -> Unit) {
        if (initialized) {
            return
        }

        val applicationInfo = applicationContext.applicationInfo
        val sourceDirs = mutableListOf<String>()
        sourceDirs.add(applicationInfo.sourceDir)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applicationInfo.splitPublicSourceDirs?.let { sourceDirs.addAll(it) }
        }
        MonoPackageManager.LoadApplication(applicationContext, applicationInfo, sourceDirs.toTypedArray())
        // Set only after loading returns, so a throwing load leaves it false and a later call
        // retries; onInitialized runs under the same lock.
        initialized = true
        onInitialized()
    }

}
