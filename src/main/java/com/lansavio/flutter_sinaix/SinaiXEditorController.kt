/*
 * Connects a Flutter surface texture to a native editor object through JNI. The overrides of
 * SinaiXController create the native editor in preRun, step it and build its scene in frame, draw
 * it in renderScene, then close it and release its GPU resources in postRunSceneBuilder and
 * postRunSceneRenderer. Engine calls pass a method name and a JSON string to native code and
 * return its text reply. Native code reports events through nativeOnEvent, which forwards them on
 * the platform channel as "onEvent".
 */
package com.lansavio.flutter_sinaix

import android.content.Context
import android.graphics.SurfaceTexture
import io.flutter.plugin.common.MethodChannel

class SinaiXEditorController(
        /// ID to identify this editor in the plugin
        id: Long,
        context: Context,
        texture: SurfaceTexture,
        width: Int,
        height: Int,
        devicePixelRatio: Float,
        private val sinaiXAssetsPath: String,
        methodChannel: MethodChannel)
    : SinaiXController(id, context, methodChannel, texture, width, height, devicePixelRatio) {


    /**
     * Null until preRun runs; every use goes through ?., so calls made before then do nothing and
     * yield null or false.
     */
    private var editor : NativeEditor? = null

    companion object {
        private val TAG = className<SinaiXEditorController>()
    }

    /**
     * The texture is resized at once, but the native resize is handed to schedule as a block, so
     * the native editor sees the new size only when that block runs.
     */
    fun resize(newWidth : Int, newHeight : Int, newDevicePixelRatio: Float) {
        resizeTexture(newWidth, newHeight, newDevicePixelRatio)
        schedule {
            this.editor?.resize(newWidth, newHeight, newDevicePixelRatio)
        }
    }

    /**
     * Null when the editor does not exist yet or when the native reply is empty.
     */
    override fun callEngineApiCore(methodName: String, jsonData: String): String? {
        return editor?.callEngineApi(methodName, jsonData)
    }

    /**
     * The scene is built right after each frame step; the Boolean from buildScene is discarded,
     * and this method returns false in every case.
     */
    override fun frame(): Boolean {
        editor?.frame()
        editor?.buildScene()

        return false
    }

    /**
     * Yields false before preRun has created the editor.
     */
    override fun renderScene(): Boolean {
        return editor?.renderScene() ?: false
    }

    /**
     * Uses the width, height and pixel ratio held by the base class at this moment, so the native
     * object starts at the current texture size.
     */
    override fun preRun() {
        editor = NativeEditor(sinaiXAssetsPath, width, height, devicePixelRatio)
    }

    override fun postRunSceneBuilder() {
        editor?.close()
    }

    override fun postRunSceneRenderer() {
        editor?.releaseGPUResources()
    }

    /**
     * Owns one native object through its handle; the handle is valid from construction until close
     * zeroes it.
     */
    private inner class NativeEditor(
            sinaiXAssetsPath: String,
            initWidth : Int,
            initHeight : Int,
            initDevicePixelRatio: Float)
        : AutoCloseable
    {
        /// 本机对象引用
        private var nativeHandle: Long = 0

        /// 本机对象所有权标志符
        private var nativeOwner: Boolean = false

        // nativeOwner is set only after nativeConstruct returns, which marks that close must
        // destruct this handle.
        init {
            nativeHandle = nativeConstruct(sinaiXAssetsPath, initWidth, initHeight, initDevicePixelRatio)
            nativeOwner = true
        }

        /// 构造本机对象
        private external fun nativeConstruct(sinaiXAssetsPath: String, initWidth : Int, initHeight : Int, initDevicePixelRatio: Float): Long

        /// 使本机对象构造器销毁
        private external fun nativeDestruct(handle: Long)

        /// 驱动帧
        private external fun nativeFrame(handle: Long)

        /// 驱动场景创建器，以将当前场景数据转交给渲染器准备渲染
        private external fun nativeBuildScene(handle: Long): Boolean

        /// 驱动场景渲染器，以渲染由构造器提供的场景数据
        private external fun nativeRenderScene(handle: Long): Boolean

        /// 再设纹理尺寸
        private external fun nativeResize(handle: Long, newWidth : Int, newHeight : Int, newDevicePixelRatio: Float)

        /// 调用引擎接口
        private external fun nativeCallEngineApi(handle: Long, methodName: String, jsonData: String): ByteArray

        /// 释放渲染器所使用的硬件资源
        private external fun nativeReleaseGPUResources(handle: Long)

        fun frame() {
            nativeFrame(nativeHandle)
        }

        fun buildScene() : Boolean {
            return nativeBuildScene(nativeHandle)
        }

        fun renderScene() : Boolean {
            return nativeRenderScene(nativeHandle)
        }

        fun resize(newWidth : Int, newHeight : Int, newDevicePixelRatio: Float) {
            nativeResize(nativeHandle, newWidth, newHeight, newDevicePixelRatio)
        }

        fun callEngineApi(methodName: String, jsonData: String) : String? {
            // The native reply arrives as bytes; an empty decoded string becomes null, so callers
            // see one value for no reply.
            return JniUtil.byteArrayToString(nativeCallEngineApi(nativeHandle, methodName, jsonData)).ifEmpty { null }
        }

        fun releaseGPUResources() {
            nativeReleaseGPUResources(nativeHandle)
        }

        // Invoked from native code
        private fun nativeOnEvent(eventName : ByteArray, jsonData : ByteArray) {
            // Event name and JSON payload are decoded from bytes and sent to Dart as the map
            // {eventName, data}.
            platformChannelSend("onEvent", mapOf(
                    "eventName" to JniUtil.byteArrayToString(eventName),
                    "data" to JniUtil.byteArrayToString(jsonData)
            ))
        }

        // Locking on the instance lets only one caller destruct; a second close then sees
        // nativeOwner false and returns. A zero handle is never passed to nativeDestruct.
        override fun close() {
            // 线程安全方式析构本机对象
            synchronized(this) {
                if (!nativeOwner || nativeHandle == 0L)
                    return

                disposeInternal()

                // Clearing both fields after destruction makes any later close a no-op.
                nativeHandle = 0L
                nativeOwner = false
            }
        }

        private fun disposeInternal() {
            // 析构本机对象
            nativeDestruct(nativeHandle)
        }
    }
}
