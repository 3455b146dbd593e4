package com.lansavio.asset_finder

import android.content.res.AssetManager
import android.util.Log
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.util.PathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Class for calculating and copying assets to storage for consumers to use.
 */
object AssetUtility {

    /**
     * Gets the filesystem file name for the specified asset.
     * @param assetPath The name of the asset.
     * @param registrar What to use to get an active asset manager.
     * @param packageName The package containing the specified asset.
     * @param copyRecursive True, to copy children/files with a trailing `/` in the `assetPath`; otherwise, false.
     * @return The filesystem path name to the copied asset if it was successful; otherwise, null.
     */
    fun filePathForAsset(assetPath: String, registrar: Registrar, packageName: String?, copyRecursive: Boolean): String? {
        val context = registrar.context()
        // Example: asset "fonts/a.ttf" in package "p" maps to
        // <filesDir>/copied_assets/p/fonts/a.ttf; with no package the "p/" segment is dropped.
        val targetFile = File(
                PathUtils.getFilesDir(context), "copied_assets/" + (packageName?.let { "$it/" } ?: "") + assetPath)
        // An existing target is returned as is, so an earlier copy is not refreshed here.
        if (targetFile.exists()) {
            return targetFile.absolutePath
        }

        val assetManager = context.assets

        // Directory paths skip lookupKeyForAsset and build the key by hand, e.g.
        // "flutter_assets/packages/p/data/".
        if (assetPath.endsWith('/')) {
            // If the asset ends with a folder separator, just try to copy the directory.
            try {
                if (!copyAssets(assetManager, "flutter_assets/" + (packageName?.let { "packages/$it/" } ?: "") + assetPath, targetFile, copyRecursive)) {
                    return null
                }
            } catch (e: IOException) {
                // A folder copied in part would be taken as complete by later calls.
                Log.e(TAG, "Failed copying $assetPath: $e")
                targetFile.deleteRecursively()
                return null
            }
        } else {
            // If the asset is an individual file, use the registrar to get the actual flutter key to use.
            targetFile.parentFile!!.mkdirs()
            val assetKey = if (packageName == null) registrar.lookupKeyForAsset(assetPath) else registrar.lookupKeyForAsset(assetPath, packageName)
            try {
                copyAssetFile(assetManager, assetKey, targetFile)
            } catch (e: IOException) {
                Log.e(TAG, "Failed copying $assetKey: $e")
                targetFile.delete()
                return null
            }
        }

        return targetFile.absolutePath
    }

    /**
     * Upon success, this function will copy all assets within the given [assetDir]
     * into the given [destinationDir]. If defined, sub-assets will be created in the same
     * relative directory structure from the original [assetDir].
     *
     * @param assetManager The [AssetManager]
     * @param assetDir The subdirectory from which to copy assets
     * @param destinationDir The final output directory
     * @param recursively Indicates if copying recursively is enabled. If false,
     *   only copies assets in the given [assetDir].
     *
     * @return Returns `true` on success and `false` if listing the files
     *   in [assetDir] fails.
     */
    @Throws(IOException::class)
    private fun copyAssets(assetManager: AssetManager,
                           assetDir: String,
                           destinationDir: File,
                           recursively: Boolean): Boolean {
        // Leading and trailing slashes are stripped before listing. A null listing is reported as
        // failure.
        val assetSubPaths = assetManager.list(assetDir.trim('/'))
        assetSubPaths?.let { subPaths ->
            destinationDir.mkdirs()

            // Without recursion only the empty destination folder is created; no files are copied.
            if (!recursively) {
                return true
            }

            for (subPath in subPaths) {
                val currentDir = File(assetDir, subPath)
                // An entry with no children is copied as a file; otherwise it is treated as a
                // subfolder and copied with the same flag.
                val currentSubPaths = assetManager.list(currentDir.path)
                currentSubPaths?.let { currentSubPathsList ->
                    if (currentSubPathsList.isEmpty()) {
                        val destinationFile = destinationDir.resolve(subPath)
                        copyAssetFile(assetManager, currentDir.path, destinationFile)
                    } else {
                        copyAssets(assetManager, currentDir.path,
                                File(destinationDir, subPath), recursively)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Copies a single asset file into the given [destinationFilePath].
     *
     * @param assetManager The [AssetManager]
     * @param assetPath The file to be copied
     * @param destinationFilePath [File] to contain the contents from [assetPath]
     */
    @Throws(IOException::class)
    private fun copyAssetFile(assetManager: AssetManager, assetPath: String, destinationFilePath: File) {
        // Files already at the destination are left untouched, so repeated copies skip them.
        if (!destinationFilePath.exists()) {
            Log.i(TAG, "Copying $assetPath to $destinationFilePath")
            assetManager.open(assetPath).use { asset ->
                FileOutputStream(destinationFilePath).use { out ->
                    val buffer = ByteArray(1024)
                    var read = asset.read(buffer)
                    while (read > 0) {
                        out.write(buffer, 0, read)
                        read = asset.read(buffer)
                    }
                }
            }
        }
    }

    private const val TAG = "AssetUtility"
}
