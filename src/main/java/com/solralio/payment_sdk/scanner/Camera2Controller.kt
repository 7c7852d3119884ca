/*
 * Drives an Android Camera2 camera for the scanner. It loads every camera's characteristics once,
 * opens and closes the device, builds a capture session and a repeating preview request, and logs
 * autofocus state changes. Camera work is posted to a command HandlerThread, and capture results
 * arrive on a separate metadata HandlerThread. setup must run first, because it creates both
 * handlers and the CameraManager, and shutdown ends them. The usual order of calls is setup,
 * openCamera, setupSession, then startStreaming. While the opposite transition is under way,
 * openCamera and closeCamera only record a deferredAction, and the callback objects are built with
 * this controller as their argument.
 */
package com.solralio.payment_sdk.scanner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.view.Surface
import com.solralio.payment_sdk.scanner.OpenData.OpenState
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.min

class Camera2Controller : CameraController {
    /**
     * Set to OPENING and CLOSING inside command-thread posts, but read on the caller's thread in
     * openCamera and closeCamera to decide whether to defer.
     */
    override var openState: OpenState = OpenState.CLOSED

    /**
     * Stays null until setup and again after shutdown, and every post uses a safe call. Any
     * openCamera, setupSession, startStreaming or triggerAutoFocus made outside that window
     * therefore does nothing.
     */
    private var cameraCommandHandler: Handler? = null
    private var cameraCommandThread: HandlerThread? = null
    /**
     * Capture results from the repeating and single requests are delivered here, so autofocus
     * logging never waits behind queued camera commands.
     */
    private var cameraMetaDataHandler: Handler? = null
    private var cameraMetaDataThread: HandlerThread? = null

    /**
     * Assigned before the deferral check in openCamera, so a deferred open still keeps the request
     * it was given.
     */
    internal var openData : OpenData? = null
    internal var cameraDevice : CameraDevice? = null
    internal var cameraSession : CameraCaptureSession? = null              // Active capture session
    private var previewRequestBuilder : CaptureRequest.Builder? = null     // Streaming capture request builder
    private var singleRequestBuilder : CaptureRequest.Builder? = null      // Single capture request builder
    /**
     * Set on the caller's thread before the post in setupSession, so createRequestBuilder,
     * getScalerCrop and getRoi read the configuration of the same call.
     */
    internal var sessionData : SessionData? = null                         // Most recent capture session configuration
    /**
     * Kept so that the torch setter can reissue the repeating request after changing the flash
     * mode.
     */
    private var streamingData : StreamingData? = null                      // Most recent streaming configuration
    private var cameraManager : CameraManager? = null
    /**
     * A LinkedHashMap keeps the cameraIdList order, so cameraIds returns ids in that order. It is
     * filled only once, and later setup calls skip the loading.
     */
    private val characteristicsMap = LinkedHashMap<String, CameraData>()
    /**
     * Starts at 0, the value of CONTROL_AF_STATE_INACTIVE, so an initial inactive state is not
     * logged as a change.
     */
    private var lastAfState : Int = 0
    internal var deferredAction : DeferredAction = DeferredAction.NONE

    override var backCameraId: String? = null
    override var frontCameraId: String? = null
    override var currentCameraId: String? = null

    /**
     * Empty when currentCameraId is unset or unknown, or when the map has no stream configuration.
     */
    override val jpegSizes: List<Size>
        get() {
            val map = characteristicsMap[currentCameraId]?.characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            return map?.getOutputSizes(ImageFormat.JPEG)?.toList() ?: emptyList()
        }

    override val previewSizes: List<Size>
        get() {
            val map = characteristicsMap[currentCameraId]?.characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            return map?.getOutputSizes(SurfaceTexture::class.java)?.toList() ?: emptyList()
        }

    /**
     * Falls back to 0 degrees when no characteristics are loaded for the current camera.
     */
    override val sensorOrientation: Int
        get() {
            return characteristicsMap[currentCameraId]?.characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        }

    override val cameraIds: List<String>
        get() = characteristicsMap.keys.toList()

    override var torch : Boolean
        get() {
            // Reads the preview builder rather than a capture result, so it returns false until
            // setupSession has created the builder.
            return if (previewRequestBuilder?.get(CaptureRequest.FLASH_MODE) == CameraCharacteristics.FLASH_MODE_TORCH)
                true
            else
                false
        }
        set(v) {
            // The new flash mode takes effect only when startStreaming rebuilds the repeating
            // request from the changed builder. Before streamingData exists, the change waits for
            // the next startStreaming.
            previewRequestBuilder?.set(CaptureRequest.FLASH_MODE, if (v) CameraCharacteristics.FLASH_MODE_TORCH else CameraCharacteristics.FLASH_MODE_OFF)
            streamingData?.apply {
                startStreaming(this)
            }
        }

    override val torchAllowed: Boolean
        get() {
            // True only if the current camera reports a flash unit.
            return characteristicsMap[currentCameraId]?.characteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
        }

    /**
     * These surfaces join the session's output list in setupSession but are never added as targets
     * of the preview or single request.
     */
    val captureSurfaces: List<Surface>
        get() {
            return sessionData?.captureSurfaces ?: emptyList()
        }

    val streamingSurfaces: List<Surface>
        get() {
            return sessionData?.streamSurfaces ?: emptyList()
        }


    /**
     * Starts two new HandlerThreads on every call, even when characteristics are already cached.
     */
    override fun setup(setupData: SetupData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "setup")

        HandlerThread("CameraCommandThread").apply {
            start()
            cameraCommandThread = this
            cameraCommandHandler = Handler(looper)
        }

        HandlerThread("CameraMetaDataThread").apply {
            start()
            cameraMetaDataThread = this
            cameraMetaDataHandler = Handler(looper)
        }

        cameraManager = setupData.context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // If we have already loaded the camera characteristics, skip the next step
        if (characteristicsMap.isNotEmpty()) {
            // Characteristics are already cached, so completion is reported at once on the
            // caller's handler without touching the camera service.
            setupData.handler.post(setupData.onComplete)
            return
        }

        // Characteristics are read on the command thread, and onComplete is posted back to the
        // caller's handler afterwards.
        cameraCommandHandler?.post {
            // Fetch all of the camera characteristics
            try {
                cameraManager!!.cameraIdList.forEach { cameraId ->
                    val characteristics = cameraManager!!.getCameraCharacteristics(cameraId)
                    characteristicsMap[cameraId] = CameraData(cameraId, characteristics)

                    // Take the first back and front cameras found
                    val direction = characteristics.get(CameraCharacteristics.LENS_FACING)
                    // "First" follows cameraIdList order. Because ids are only set while null, ids
                    // found earlier are kept.
                    if (direction == CameraCharacteristics.LENS_FACING_BACK && backCameraId == null) backCameraId = cameraId
                    if (direction == CameraCharacteristics.LENS_FACING_FRONT && frontCameraId == null) frontCameraId = cameraId

                    // DUMP_CHARS is true, so every key of every camera is logged.
                    if (DUMP_CHARS) dumpCharacteristics(cameraId, characteristics)
                }
            }
            catch (ex: CameraAccessException) {
                // If reading fails partway, the map keeps the cameras read so far, and onComplete
                // is still posted.
                Logger.log(LogLevel.LOG_ERROR, TAG + "Get Characteristics Error" + ex)
            }

            // Report completion on the caller's handler
            setupData.handler.post(setupData.onComplete)
        }
    }


    /**
     * Open the camera for the specified cameraId
     */
    @SuppressLint("MissingPermission")
    override fun openCamera(openData: OpenData) {
        this.openData = openData

        Logger.log(LogLevel.LOG_DEBUG, TAG + "openCamera CID:" + openData.cameraId)

        // While closing, the request is recorded as OPEN_AFTER_CLOSE and nothing is posted.
        // openData already holds the request for the later open.
        if (openState == OpenState.CLOSING) {
            Logger.log(LogLevel.LOG_WARN, TAG + "deferring camera open until camera is fully closed for CID:" + currentCameraId)
            deferredAction = DeferredAction.OPEN_AFTER_CLOSE
            return
        }

        cameraCommandHandler?.post {
            try {
                // The state is set on the command thread right before the open. stateCallback is
                // delivered on the same handler, so its results are serialized with the other
                // posted commands.
                openState = OpenState.OPENING
                cameraManager?.openCamera(openData.cameraId, stateCallback, cameraCommandHandler)
            }
            catch (ex: CameraAccessException) {
                Logger.log(LogLevel.LOG_ERROR, TAG + ex.toString())
            }
        }
    }


    /**
     * Blocks the caller for up to 1500 ms while the close runs on the command thread. If an open
     * is still in progress, it records CLOSE_AFTER_OPEN instead and returns at once.
     */
    override fun closeCamera() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "closeCamera CID:" + currentCameraId)

        if (openState == OpenState.OPENING) {
            Logger.log(LogLevel.LOG_WARN, TAG + "deferring camera close until camera is fully opened for CID:" + currentCameraId)
            deferredAction = DeferredAction.CLOSE_AFTER_OPEN
            return
        }

        // This will block the caller thread until the camera is closed
        val lock = CountDownLatch(1)
        try {
            cameraCommandHandler?.post {
                openState = OpenState.CLOSING
                // Close the current capture session and the camera
                cameraSession?.close()
                cameraDevice?.close()
                cameraDevice = null
                cameraSession = null
                previewRequestBuilder = null
                singleRequestBuilder = null
                openData = null
                sessionData = null
                streamingData = null
                lock.countDown()
            }

            // On timeout the method still returns, and the posted close stays queued to run later.
            if (!lock.await(1500, TimeUnit.MILLISECONDS))
                Logger.log(LogLevel.LOG_ERROR, TAG + "Timeout waiting to close camera CID:" + currentCameraId)
        }
        catch (ex: InterruptedException) {
            // Interruption while waiting is turned into an unchecked exception for the caller.
            throw RuntimeException("Interrupted while closing camera")
        }
        finally {
            // Calling countDown on a latch already at zero has no effect, so this adds nothing
            // when the posted block has already run.
            lock.countDown()
        }
    }


    /**
     * @brief shutdown the handler threads
     *
     */
    override fun shutdown() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "shutdown")

        //
        // Shutdown the cameraMetaDataThread
        //
        cameraMetaDataThread?.quitSafely()
        try {
            cameraMetaDataThread?.join()
            cameraMetaDataThread = null
            cameraMetaDataHandler = null
        }
        catch (ex: InterruptedException) {
            Logger.log(LogLevel.LOG_ERROR, TAG + ex.toString())
        }

        //
        // Shutdown the cameraCommandThread
        //
        cameraCommandThread?.quitSafely()
        try {
            cameraCommandThread?.join()
            cameraCommandThread = null
            cameraCommandHandler = null
        }
        catch (ex: InterruptedException) {
            Logger.log(LogLevel.LOG_ERROR, TAG + ex.toString())
        }
    }


    /**
     * Set up the desired session
     *  - output target list
     *  - sessionParams: focusMode etc
     */
    override fun setupSession(sessionData: SessionData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "createSession CID:" + currentCameraId)
        this.sessionData = sessionData

        // Create the desired capture request builders
        cameraCommandHandler?.post {
            // Without an open device, no builders or session are made. sessionData is still kept
            // from the assignment above.
            if (cameraDevice == null) {
                Logger.log(LogLevel.LOG_ERROR, TAG + "startStreaming: Camera cameraDevice is closed")
                return@post
            }

            // Both builders target only the stream surfaces. This always satisfies the containsAll
            // check in createRequestBuilder.
            previewRequestBuilder = createRequestBuilder(sessionData.streamSurfaces)
            singleRequestBuilder = createRequestBuilder(sessionData.streamSurfaces)

            // We create a capture session with the full list, but the actual streaming is only applied during a
            // call to startStreaming
            val surfaces = sessionData.captureSurfaces + sessionData.streamSurfaces

            try {
                cameraDevice?.createCaptureSession(surfaces, sessionCallback, cameraCommandHandler)
            }
            catch (ex : CameraAccessException) {
                Logger.log(LogLevel.LOG_ERROR, TAG + ex.toString())
            }
        }
    }


    /**
     * Start the streaming session based on the sessionData.
     */
    override fun startStreaming(streamingData: StreamingData) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "startStreaming CID:" + currentCameraId)

        // When dumping is on, this dumps the preview request from previewRequestBuilder, but only
        // once setupSession has created the builder.
        if (DUMP_REQUESTS) {
            // DUMP_REQUESTS is true, so the request is built and logged on the caller's thread
            // whenever the builder exists.
            val img = previewRequestBuilder?.build()
            if (img != null) dumpCaptureRequest(img)
        }

        this.streamingData = streamingData

        cameraCommandHandler?.post {
            // A session must have been reported by sessionCallback before streaming can start.
            // Otherwise the request is dropped with a log.
            if (cameraDevice == null || cameraSession == null) {
                Logger.log(LogLevel.LOG_ERROR, TAG + "startStreaming: Camera cameraDevice or cameraSession is closed")
                return@post
            }

            if (previewRequestBuilder == null) {
                Logger.log(LogLevel.LOG_ERROR, TAG + "startStreaming: Streaming request has not been setup")
                return@post
            }

            try {
                // Results of each repeating frame go to streamingCallback on the metadata handler.
                cameraSession?.setRepeatingRequest(previewRequestBuilder?.build()!!, streamingCallback, cameraMetaDataHandler)
            }
            catch (ex : CameraAccessException) {
                Logger.log(LogLevel.LOG_ERROR, TAG + ex.toString())
            }
        }
    }


    /**
     * Runs directly on the caller's thread rather than being posted, and lets
     * CameraAccessException reach the caller.
     */
    @Throws(CameraAccessException::class)
    override fun stopStreaming() {
        if (cameraDevice == null)
            return

        cameraSession?.stopRepeating()
    }


    /**
     * Sends a one-shot capture with the AF trigger set to START. Its result goes through
     * streamingCallback, so focus transitions are logged.
     */
    override fun  triggerAutoFocus() {
        cameraCommandHandler?.post {
            Logger.log(LogLevel.LOG_DEBUG, TAG + "triggerAutoFocus")
            singleRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START)
            cameraSession?.capture(singleRequestBuilder?.build()!!, streamingCallback, cameraMetaDataHandler)
        }
    }


    /**
     * Requires an open device and sessionData, and every surface passed in must belong to
     * sessionData.streamSurfaces. Otherwise it throws RuntimeException.
     */
    private fun createRequestBuilder(surfaces: List<Surface>): CaptureRequest.Builder {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "createRequestBuilder CID:" + currentCameraId)

        if (cameraDevice == null || sessionData == null)
            throw RuntimeException("No cameraDevice or sessionData")

        if (!sessionData!!.streamSurfaces.containsAll(surfaces))
            throw RuntimeException("Not all surfaces are included in cameraSession")

        // The preview template supplies the defaults, which the settings below override.
        val builder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        surfaces.forEach {
            builder.addTarget(it)
        }

        // The characteristics must exist for currentCameraId, because the non-null assertion below
        // depends on them.
        val characteristics = characteristicsMap[currentCameraId]?.characteristics

        builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CaptureRequest.CONTROL_AE_ANTIBANDING_MODE_OFF)

        // Enable auto mode of the 3As
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)

        // Disable any face detection
        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF)

        // Set the focus mode, falling back to continuous picture focus
        val afModes = characteristics!!.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)!!
        // The session's requested AF mode is used if the camera supports it, otherwise continuous
        // picture. If neither is supported, the template's AF mode remains.
        if (afModes.contains(sessionData!!.getFocusMode2()))
            builder.set(CaptureRequest.CONTROL_AF_MODE, sessionData!!.getFocusMode2())
        else if (afModes.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)

        // In Camera2, LENS_FOCUS_DISTANCE is given in diopters, so manualFocusPosition is passed
        // as that unit.
        if (sessionData!!.focusMode == "manual")
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, sessionData!!.manualFocusPosition!!.toFloat())

        // Keep the AF trigger state at idle
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE)

        // Enable auto exposure
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)

        // Quality mode for noise reduction and edge enhancement
        builder.set(CaptureRequest.NOISE_REDUCTION_MODE, CaptureRequest.NOISE_REDUCTION_MODE_HIGH_QUALITY)
        builder.set(CaptureRequest.EDGE_MODE, CaptureRequest.EDGE_MODE_HIGH_QUALITY)

        // Only the range picked by chooseFpsRange is applied. If the camera lists no ranges, the
        // template's range stays.
        val targetFpsRanges= characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
        if (targetFpsRanges != null) {
            val chosenFpsRange = chooseFpsRange(targetFpsRanges)
            Logger.log(LogLevel.LOG_DEBUG, TAG + "Set FPS target " + chosenFpsRange)
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chosenFpsRange)
        }
        else {
            Logger.log(LogLevel.LOG_WARN, TAG + "No FPS target!!")
        }

        //
        // Set regions of interest
        //

        builder.set(CaptureRequest.SCALER_CROP_REGION, getScalerCrop(characteristics))

        // One centered region at maximum weight is used for both exposure and focus metering, but
        // only on cameras that accept at least one region of that kind.
        val roi = getRoi(characteristics)
        val maxAeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)!!
        if (maxAeRegions > 0)
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, arrayOf(MeteringRectangle(roi, MeteringRectangle.METERING_WEIGHT_MAX)))

        val maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF)!!
        if (maxAfRegions > 0)
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, arrayOf(MeteringRectangle(roi, MeteringRectangle.METERING_WEIGHT_MAX)))

        return builder
    }


    /**
     * TAG prefixes every log line from this class.
     */
    companion object {
        val TAG = Camera2Controller::class.java.simpleName
        /**
         * Both dump flags are on, so characteristics and preview requests are logged in full.
         */
        private const val DUMP_CHARS = true
        private const val DUMP_REQUESTS = true

        // Prefer the highest upper bound, then the highest lower bound
        private fun chooseFpsRange(ranges: Array<Range<Int>>): Range<Int> {
            // Example: for ranges [15,30], [30,30], [7,30] and [24,24], three ranges share the
            // upper bound 30, and the highest lower bound among them gives [30,30].
            return Collections.max(ranges.toMutableList(), Comparator { a, b ->
                if (a.upper != b.upper) a.upper.compareTo(b.upper) else a.lower.compareTo(b.lower)
            })
        }
    }


    /**
     * Dump the debug collection of characteristics
     */
    private fun dumpCharacteristics(cameraId: String, characteristics: CameraCharacteristics) {
        // Keys follow the order of characteristics.keys. Arrays are printed by element, and ranges
        // and other values through their string form.
        Logger.log(LogLevel.LOG_DEBUG, TAG + "***** CID:" + cameraId + " *****")
        for (k in characteristics.keys) {
            val v = characteristics.get(k)
            when (v) {
                is Range<*> -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + v)
                is Array<*> -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + Arrays.toString(v))
                else -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + characteristics.get(k))
            }
        }
    }


    /**
     * Logs each key set in a built request, in the same format as dumpCharacteristics.
     */
    private fun dumpCaptureRequest(request : CaptureRequest) {
        request.keys.forEach { k->
            val v = request.get(k)
            when (v) {
                is Range<*> -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + v)
                is Array<*> -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + Arrays.toString(v))
                else -> Logger.log(LogLevel.LOG_DEBUG, TAG + "key:" + k.name + " value:" + v)
            }
        }
    }


    //
    // Camera2 Callbacks
    //


    private val stateCallback = Camera2StateCallback(this)

    /**
     * Receives the session created in setupSession, and is constructed with this controller.
     */
    private val sessionCallback = Camera2SessionCallback(this)

    /**
     * Readable names for autofocus states, used only in log lines. A state missing from the map is
     * logged as null.
     */
    private val afStateMap = LinkedHashMap<Int, String>().apply {
        put(CaptureResult.CONTROL_AF_STATE_INACTIVE, "inactive")
        put(CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN, "active scan")
        put(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, "focus locked")
        put(CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED, "not focus locked")
        put(CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED, "focused")
        put(CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN, "scan")
        put(CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED, "unfocused")
    }

    /**
     * Has no body, so a returned array is simply ignored.
     */
    override fun returnBuffer(array: ByteArray) {
        // In Camera2, we don't have a live buffers mechanism
    }


    /**
     * The region is a square whose side is a quarter of the crop's shorter edge. Example: crop
     * (0,0,4000,3000) gives a side of 750 and a half size of 375, so the square is offset to
     * (1625,1125,2375,1875) around the center (2000,1500).
     */
    private fun getRoi(characteristics: CameraCharacteristics): Rect {
        val scalerCrop = getScalerCrop(characteristics)
        val scalerMin = min(scalerCrop.width(), scalerCrop.height())
        val roiSize = (scalerMin / 4.0f).toInt()
        val halfSize = (roiSize / 2.0f).toInt()

        // Fixed size roi, in the middle of the crop region
        val roi = Rect(0, 0, roiSize, roiSize)
        roi.offset(scalerCrop.centerX() - halfSize, scalerCrop.centerY() - halfSize)
        Logger.log(LogLevel.LOG_DEBUG, TAG + "roi " + roi)
        return roi
    }


    /**
     * The crop is the active area divided by the session zoom and kept centered. Example: an
     * active area of (0,0,4000,3000) at zoom 2 gives 2000x1500, which is shifted by (1000,750) to
     * (1000,750,3000,2250).
     */
    private fun getScalerCrop(characteristics: CameraCharacteristics) : Rect {
        val zoom = sessionData!!.zoom
        val activeArea = getActiveArea(characteristics)

        val width = activeArea.width() * (1.0f / zoom)
        val height = activeArea.height() * (1.0f / zoom)

        val crop = Rect(0, 0, width.toInt(), height.toInt())
        crop.offset(activeArea.centerX() - crop.centerX(), activeArea.centerY() - crop.centerY())

        Logger.log(LogLevel.LOG_DEBUG, TAG + "scaler crop " + crop + " WxH:" + crop.width() + "x" + crop.height() + " ratio:" + crop.width().toFloat() / crop.height() + " center:" + crop.centerX() + "," + crop.centerY())
        return crop
    }


    /**
     * Return the active area of the requested camera
     * The prefs are checked to see if 16:9 should be used instead.
     */
    private fun getActiveArea(characteristics: CameraCharacteristics): Rect {
        // The sensor's active pixel array is the coordinate space for the crop and the metering
        // regions.
        val activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect

        // Adjust for 16:9 aspect ratio
        if (prefs.getAspectRatio() == prefs.PREFS_ASPECT_RATIO_16_9)
            // For 16:9, the top and bottom are trimmed equally. Example: 4000x3000 gives a target
            // height of 4000*9/16 = 2250, so each side is inset by 375.
            activeArray.inset(0, ((activeArray.height() - (activeArray.width() * 9.0f / 16.0f)) / 2.0f).toInt())

        Logger.log(LogLevel.LOG_DEBUG, TAG + "active area " + activeArray + " WxH:" + activeArray.width() + "x" + activeArray.height() + " ratio:" + activeArray.width().toFloat() / activeArray.height() + " center:" + activeArray.centerX() + "," + activeArray.centerY())
        return activeArray
    }


    /**
     * Used for both the repeating preview and the single AF capture. Only completed results are
     * inspected, and the other callbacks do nothing.
     */
    private val streamingCallback = object : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            val afState = result.get(CaptureResult.CONTROL_AF_STATE)
            // A result without an AF state is ignored, and only changes from the last seen state
            // are logged.
            if (afState != null && lastAfState != afState) {
                lastAfState = afState
                Logger.log(LogLevel.LOG_DEBUG, TAG + "afState:" + afStateMap[lastAfState])
            }
        }

        override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) {}
        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {}
        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {}
    }
}
