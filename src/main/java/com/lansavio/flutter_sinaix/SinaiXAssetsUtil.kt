/*
 * Copies a tree of bundled assets into a folder under this app's data directory on external
 * storage. The directory and a .nomedia marker are created lazily, on the first copy. CopyAssets
 * walks the asset tree recursively: an entry with an empty listing is treated as a file and
 * streamed out by copyAssetFile, and any other entry is recursed into with the matching
 * destination path. Files already present at the destination are left untouched, so each file is
 * copied at most once.
 */
package com.lansavio.flutter_sinaix

import android.content.Context
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object SinaiXAssetsUtil {
    private var TAG = "SinaiXAssetsUtil"
    /**
     * Set by initializeAssetsDirectory and null until then, which CopyAssets takes as its cue to
     * initialize.
     */
    private var externalDataDirectory: File? = null

    fun getExternalDataDirectory() = externalDataDirectory

    fun initializeAssetsDirectory(context: Context) {
        // Get the external files dir for this app
        val externalFilesDir: File? = context.getExternalFilesDir(null)

        // Build the path to this app's data directory on external storage
        externalDataDirectory = File(
            Environment.getExternalStorageDirectory(),
            "Android/data/" + context.packageName + "/",
        )
        externalDataDirectory!!.mkdirs()

        // Create a .nomedia file so that files aren't scanned by the Android
        // media scanner.
        val nomedia = File(externalDataDirectory, ".nomedia")
        // A failure here is only logged, so initialization finishes without the marker.
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile()
            } catch (e: IOException) {
                SinaiXLogger.e(TAG, "Could not create .nomedia file", e)
            }
        }
    }

    @Throws(IOException::class)
    fun CopyAssets(context: Context, assetDir: String, destinationDir: String) {
        if (externalDataDirectory == null) {
            initializeAssetsDirectory(context)
        }

        val destDir = File(externalDataDirectory, destinationDir)
        createDir(destDir)
        val assetManager = context.assets
        val files: Array<String> = assetManager.list(assetDir) ?: arrayOf()

        for (i in files.indices) {
            val subFiles: Array<String> = assetManager.list(addTrailingSlash(assetDir) + files[i]) ?: arrayOf()

            // AssetManager.list gives an empty array for a plain file, so an empty listing is
            // copied as a file.
            if (subFiles.isEmpty()) {
                copyAssetFile(context, addTrailingSlash(assetDir) + files[i], addTrailingSlash(destDir.absolutePath) + files[i])
            } else {
                // The recursion passes a destination relative to externalDataDirectory, while the
                // file copy above uses the absolute path.
                CopyAssets(context, addTrailingSlash(assetDir) + files[i], addTrailingSlash(destinationDir) + files[i])
            }
        }
    }

    @Throws(IOException::class)
    private fun copyAssetFile(context: Context, assetFilePath: String, destinationFilePath: String) {
        val destFile = File(destinationFilePath)
        // An existing destination file is skipped even if its content differs from the asset.
        if (!destFile.exists()) {
            SinaiXLogger.i(TAG, "Copying $assetFilePath to $destinationFilePath")

            // create the input and output streams; use closes both, also on an error
            context.getAssets().open(assetFilePath).use { asis ->
                FileOutputStream(destinationFilePath).use { fos ->
                    // loop through reading and writing the data
                    val buffer = ByteArray(1024)
                    var read = asis.read(buffer)
                    // read returns -1 at end of stream, so the loop ends on any value of 0 or
                    // less.
                    while (read > 0) {
                        fos.write(buffer, 0, read)
                        read = asis.read(buffer)
                    }
                }
            }
        }
    }

    private fun addTrailingSlash(original: String): String {
        // Reads the last character, so the string must not be empty; "fonts" becomes "fonts/", and
        // "fonts/" is returned as is.
        return if (original[original.length - 1] != '/') {
            "$original/"
        } else {
            original
        }
    }

    @Throws(IOException::class)
    private fun createDir(dir: File) {
        // Checking isDirectory rather than the result of mkdirs also accepts a directory that
        // already exists by the time mkdirs runs, and fails when the path is a regular file.
        if (dir.exists()) {
            if (!dir.isDirectory) {
                throw IOException("Can't create directory, file already exists")
            }
        } else {
            dir.mkdirs()
            if (!dir.isDirectory) {
                throw IOException("Unable to create directory")
            }
        }
    }
}
