/*
 * Tests locateAsset on the asset_finder channel as Dart would call it. The call copies an app or
 * package asset into copied_assets in the files folder and answers the copy's absolute path, or
 * null when the asset is missing. A key ending in a slash copies the folder, and copies its files
 * only when copyRecursive is true.
 */
package com.lansavio.courses

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AssetFinderTest {
    private val dart = DartSide()
    private val copied = File(dart.activity.filesDir, "copied_assets")

    /**
     * A null package means an app asset; DartSide.answer fails the test unless the call succeeds.
     */
    private fun locate(key: String, pkg: String?, copyRecursive: Boolean) = dart.answer(
        "asset_finder", "locateAsset", mapOf("key" to key, "package" to pkg, "copyRecursive" to copyRecursive)) as String?

    @Test
    fun locateAssetCopiesFilesOfTheAppAndOfAPackage() {
        assertEquals(File(copied, "config.json").absolutePath, locate("config.json", null, false))
        assertEquals("app asset\n", File(copied, "config.json").readText())
        // A package's asset is copied under a folder named after the package.
        val lesson = File(copied, "lesson_kit/data/lesson.txt")
        assertEquals(lesson.absolutePath, locate("data/lesson.txt", "lesson_kit", false))
        assertEquals("package asset\n", lesson.readText())
    }

    @Test
    fun locateAssetCopiesAFolderWithItsFilesOnlyWhenRecursive() {
        val fonts = File(locate("fonts/", null, true)!!)
        assertEquals(File(copied, "fonts"), fonts)
        assertEquals("font one\n", File(fonts, "a.txt").readText())
        assertEquals("font two\n", File(fonts, "b.txt").readText())
        val data = File(copied, "lesson_kit/data")
        assertEquals(data, File(locate("data/", "lesson_kit", false)!!))
        assertTrue(data.isDirectory)
        // The call is not recursive, so the folder is made but lesson.txt inside it is not copied.
        assertFalse(File(data, "lesson.txt").exists())
    }

    @Test
    fun locateAssetAnswersNullForAMissingAssetAndOtherMethodsAreNotImplemented() {
        assertNull(locate("missing.txt", null, false))
        assertTrue(dart.call("asset_finder", "findAsset", emptyMap<String, Any>()).notImplemented)
    }
}
