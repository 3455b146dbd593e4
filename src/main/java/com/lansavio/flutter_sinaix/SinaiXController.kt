/*
 * Drives a natively rendered Flutter texture on two looper threads. A scene-builder thread drains
 * queued actions and runs frame(), and a scene-renderer thread owns the EGL surface and renders on
 * Choreographer vsync. Work is enqueued through schedule or callEngineApi and only runs after
 * start. Results and events return on the main thread via uiHandler and the method channel, tagged
 * with the controller id. stopRendering, reached from onDispose or when frame() returns true,
 * clears the running flag, quits both loopers after their cleanup hooks, joins the threads and
 * releases the texture.
 */
package com.lansavio.flutter_sinaix

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.Surface

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.concurrent.thread

abstract class SinaiXController(
    internal val id: Long,
    private val context: Context,
    private val methodChannel: MethodChannel,
    private val texture: SurfaceTexture,
    protected var width: Int,
    protected var height: Int,
    protected var devicePixelRatio: Float
) : Choreographer.FrameCallback {
    companion object {
        private val TAG = SinaiXController::class.qualifiedName!!
        init {
            System.loadLibrary("sinaiXFlutter")
        }
    }

    internal val uiHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Starts true and is only ever set to false; once it is false, schedule drops new actions and
     * queued actions skip their bodies.
     */
    private val running = AtomicBoolean(true)

    /**
     * Ensures onFirstFrameRendered is sent only once per controller.
     */
    private var hasRendered = false

    private var eglController: NativeEGLController? = null

    private var sceneBuilderHandler: Handler? = null
    private var sceneRendererHandler: Handler? = null

    private var sceneBuilderThread: Thread? = null
    private var sceneRendererThread: Thread? = null

    /**
     * Filled from any thread by schedule and drained in insertion order on the builder thread by
     * buildScene.
     */
    private val actions: ConcurrentLinkedQueue<() -> Unit> = ConcurrentLinkedQueue()

    init {
        SinaiXLogger.i(TAG, "SinaiXController[$id] init")
        texture.setDefaultBufferSize(width, height)
    }

    abstract fun callEngineApiCore(methodName: String, jsonData: String): String?

    abstract fun renderScene(): Boolean

    open fun preRun() {
    }

    /**
     * The engine call runs on the builder thread. A null result reaches the callback as null, and
     * any other result is wrapped as {result: value}. If the controller has stopped, the callback
     * is never invoked.
     */
    fun callEngineApi(methodName: String, jsonData: String, callback: (Map<String, Any>?) -> Unit) {
        schedule {
            val result = callEngineApiCore(methodName, jsonData)
            uiHandler.post {
                callback(if (result != null) mapOf("result" to result) else null)
            }
        }
    }

    /**
     * The buffer size changes at once, but EGL is updated on the renderer thread. needsUnfreeze
     * then makes the next rendered frame tell Dart to unfreeze the texture.
     */
    protected fun resizeTexture(width: Int, height: Int, devicePixelRatio: Float) {
        texture.setDefaultBufferSize(width, height)
        this.width = width
        this.height = height
        this.devicePixelRatio = devicePixelRatio
        sceneRendererHandler?.post {
            initGL()
            needsUnfreeze = true
        }
    }

    protected fun schedule(action: () -> Unit) {
        if (running.get()) {
            // running is checked again when the action is drained, so actions queued before a stop
            // are dropped.
            actions.add {
                if (running.get()) {
                    action.invoke()
                }
            }
        }
    }

    protected fun platformChannelSend(message: String, args: Map<String, Any> = emptyMap()) {
        uiHandler.post {
            // The id entry is added last, so it overrides any "id" key in args.
            methodChannel.invokeMethod(message, args + ("id" to id))
        }
    }

    fun start() {
        // Each thread attaches to JNI, creates its looper, then publishes its handler under this
        // controller's monitor and wakes any stopRendering that is waiting for it.
        sceneBuilderThread = thread(
            name = "com.lansavio.sinaix.controller_${id}_sceneBuilder",
        ) {
            SinaiXLogger.d(TAG, "SinaiXController[$id] Creating SceneBuilderThread")
            JniUtil.initJNIForCurrentThread()
            Looper.prepare()
            synchronized(this) {
                sceneBuilderHandler = Handler(Looper.myLooper()!!)
                (this as Object).notifyAll()
            }
            // The handlers are set on the new threads, so they can still be null just after start
            // returns. Posts made through ?. do nothing until then; stopRendering waits for both.
            preRun()
            // This first build is queued before the loop starts, so actions scheduled early are
            // drained without waiting for a vsync.
            sceneBuilderHandler?.post {
                buildScene()
            }
            Looper.loop()
        }
        sceneRendererThread = thread(
            name = "com.lansavio.sinaix.controller_${id}_sceneRenderer",
        ) {
            SinaiXLogger.d(TAG, "SinaiXController[$id] Creating SceneRendererThread")
            JniUtil.initJNIForCurrentThread()
            Looper.prepare()
            synchronized(this) {
                sceneRendererHandler = Handler(Looper.myLooper()!!)
                (this as Object).notifyAll()
            }
            // Choreographer.getInstance is bound to the calling thread's looper, so both EGL setup
            // and doFrame stay on this thread.
            initGL()
            Choreographer.getInstance().postFrameCallback(this)
            Looper.loop()
        }
    }

    private var needsUnfreeze = false

    /**
     * Runs on the renderer thread. Each call also asks the builder thread for another buildScene,
     * so building keeps pace with rendering. frameTimeNanos is not read, which is why the repost
     * passes 0.
     */
    override fun doFrame(frameTimeNanos: Long) {
        if (running.get()) {
            sceneBuilderHandler?.post {
                buildScene()
            }
            // After a rendered frame render again right away, otherwise wait for the next vsync
            if (renderScene()) {
                eglController?.swapBuffers()
                if (!hasRendered) {
                    hasRendered = true
                    platformChannelSend("onFirstFrameRendered")
                }
                // Set by resizeTexture and cleared only once a frame has been rendered after the
                // resize.
                if (needsUnfreeze) {
                    needsUnfreeze = false
                    platformChannelSend("unfreezeTexture")
                }
                sceneRendererHandler?.post {
                    doFrame(0)
                }
            } else {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    open fun postRunSceneBuilder() {
    }
    open fun postRunSceneRenderer() {
    }

    /**
     * A subclass returns true to end the controller, and buildScene then stops rendering.
     */
    open fun frame(): Boolean {
        return false
    }

    internal fun buildScene() {
        // Draining stops as soon as running turns false, and the remaining actions stay queued.
        while (actions.isNotEmpty() && running.get()) {
            val action = actions.poll()
            action?.invoke()
        }
        if (frame()) {
            stopRendering()
        }
    }

    /**
     * Only clears running; the threads and the texture are not released here.
     */
    protected fun finalize() {
        SinaiXLogger.d(TAG, "SinaiXController[$id] finalized")
        running.set(false)
    }

    fun onDispose() {
        stopRendering()
    }

    private fun stopRendering() {
        SinaiXLogger.i(TAG, "SinaiXController[$id] stopRendering")
        // Checked again under the monitor so only the first caller tears down; later calls see
        // false and return.
        if (running.get()) {
            synchronized(this) {
                if (running.get()) {
                    running.set(false)
                    // wait releases the monitor, so both threads can publish their handlers before
                    // the shutdown work is posted, even when dispose follows start immediately.
                    while (sceneBuilderHandler == null || sceneRendererHandler == null) {
                        (this as Object).wait()
                    }
                    // Removing the frame callback first stops doFrame from being scheduled again.
                    // Teardown then runs in one more vsync callback: the subclass hook, then the
                    // EGL release, then quitting the renderer looper.
                    sceneRendererHandler?.post {
                        Choreographer.getInstance().removeFrameCallback(this)
                        Choreographer.getInstance().postFrameCallback {
                            postRunSceneRenderer()
                            deinitGL()
                            Looper.myLooper()?.quitSafely()
                        }
                    }
                }
                // The renderer is joined before the builder quits, so renderer cleanup finishes
                // while the builder thread is still alive.
                sceneRendererThread?.join()
                // quitSafely lets the message already running finish, so postRunSceneBuilder still
                // runs before the loop exits.
                sceneBuilderHandler?.post {
                    Looper.myLooper()?.quitSafely()
                    postRunSceneBuilder()
                }
                sceneBuilderThread?.join()
                // The texture is released only after both threads have ended.
                texture.release()
            }
        }
    }

    private fun initGL() {
        // The first call wraps the texture in a Surface and builds the native controller. Later
        // calls, from resizeTexture, only report the new size to native code.
        if (eglController == null) {
            eglController = NativeEGLController(Surface(texture))
        } else {
            eglController?.onSurfaceTextureResized()
        }
    }

    internal fun deinitGL() {
        eglController?.close()
    }

    private inner class NativeEGLController(private val surface: Surface) : AutoCloseable {

        /**
         * Together with a non-zero handle, this guards close so the native object and the Surface
         * are freed at most once.
         */
        private var nativeOwner = true

        private var nativeHandle: Long = 0

        private external fun nativeConstruct(surface: Surface): Long
        private external fun nativeDestruct(handle: Long)
        private external fun nativeSwapBuffers(handle: Long)
        private external fun nativeOnSurfaceTextureResized(handle: Long)

        init {
            nativeHandle = nativeConstruct(surface)
            nativeOwner = true
        }

        fun swapBuffers() {
            nativeSwapBuffers(nativeHandle)
        }

        fun onSurfaceTextureResized() {
            nativeOnSurfaceTextureResized(nativeHandle)
        }

        /**
         * Synchronized so two close calls cannot both destruct; a second close finds the handle
         * zeroed and does nothing.
         */
        override fun close() {
            synchronized(this) {
                if (nativeOwner && nativeHandle != 0L) {
                    disposeInternal()
                    nativeHandle = 0
                    nativeOwner = false
                }
            }
        }

        private fun disposeInternal() {
            nativeDestruct(nativeHandle)
            surface.release()
        }
    }
}
