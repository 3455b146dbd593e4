/*
 * Drives one texture-backed display by owning a native engine and mapping the base controller's
 * hooks onto it. preRun constructs the engine, frame and renderScene advance and draw it, and
 * callEngineApiCore forwards named JSON calls. The two postRun hooks close the engine and release
 * its GPU resources. Before preRun the engine field is null, and each hook falls back to a default
 * instead of reaching native code. The nested NativeEngine holds the native handle and forwards
 * events and fetch requests back through the platform channel.
 */
package com.lansavio.flutter_sinaix

import android.content.Context
import android.graphics.SurfaceTexture
import io.flutter.plugin.common.MethodChannel

class SinaiXResourceDisplayController(
    id: Long,
    context: Context,
    texture: SurfaceTexture,
    width: Int,
    height: Int,
    devicePixelRatio: Float,
    private val  sinaiXAssetsPath: String,
    methodChannel: MethodChannel,
) : SinaiXController(id, context, methodChannel, texture, width, height, devicePixelRatio) {
    companion object {
        private val TAG = SinaiXResourceDisplayController::class.qualifiedName

    }

    private var engine: NativeEngine? = null

    /**
     * The texture is resized right away, while the engine resize is handed to schedule; if no
     * engine exists yet, the scheduled call does nothing.
     */
    fun resize(width: Int, height: Int, devicePixelRatio: Float) {
        this.resizeTexture(width, height, devicePixelRatio)
        this.schedule { engine?.resize(width, height, devicePixelRatio) }
    }

    /**
     * Returns null both when no engine exists and when the engine answers with an empty string.
     */
    override fun callEngineApiCore(methodName: String, jsonData: String): String? {
        return engine?.callEngineApi(methodName, jsonData)
    }

    override fun renderScene(): Boolean {
        return engine?.renderScene() ?: false
    }

    /**
     * With no engine the result is true; buildScene runs after every frame step, and its own
     * result is discarded.
     */
    override fun frame(): Boolean {
        val shouldSchedule = engine?.frame() ?: true
        engine?.buildScene()
        return shouldSchedule
    }

    /**
     * width, height and devicePixelRatio here are the base class's properties, since this class
     * does not store the constructor arguments of the same names.
     */
    override fun preRun() {
        engine = NativeEngine(sinaiXAssetsPath, width, height, devicePixelRatio)
    }

    override fun postRunSceneBuilder() {
        engine?.close()
    }

    override fun postRunSceneRenderer() {
        engine?.releaseGPUResources()
    }

    /**
     * Wraps a native engine handle; nativeOwner together with a nonzero handle marks that the
     * native object still has to be destroyed.
     */
    private inner class NativeEngine(
        sinaiXAssetsPath: String,
        width: Int,
        height: Int,
        devicePixelRatio: Float,
    ) : AutoCloseable {

        /**
         * Set to 0 once the engine is closed.
         */
        private var nativeHandle: Long
        private var nativeOwner = false

        external private fun nativeConstruct(
                sinaiXAssetsPath: String,
                width: Int,
                height: Int,
                devicePixelRatio: Float,
        ): Long

        external private fun nativeResize(
            handle: Long,
            width: Int,
            height: Int,
            devicePixelRatio: Float,
        )

        external private fun nativeCallEngineApi(
            handle: Long,
            methodName: String,
            jsonData: String,
        ): ByteArray

        external private fun nativeBuildScene(
            handle: Long,
        ): Boolean

        external private fun nativeFrame(
            handle: Long,
        ): Boolean

        external private fun nativeRenderScene(
            handle: Long,
        ): Boolean

        external private fun nativeReleaseGPUResources(
            handle: Long,
        )

        external private fun nativeDestruct(
            handle: Long,
        )

        /**
         * This object owns the handle returned by nativeConstruct until close runs.
         */
        init {
            this.nativeHandle = nativeConstruct(
                sinaiXAssetsPath,
                width,
                height,
                devicePixelRatio,
            )
            this.nativeOwner = true
        }

        fun buildScene(): Boolean {
            return this.nativeBuildScene(this.nativeHandle)
        }

        fun renderScene(): Boolean {
            return this.nativeRenderScene(this.nativeHandle)
        }

        fun frame(): Boolean {
            return this.nativeFrame(this.nativeHandle)
        }

        fun resize(width: Int, height: Int, devicePixelRatio: Float) {
            this.nativeResize(this.nativeHandle, width, height, devicePixelRatio)
        }

        fun callEngineApi(methodName: String, jsonData: String): String? {
            val response = this.nativeCallEngineApi(this.nativeHandle, methodName, jsonData)
            val responseString = JniUtil.byteArrayToString(response)
            // An empty decoded reply is returned as null, so callers see no result rather than an
            // empty string.
            if (responseString.isEmpty())
                return null
            return responseString
        }

        fun releaseGPUResources() {
            this.nativeReleaseGPUResources(this.nativeHandle)
        }

        private fun nativeOnEvent(eventName: ByteArray, jsonData: ByteArray) {
            // Sends the decoded event name and JSON payload on the platform channel as an onEvent
            // message with eventName and data keys.
            this@SinaiXResourceDisplayController.platformChannelSend("onEvent", mapOf(Pair("eventName", JniUtil.byteArrayToString(eventName)), Pair("data", JniUtil.byteArrayToString(jsonData))))
        }

        private fun nativeOnFetch(token: Long, request: ByteArray) {
            // The token is passed through unchanged next to the decoded request, under onFetch.
            this@SinaiXResourceDisplayController.platformChannelSend("onFetch",  mapOf(Pair("token", token), Pair("request", JniUtil.byteArrayToString(request))))
        }

        override fun close() {
            // The lock and both checks make close idempotent: a second call, or a call when the
            // handle is already 0, returns without destroying the native object twice.
            synchronized(this) {
                if (!this.nativeOwner)
                    return
                if (this.nativeHandle == 0L)
                    return
                this.disposeInternal()
                // Clearing the handle and the ownership flag after destruction is what lets later
                // close calls return early.
                this.nativeHandle = 0
                this.nativeOwner = false
            }
        }

        private fun disposeInternal() {
            nativeDestruct(nativeHandle)
        }
    }
}
