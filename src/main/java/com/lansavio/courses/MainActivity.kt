/*
 * Flutter host activity; onCreate only defers to FlutterActivity, adding no setup.
 */
package com.lansavio.courses

import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
