/*
 * Drives the legacy android.hardware.Camera API behind CameraController by posting every camera
 * operation to one background HandlerThread, so calls to the device run in order on that thread.
 * Public methods record their inputs on the caller's thread, post a task, and report results by
 * posting to the handler supplied in SetupData or OpenData. openState and deferredAction together
 * form a small state machine. An open that arrives while a close is running, or a close that
 * arrives while an open is running, is stored and carried out when the running step finishes.
 * setup must run first, because without it the command handler is null and posted work is silently
 * dropped.
 */
package com.solralio.payment_sdk.scanner

import android.app.Activity
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import com.solralio.payment_sdk.scanner.OpenData.OpenState
import com.solralio.payment_sdk.scanner.kpi.Kpi
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min

@Suppress("DEPRECATION")
internal class Camera1Controller : CameraController {

    override var backCameraId : String? = null
    override var frontCameraId : String? = null
    override var currentCameraId: String? = null

    override var openState: OpenState = OpenState.CLOSED

    /**
     * Holds at most one pending transition, set by openCamera or closeCamera while the opposite
     * transition is in progress and cleared on the command thread once it has been carried out.
     */
    private var deferredAction : DeferredAction = DeferredAction.NONE
    private var deferredOpenData : OpenData? = null
    /**
     * Keyed by the decimal camera index ("0", "1", …); it is filled once by setup and keeps
     * enumeration order for cameraIds.
     */
    private var cameraInfoMap = LinkedHashMap<String, Camera.CameraInfo>()
    private var cameraCommandThread : HandlerThread? = null
    private var cameraCommandHandler: Handler? = null
    internal var setupData: SetupData? = null
    private var openData: OpenData? = null
    internal var sessionData: SessionData? = null
    internal var streamingData: StreamingData? = null
    internal var camera : Camera? = null
    /**
     * Snapshot read right after open; torchAction edits this copy and writes it back, so the torch
     * getter reports the last applied flash mode.
     */
    internal var cameraParameters : Camera.Parameters? = null

    override val cameraIds: List<String>
        get() {
            return cameraInfoMap.keys.toList()
        }

    override val jpegSizes: List<Size>
        get() {
            // Camera.Size entries are copied into android.util.Size; the list is empty when no
            // camera is open.
            val ps = cameraParameters?.supportedPictureSizes
            if (ps == null) {
                return emptyList()
            } else {
                val result : MutableList<Size> = ArrayList(10)
                ps.forEach { item ->
                    result.add(Size(item.width, item.height))
                }
                return result
            }
        }

    override val previewSizes: List<Size>
        get() {
            val ps = cameraParameters?.supportedPreviewSizes
            if (ps == null) {
                return emptyList<Size>()
            } else {
                val result : MutableList<Size> = ArrayList(10)
                ps.forEach { item ->
                    result.add(Size(item.width, item.height))
                }
                return result
            }
        }

    override val sensorOrientation: Int
        get() {
            val cameraInfo = currentCameraId?.let { cameraInfoMap[it] }
            // 0 when no camera is open or the id is not in the map.
            return cameraInfo?.orientation ?: 0
        }

    override val torchAllowed: Boolean
        get() {
            return cameraParameters?.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) ?: false
        }

    override fun setupSession(sessionData: SessionData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "createSession CID:$currentCameraId data:$sessionData")
        this.sessionData = sessionData
        // The handler runs tasks in order, so this setup runs after any open task queued earlier.
        cameraCommandHandler?.post(Camera1SetupSessionTask(this, sessionData))
    }

    override fun openCamera(openData: OpenData) {
        this.openData = openData
        currentCameraId = openData.cameraId
        Logger.log(LogLevel.LOG_DEBUG, TAG + "openCamera CID:$currentCameraId data:$openData")

        // An open requested while a close is still running is only recorded; the camera is
        // opened by the close task once the close has finished.
        if (openState == OpenState.CLOSING) {
            Logger.log(LogLevel.LOG_WARN,TAG + "deferring camera open until camera is fully closed for CID:$currentCameraId")
            deferredOpenData = openData
            deferredAction = DeferredAction.OPEN_AFTER_CLOSE
            return
        }

        cameraCommandHandler?.post(object: Runnable {
            override fun run() {
                try {
                    openState = OpenState.OPENING
                    // The id string is parsed back to the Camera index, e.g. "1" opens
                    // Camera.open(1).
                    camera = Camera.open(currentCameraId!!.toInt())
                    openState = OpenState.OPENED
                    cameraParameters = camera?.parameters
                    setDisplayOrientation()
                    if (openData.focusMoveCallback != null) {
                        camera?.setAutoFocusMoveCallback(AutoFocusMoveListener(openData))
                    }
                    // A close requested during opening runs now, on this thread, and the success
                    // task is not posted for this open.
                    if (deferredAction == DeferredAction.CLOSE_AFTER_OPEN) {
                        deferredAction = DeferredAction.NONE
                        releaseCamera()
                    } else {
                        openData.handler.post(OpenSuccessTask(openData))
                    }
                } catch (e: Exception) {
                    // Any exception during open resets the state to CLOSED, drops a pending close
                    // and reports failure on the caller's handler.
                    Logger.log(LogLevel.LOG_ERROR,TAG + e.toString())
                    Kpi.notifyVerilytics("SCANNER_CAMERA_OPEN",false,0,"IOException", setupData?.context as Activity)
                    openState = OpenState.CLOSED
                    deferredAction = DeferredAction.NONE
                    openData.handler.post(OpenFailureTask(openData))
                }
            }
        })
    }

    override fun closeCamera() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "closeCamera CID:$currentCameraId")

        // This close is finished by the open task, which checks deferredAction when the open
        // completes.
        if (openState == OpenState.OPENING) {
            Logger.log(LogLevel.LOG_WARN,TAG + "deferring camera close until camera is fully opened for CID:$currentCameraId")
            deferredAction = DeferredAction.CLOSE_AFTER_OPEN
            return
        }

        // Set before posting, so an openCamera that arrives before the release runs is deferred
        // rather than queued.
        openState = OpenState.CLOSING

        // Lets the caller block until the release has run on the command thread.
        val lock = CountDownLatch(1)
        try {
            cameraCommandHandler?.post(object: Runnable {
                override fun run() {
                    releaseCamera()
                    if (deferredAction == DeferredAction.OPEN_AFTER_CLOSE) {
                        deferredAction = DeferredAction.NONE
                        val pending = deferredOpenData
                        deferredOpenData = null
                        // Runs on the command thread after the release; openState is now CLOSED,
                        // so openCamera posts a fresh open task that runs after this one.
                        pending?.let { openCamera(it) }
                    }
                    lock.countDown()
                }
            })

            // Waits at most 1.5 s; on timeout the method only logs and returns, and the release
            // may still be pending.
            if (!lock.await(1500, TimeUnit.MILLISECONDS)) {
                Logger.log(LogLevel.LOG_ERROR, TAG + "Timeout waiting to close camera CID:$currentCameraId")
            }
        } catch (i: InterruptedException) {
            throw RuntimeException("Interrupted while closing camera")
        } finally {
            lock.countDown()
        }
    }

    /**
     * Clears every piece of per-open state and marks the controller CLOSED; callers invoke it on
     * the command thread.
     */
    private fun releaseCamera() {
        camera?.stopPreview()
        camera?.release()
        camera = null
        openData = null
        sessionData = null
        streamingData = null
        currentCameraId = null
        cameraParameters = null
        openState = OpenState.CLOSED
    }

    override fun startStreaming(streamingData: StreamingData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "startStreaming CID:$currentCameraId")
        this.streamingData = streamingData
        cameraCommandHandler?.post(Camera1StartStreamingTask(this))
    }

    override fun stopStreaming() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "stopStreaming CID:$currentCameraId")
        cameraCommandHandler?.post(Camera1StopStreamingTask(this))
    }

    /**
     * Hands a frame buffer back to the camera so it can be reused for later preview frames.
     */
    override fun returnBuffer(bb: ByteArray) {
        if (bb != null) {
            camera?.addCallbackBuffer(bb)
        }
    }

    override fun triggerAutoFocus() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "triggerAutoFocus")
        cameraCommandHandler?.post(object: Runnable {
            override fun run() {
                camera?.cancelAutoFocus()
                camera?.autoFocus(TriggerAutoFocusCallback)
            }
        })
    }

    /**
     * The setter posts the change, so the getter can return the old mode until the posted
     * torchAction has run.
     */
    override var torch: Boolean
        get() {
            return cameraParameters?.flashMode == Camera.Parameters.FLASH_MODE_TORCH
        }
        set(value) {
            torch(value, true)
        }

    override fun setup(setupData: SetupData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "setup")
        this.setupData = setupData
        // Each call starts a new command thread.
        cameraCommandThread = HandlerThread("CameraCommandThread")
        cameraCommandThread!!.start()
        cameraCommandHandler = Handler(cameraCommandThread!!.looper)

        // Cameras are enumerated only once; later setups report completion straight away on the
        // caller's handler.
        if (cameraInfoMap.isNotEmpty()) {
            setupData.handler.post(setupData.onComplete.let { Runnable { it() } })
        } else {
            cameraCommandHandler?.post(object: Runnable {
                override fun run() {
                    val numberOfCameras = Camera.getNumberOfCameras()
                    // i - 1 yields indices 0..n-1; with zero cameras the loop is skipped and both
                    // ids stay null; only the first back-facing and first front-facing camera are
                    // recorded.
                    for (i in 1..numberOfCameras) {
                        val cameraInfo = Camera.CameraInfo()
                        Camera.getCameraInfo(i - 1, cameraInfo)
                        cameraInfoMap[(i - 1).toString()] = cameraInfo
                        if (backCameraId == null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            backCameraId = (i - 1).toString()
                        } else if (frontCameraId == null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            frontCameraId = (i - 1).toString()
                        }
                    }
                    setupData.handler.post(setupData.onComplete.let { Runnable { it() } })
                }
            })
        }
    }

    override fun shutdown() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "shutdown")
        // quitSafely lets already queued tasks finish, and join waits for them before the handler
        // is dropped.
        cameraCommandThread?.quitSafely()
        try {
            cameraCommandThread?.join()
            cameraCommandThread = null
            cameraCommandHandler = null
        } catch (e: InterruptedException) {
            Logger.log(LogLevel.LOG_ERROR, TAG + e.toString())
        }
    }

    /**
     * Combines the sensor mounting angle with the screen rotation; e.g. a back camera at 90° with
     * ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and a front camera at 270° with ROTATION_0
     * gives 270, mirrored to (360 - 270) % 360 = 90.
     */
    internal fun setDisplayOrientation() {
        if (setupData == null || camera == null) {
            Logger.log(LogLevel.LOG_ERROR,TAG + "Unable to set display orientation")
            return
        }
        val cameraInfo = currentCameraId?.let { cameraInfoMap[it] }
        val activity = setupData?.context as Activity
        val windowManager: WindowManager = activity.windowManager
        val display: Display = windowManager.defaultDisplay
        val rotation = display.rotation
        val degrees: Int = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        var result: Int
        // The front camera is recognised only by its id matching frontCameraId; any other id uses
        // the back-facing formula.
        if (currentCameraId == frontCameraId) {
            result = (cameraInfo!!.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate for the mirror of the front camera
        } else {  // back-facing
            result = (cameraInfo!!.orientation - degrees + 360) % 360
        }
        camera?.setDisplayOrientation(result)
    }

    /**
     * Takes the centred square of the preview texture and maps it into the camera's -1000..1000
     * area coordinates using integer division; e.g. 1920x1080 gives square (420,0,1500,1080) and
     * ROI (-563,-1000,562,1000).
     */
    internal fun getRoi(): Rect {
        val size = sessionData!!.surfaceTextureSize!!
        val size1 = min(size.width, size.height)
        val left = (size.width - size1) / 2F
        val top = (size.height - size1) / 2F
        val rect = Rect(left.toInt(), top.toInt(), left.toInt() + size1, top.toInt() + size1)
        return Rect(
                rect.left * 2000 / size.width - 1000,
                rect.top * 2000 / size.height - 1000,
                rect.right * 2000 / size.width - 1000,
                rect.bottom * 2000 / size.height - 1000
        )
    }

    /**
     * posting=false runs torchAction on the calling thread, for callers that are already on the
     * command thread.
     */
    internal fun torch(on: Boolean, posting: Boolean) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "torch CID:" + currentCameraId + " on:" + on)
        if (posting) {
            cameraCommandHandler?.post(object: Runnable {
                override fun run() {
                    torchAction(on)
                }
            })
        } else {
            torchAction(on)
        }
    }

    private fun torchAction(on: Boolean) {
        // Does nothing to the device when no camera is open.
        if (camera == null || cameraParameters == null) {
            Logger.log(LogLevel.LOG_ERROR,TAG + "stopStreaming: Camera is closed")
        } else {
            Logger.log(LogLevel.LOG_DEBUG,TAG + "using Flash control")
            // Asking for the torch on a camera without torch support sets the flash mode to off.
            if (on && cameraParameters?.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
                cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else {
                cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            camera?.parameters = cameraParameters
        }
    }

    companion object {
        internal val TAG = Camera1Controller::class.java.simpleName
        /**
         * Camera1 reports fps ranges in thousandths, so 30*1000 means 30 fps; the comparator picks
         * among the remaining ranges, and if none remain (empty input or all above 30 fps) the !!
         * throws.
         */
        @JvmStatic
        internal fun chooseFpsRange(fpsRanges: List<IntArray>) : Range<Int> {
            // exclude ranges above 30 FPS
            val filterResult = ArrayList<IntArray>()
            fpsRanges.forEach { fpsRange ->
                if (fpsRange[1] <= 30*1000) {
                    filterResult.add(fpsRange)
                }
            }
            val fpsRange = filterResult.maxWithOrNull(ChooseFpsRangeResultComparator)!!
            return Range<Int>(fpsRange[0], fpsRange[1])
        }
    }
}
