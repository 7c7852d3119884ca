/*
 * Runs a camera preview for barcode scanning inside a fragment and hands preview frames to a
 * barcode processor. The lifecycle drives a chain of callbacks. onResume asks the camera
 * controller to set up, and setup completion checks the camera permission and opens a camera. The
 * OPENED state then sizes the outputs, transforms the preview texture and creates a session, and a
 * CONFIGURED session starts streaming frames into onPreviewFrame. The flags onSetupComplete and
 * sessionCreated, together with the lateinit sizes, carry state between these callbacks, and
 * onPause tears everything down in the reverse direction.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.scanner.ActionButton
import com.solralio.payment_sdk.scanner.AutoFitTextureView
import com.solralio.payment_sdk.scanner.Bracket
import com.solralio.payment_sdk.scanner.Camera1Controller
import com.solralio.payment_sdk.scanner.Camera2Controller
import com.solralio.payment_sdk.scanner.CameraController
import com.solralio.payment_sdk.scanner.CompareSizesByArea
import com.solralio.payment_sdk.scanner.ConfigData
import com.solralio.payment_sdk.scanner.OpenData
import com.solralio.payment_sdk.scanner.SessionData
import com.solralio.payment_sdk.scanner.SetupBarcodeData
import com.solralio.payment_sdk.scanner.SetupData
import com.solralio.payment_sdk.scanner.StreamingData
import com.solralio.payment_sdk.scanner.modelConfigParser
import com.solralio.payment_sdk.scanner.prefs
import com.solralio.payment_sdk.scanner.kpi.Kpi
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timer
import kotlin.math.absoluteValue

/**
 * Open so subclasses can override onSessionCallback. Layout, configData, handler, keepAlive,
 * aimSupported and the list-based onBarcodeResult come from ScannerFragment.
 */
open class CameraScannerFragment : ScannerFragment() {

    private val surfaceTextureListener: TextureView.SurfaceTextureListener = CameraScannerSurfaceTextureListener(this)

    /**
     * Set by the setup callback and cleared in onPause, so each resume waits for a fresh
     * controller setup before opening a camera.
     */
    private var onSetupComplete: Boolean = false
    /**
     * Assigned once in onActivityCreated. onResume, onPause and every click handler dereference
     * it, so they all depend on that call having run first.
     */
    internal lateinit var cameraController: CameraController
    private var timer: Timer? = null
    private var autoFocusTimer: Timer? = null
    /**
     * Set only when the user accepts the rationale snackbar and never cleared here, so the
     * rationale is offered at most once per fragment instance.
     */
    private var permissionRequested = false
    /**
     * Both sizes are assigned in setUpCameraOutputs and read by configureTransform and
     * createPreviewSession, which therefore must run after it.
     */
    private lateinit var jpegSize: Size
    private lateinit var previewSize: Size

    internal var barcodeProcessor: BarcodeProcessor? = null
    /**
     * Guards against creating a second session for the same open camera. It is set in
     * createPreviewSession and cleared on pause, close, or a FAILED or CLOSED session state.
     */
    internal var sessionCreated = false

    /**
     * Selects the Camera2 path only when a model config exists and its cameraApi equals 2. A
     * missing config falls back to Camera1.
     */
    private val useCamera2: Boolean
        get() {
            return modelConfigParser.modelConfig?.let {
                it.cameraApi == 2
            } ?: false
        }

    /**
     * Returns the model config's focusTriggerInterval when a config exists; otherwise it falls
     * back to AUTO_FOCUS_INTERVAL_DEF. The value is read once per startStreaming call.
     */
    private val autoFocusInterval: Long
        get() {
            return modelConfigParser.modelConfig?.let {
                return it.focusTriggerInterval
            } ?: AUTO_FOCUS_INTERVAL_DEF
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.camera_scanner, container, false)
        val intent = activity!!.intent
        // Runs before onViewCreated, which reads configData.rect, using the hosting activity's
        // intent.
        configure(intent)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The preview texture and the overlay get identical margins and size from configData.rect,
        // so the overlay's bracket and buttons line up with the visible preview.
        val autoFitTextureView = requireView().findViewById<View>(R.id.previewTexture) as AutoFitTextureView
        val marginsLayoutParams = autoFitTextureView.layoutParams as RelativeLayout.LayoutParams
        marginsLayoutParams.leftMargin = configData.rect.left
        marginsLayoutParams.topMargin = configData.rect.top
        marginsLayoutParams.width = configData.rect.width()
        marginsLayoutParams.height = configData.rect.height()

        val overlayLayout = requireView().findViewById<View>(R.id.overlay_layout) as ConstraintLayout
        val overlayLayoutParams = overlayLayout.layoutParams as RelativeLayout.LayoutParams
        overlayLayoutParams.leftMargin = configData.rect.left
        overlayLayoutParams.topMargin = configData.rect.top
        overlayLayoutParams.width = configData.rect.width()
        overlayLayoutParams.height = configData.rect.height()

        // Tapping the root layout outside the preview rect closes the scanner, just like the close
        // button.
        requireView().findViewById<View>(R.id.rootLayout)!!.setOnClickListener { activity!!.finish() }
        requireView().findViewById<View>(R.id.previewTexture)!!.setOnClickListener(PreviewClickListener)
        requireView().findViewById<View>(R.id.torch)!!.setOnClickListener(::onFlashClick)
        requireView().findViewById<View>(R.id.settings)!!.setOnClickListener(::onSettingsClick)
        requireView().findViewById<View>(R.id.close)!!.setOnClickListener { activity!!.finish() }
        requireView().findViewById<View>(R.id.camera_switch)!!.setOnClickListener(::onCameraSwitchClick)
        requireView().findViewById<View>(R.id.aim)!!.setOnClickListener(::onAimClick)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Starts the launch timings before the controller exists, so KPI_START measures from here
        // until the first preview frame.
        startKpi()
        super.onActivityCreated(savedInstanceState)
        // The controller type is fixed for the fragment's lifetime. A changed model config only
        // takes effect when a new fragment is created.
        cameraController =
            when {
                useCamera2 -> Camera2Controller()
                else -> Camera1Controller()
            }
    }

    override fun onResume() {
        super.onResume()

        startKpi()

        // Setup is asynchronous through the callback. Opening the camera normally happens in
        // onSetupComplete, not in this method.
        cameraController.setup(SetupData({ onSetupComplete() }, handler, activity!!))

        // Periodic task that runs every second while the fragment is resumed.
        timer = Timer().also { timer ->
            timer.scheduleAtFixedRate(OnResumeTimerTask(this), 1000L, 1000L)
        }

        // Only true if the controller invoked the setup callback synchronously inside setup above.
        // onPause resets the flag, so a plain resume waits for the callback instead.
        if (onSetupComplete) {
            openCamera()
        }

        val texture = requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!
        // If the texture survived the pause and a camera id is already known, outputs and the
        // transform are recomputed right away. Otherwise the listener is installed to react once
        // the surface becomes available.
        if (texture.isAvailable && cameraController.currentCameraId != null) {
            try {
                setUpCameraOutputs()
                configureTransform(
                    requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.width,
                    requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.height
                )
            } catch (e: Exception) {
                Logger.log(LogLevel.LOG_ERROR, "Camera setup error" + e)
                showErrorAndFinish()
            }

        } else {
            requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.surfaceTextureListener = surfaceTextureListener
        }
    }

    override fun onPause() {
        Log.d(TAG, "onPause start")
        // Resets torch and aim buttons to the off look because the camera is closed below and its
        // torch state is not kept.
        val offShape = ContextCompat.getDrawable(activity!!, R.drawable.button_off_shape)
        listOf(
            requireView().findViewById<ActionButton>(R.id.torch),
            requireView().findViewById<ActionButton>(R.id.aim)!!
        ).forEach {
            it?.let {
                it.background = offShape
            }
        }

        timer?.let {
            it.cancel()
        }
        autoFocusTimer?.cancel()

        // The processor is shut down before the camera is closed, so no frame is still being
        // handed to it while the controller releases buffers.
        barcodeProcessor?.shutdown()
        cameraController.closeCamera()
        cameraController.shutdown()

        // Clearing the KPIs lets the next startKpi in onResume begin all three measurements again.
        Kpi.instance.clear()
        sessionCreated = false

        onSetupComplete = false

        Logger.log(LogLevel.LOG_DEBUG, TAG + "onPause call super")
        super.onPause()
        Logger.log(LogLevel.LOG_DEBUG, TAG + "onPause end")
    }

    private fun onSetupComplete() {
        onSetupComplete = true
        Logger.log(LogLevel.LOG_DEBUG, TAG + "onSetupComplete")
        Logger.log(LogLevel.LOG_DEBUG,
                TAG + "backCameraId:" + cameraController.backCameraId + " " +
                        "frontCameraId:" + cameraController.frontCameraId)
        // Without the permission, the camera is not opened here. The snackbar's OK action requests
        // it, and onRequestPermissionsResult opens the camera on a grant.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                Snackbar.make(requireView().findViewById<RelativeLayout>(R.id.rootLayout)!!, R.string.permission_camera_rationale,
                        Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok) {
                    permissionRequested = true
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSIONS)
                }.show()
            }
        } else if (resumed) {
            openCamera()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CAMERA_PERMISSIONS) {
            // An empty result array, which Android delivers when the request is interrupted, is
            // handled as a denial.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Logger.log(LogLevel.LOG_ERROR, TAG + "Denied the Camera Permissions")
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
                builder.setTitle(resources.getString(R.string.permissions_error_title))
                builder.setMessage(resources.getString(R.string.error_permissions))
                // The dialog cannot be dismissed by touch, and DialogKeyListener handles keys, so
                // the app-info button is the intended way out.
                builder.setCancelable(false)
                builder.setOnKeyListener(DialogKeyListener)
                builder.setPositiveButton(R.string.appInfo) { dialog1, _ ->

                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's
                    // own settings page, where the user can grant the camera.
                    intent.data = Uri.parse("package:" + activity!!.packageName)

                    dialog1.dismiss()
                    startActivity(intent)
                }.show()
            } else {
                Logger.log(LogLevel.LOG_DEBUG, TAG + "Granted the Camera Permissions")
                if (resumed) {
                    openCamera()
                }
            }
        }
    }

    private fun openCamera() {
        // Camera facing: 0 is back, 1 is front.
        val cameraId = when {
            // The requested facing is used only if the controller reports that camera. If the
            // front camera is missing, for example, the first entry of cameraIds is opened
            // instead.
            configData.cameraFacing == 0 && cameraController.backCameraId != null -> {
                cameraController.backCameraId
            }
            configData.cameraFacing == 1 && cameraController.frontCameraId != null -> {
                cameraController.frontCameraId
            }
            // With no cameras at all, nothing is opened and the scanner stays on an empty preview.
            cameraController.cameraIds.isEmpty() -> {
                Logger.log(LogLevel.LOG_ERROR, TAG + "No cameras found!")
                return
            }
            else -> {
                cameraController.cameraIds[0]
            }
        }
        if (cameraId == null) {
            Logger.log(LogLevel.LOG_ERROR, TAG + "openCamera with cameraId = null")
            return
        }
        // Opening is asynchronous: onCameraState receives the state changes, and onFocusMove
        // receives focus start and stop events for the focus KPI.
        cameraController.openCamera(OpenData(cameraId, ::onCameraState, handler, ::onFocusMove))
    }

    private fun onCameraState(openState: OpenData.OpenState) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "onCameraState " + openState)
        if (OpenData.OpenState.OPENED == openState) {
            val texture = requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!
            // Both conditions matter. An unavailable texture has no surface to render into, and an
            // existing session must not be duplicated when OPENED is reported again.
            if (texture.isAvailable && !sessionCreated) {
                try {
                    setUpCameraOutputs()
                    configureTransform(
                        requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.width,
                        requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.height
                    )
                    createPreviewSession()
                } catch (e: Exception) {
                    Logger.log(LogLevel.LOG_ERROR, "Camera setup error" + e)
                    showErrorAndFinish()
                }
            }
        }
    }

    /**
     * Used between camera switches. Unlike onPause, it does not shut down the controller itself,
     * so openCamera can follow immediately.
     */
    private fun closeCamera() {
        barcodeProcessor?.shutdown()
        cameraController.closeCamera()
        sessionCreated = false

        // Cancel the auto-focus timer.
        autoFocusTimer?.cancel()

        // Set flash off state.
        requireView().findViewById<ActionButton>(R.id.torch)!!.also { flashButton ->
            val offShape = ContextCompat.getDrawable(activity!!, R.drawable.button_off_shape)
            flashButton.background = offShape
        }

    }

    private fun onFocusMove(start: Boolean) {
        // KPI handling on focus, only want the first time.
        if (Kpi.instance.contains(KPI_START_FOCUS) && !start) {
            val kpi = Kpi.instance.end(KPI_START_FOCUS)
            // total is endTime minus startTime in the Kpi's units, or null when no end time was
            // recorded, in which case the label shows "null".
            val total = kpi?.endTime?.let {
                kpi.startTime.let { start ->
                    it - start
                }
            }
            Logger.log(LogLevel.LOG_INFO, TAG + "KPI_START_FOCUS " + kpi + " total:" + total)
            // The view update is posted to the fragment's handler rather than done on whatever
            // thread delivered the focus callback.
            handler.post {
                requireView().findViewById<TextView>(R.id.firstFocusKpi)?.let {
                    it.text = total.toString()
                }
            }
        }

    }

    /**
     * Sets up member variables related to camera.
     */
    internal fun setUpCameraOutputs() {

        try {
            val windowManager = activity!!.windowManager
            val display = windowManager.defaultDisplay
            val displayRotation = display.rotation

            // Display size is expressed in the sensor's orientation. For example, a 1080x2340
            // portrait window with a sensor at 90 degrees is swapped to 2340x1080, clamped to
            // 1920x1080, and gives a desired ratio of about 1.78, which favours 16:9 sizes.
            val swappedDimensions = areDimensionsSwapped(displayRotation, cameraController.sensorOrientation)

            val windowSize = Point()
            activity!!.windowManager.defaultDisplay.getSize(windowSize)
            var displayWidth = if (swappedDimensions) windowSize.y else windowSize.x
            var displayHeight = if (swappedDimensions) windowSize.x else windowSize.y

            if (displayWidth > MAX_PREVIEW_WIDTH) {
                displayWidth = MAX_PREVIEW_WIDTH
            }
            if (displayHeight > MAX_PREVIEW_HEIGHT) {
                displayHeight = MAX_PREVIEW_HEIGHT
            }
            // Desired output size, taken from the custom rect or from the display.
            val desiredJpegSize = when {
                // A custom rect is swapped the same way, so a 600x800 rect on a swapped sensor
                // asks for 800x600.
                configData.customRect && swappedDimensions -> Size(configData.rect.height(), configData.rect.width())
                configData.customRect -> Size(configData.rect.width(), configData.rect.height())
                else -> Size(displayWidth, displayHeight)
            }

            cameraController.jpegSizes.let { jpegSizes ->
                jpegSize = chooseOptimalSize(jpegSizes, desiredJpegSize)
                Logger.log(LogLevel.LOG_DEBUG, TAG + "selected jpeg size:" + jpegSize + " from picture sizes " + jpegSizes)
            }
            // Preview and JPEG sizes are chosen independently from the same desired size, so they
            // may differ if the two lists offer different sizes.
            cameraController.previewSizes.let { previewSizes ->
                previewSize = chooseOptimalSize(previewSizes, desiredJpegSize)
                Logger.log(LogLevel.LOG_DEBUG, TAG + "selected preview size:" + previewSize + " from preview sizes " + previewSizes)
            }

            // With a custom rect, the view keeps the size set in onViewCreated. Otherwise the view
            // adopts the preview's aspect ratio, with width and height swapped in portrait.
            if (!configData.customRect) {

                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.setAspectRatio(previewSize.width, previewSize.height)
                } else {
                    requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.setAspectRatio(previewSize.height, previewSize.width)
                }
            }

            // The processor is told the chosen preview size and camera API, so it can interpret
            // the frames it will receive. It is only configured if a processor has been assigned.
            barcodeProcessor?.let {
                val version = if (useCamera2) {
                    SetupBarcodeData.CameraApi.API_2
                } else {
                    SetupBarcodeData.CameraApi.API_1
                }
                val setupData = SetupBarcodeData(
                    previewSize,
                    version,
                    configData.singleScan,
                    ::onBarcodeResult,
                    ::onProcessFrame,
                    handler,
                    activity!!)
                it.setup(setupData)
            }
        } catch (e: CameraAccessException) {
            Logger.log(LogLevel.LOG_ERROR, TAG + "Camera setup error" + e)
        } catch (e: NullPointerException) {
            Logger.log(LogLevel.LOG_ERROR, TAG + "Camera setup error" + e)
        }
    }

    /**
     * Configures the necessary [android.graphics.Matrix] transformation to the preview texture.
     * This method should be called after the camera preview size is determined in
     * setUpCameraOutputs
     * @param viewWidth The width of the preview texture
     * @param viewHeight The height of the preview texture
     */
    internal fun configureTransform(viewWidth: Int, viewHeight: Int) {

        val windowManager = activity!!.windowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        val matrix = Matrix()
        // The preview buffer is measured in sensor orientation, so its sides are swapped when the
        // sensor and the display disagree by 90 degrees.
        val swappedDimensions = areDimensionsSwapped(rotation, cameraController.sensorOrientation)

        var bufferWidth = previewSize.width
        var bufferHeight = previewSize.height

        if (swappedDimensions) {
            bufferWidth = previewSize.height
            bufferHeight = previewSize.width
        }

        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        val bufferRect = RectF(0f, 0f, bufferWidth.toFloat(), bufferHeight.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        // In landscape rotations, the buffer rect is centred on the view and the view is mapped
        // onto it. The result is then scaled up by the larger of the two view-to-preview ratios,
        // so the preview covers the view and any overflow is cropped.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            val scale = Math.max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width)
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            matrix.postScale(scale, scale, centerX, centerY)

        } else {
            // Ratios are height over width. For example, a 1080x1920 view (1.778) with a swapped
            // 720x1280 buffer (1.778) differs by less than RATIO_TOLERANCE and gets no transform.
            val viewRatio = viewHeight.toFloat() / viewWidth.toFloat()
            val bufferRatio = bufferHeight.toFloat() / bufferWidth.toFloat()

            if (!(Math.abs(viewRatio - bufferRatio) < RATIO_TOLERANCE)) {
                // Make sure to scale
                if (viewRatio < bufferRatio) {
                    // Scale height
                    matrix.postScale(1f, bufferRatio / viewRatio, centerX, centerY)
                } else {
                    // Scale width
                    matrix.postScale(viewRatio / bufferRatio, 1f, centerX, centerY)
                }
            }
            Logger.log(LogLevel.LOG_DEBUG, TAG + "swappedDimensions:" + swappedDimensions
                    + " viewRatio:" + viewRatio
                    + " previewRatio:" + bufferRatio)

        }

        Logger.log(LogLevel.LOG_DEBUG, TAG + "texture set transform " + matrix)
        requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.setTransform(matrix)
    }

    /**
     * Returns true when the display rotation and the sensor orientation are a quarter turn apart.
     * For example, ROTATION_0 with a 90-degree sensor gives true, and ROTATION_90 with a 90-degree
     * sensor gives false.
     */
    private fun areDimensionsSwapped(displayRotation: Int,
                                     sensorOrientation: Int): Boolean {
        var swappedDimensions = false
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 ->
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
            Surface.ROTATION_90, Surface.ROTATION_270 ->
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            else -> Logger.log(LogLevel.LOG_ERROR, TAG + "Display rotation is invalid: " + displayRotation)
        }
        return swappedDimensions
    }

    internal fun createPreviewSession() {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "createPreviewSession")
        // The flag is set before the asynchronous setup, so an OPENED state arriving in the
        // meantime does not start a second session.
        sessionCreated = true

        // The non-null assertion relies on callers having checked texture.isAvailable, as
        // onCameraState does.
        val texture = requireView().findViewById<AutoFitTextureView>(R.id.previewTexture)!!.surfaceTexture!!

        // We configure the size of default buffer to be the size of camera preview we want.
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)

        // This is the output Surface we need to start preview.
        val surface = Surface(texture)

        // Only the Camera2 path adds the processor's own surface as a second session target. A
        // missing processor surface is dropped by filterNotNull, which leaves the preview as the
        // only target.
        val targets = if (useCamera2) {
            listOf(surface, barcodeProcessor?.getSurface())
                    .filterNotNull()
        } else {
            listOfNotNull(surface)
        }

        // Zoom comes from the model config when one exists, and 1.0f applies otherwise.
        val zoom = modelConfigParser.modelConfig?.let { config ->
            config.zoom
        } ?: 1.0f

        val sessionData = SessionData(
                emptyList(),
                targets,
                texture,
                previewSize,
                jpegSize,
                CameraDevice.TEMPLATE_PREVIEW,
                configData.focusMode,
                configData.manualFocusPosition,
                configData.ledState,
                zoom,
                ::onSessionCallback,
                handler
        )
        // The session result arrives asynchronously in onSessionCallback, which starts streaming
        // once the session is CONFIGURED.
        cameraController.setupSession(sessionData)
    }

    /**
     * Passed as the metadata callback in startStreaming, and intentionally does nothing.
     */
    private fun onMetaData() {
    }

    /**
     * Every session state refreshes the controls, since torch support and the current camera may
     * have changed after a switch.
     */
    open fun onSessionCallback(sessionState: SessionData.SessionState) {
        requireView().findViewById<ActionButton>(R.id.torch)!!.also {
            it.visibility = if (cameraController.torchAllowed) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        // Show the settings button in the debug build and hide it in the production build.
        val productionBuild = isProductionBuild()
        // Settings stay hidden on builds that isProductionBuild identifies from Build.TYPE.
        requireView().findViewById<ActionButton>(R.id.settings)!!.let {
            it.visibility = if (productionBuild) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }

        // The KPI panel and the barcode label share one preference, so timing figures and the
        // decoded text appear together or not at all.
        requireView().findViewById<LinearLayout>(R.id.kpi_layout)!!.let {
            it.visibility = if (prefs.getKpiMode()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.barcodeLabel)!!.let {
            it.visibility = if (prefs.getKpiMode()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        requireView().findViewById<Bracket>(R.id.bracket)!!.let {
            it.visibility = (View.VISIBLE)
        }

        requireView().findViewById<ActionButton>(R.id.close)!!.let {
            it.visibility = (View.VISIBLE)
        }
        requireView().findViewById<ActionButton>(R.id.camera_switch)!!.let {
            // The switch button needs both the configured permission and at least two cameras
            // reported by the controller.
            val visibility = if (configData.allowCameraSwitch
                    && cameraController.cameraIds.size > 1) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            it.visibility = visibility
        }
        requireView().findViewById<ActionButton>(R.id.aim)!!.let {
            val visibility: Int = if (aimSupported) {
                // Aim is only offered on the back camera. After a switch to the front camera, the
                // button disappears even when aim is supported.
                val currCameraPredicate = (cameraController.currentCameraId == cameraController.backCameraId)
                if (currCameraPredicate) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            } else {
                View.INVISIBLE
            }
            it.visibility = visibility
        }

        when (sessionState) {
            SessionData.SessionState.CONFIGURED -> {
                startStreaming()
            }
            // Clearing the flag lets the next OPENED state build a new session.
            SessionData.SessionState.FAILED,
            SessionData.SessionState.CLOSED -> sessionCreated = false
            else -> {
            }
        }
    }

    internal fun showErrorAndFinish() {
        // A detached fragment has no activity, so no dialog is shown and nothing is finished.
        activity?.let { fragmentActivity ->
            AlertDialog.Builder(fragmentActivity)
                    .setTitle(R.string.camera_error)
                    .setMessage(R.string.camera_setup_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        // Finish the scanner.
                        activity?.finish()
                    }.show()
        }
    }

    private fun startStreaming() {
        // Frames are delivered through onPreviewFrame. The processor's background handler is
        // passed along and is null when there is no processor.
        val streamingData = StreamingData(
                ::onMetaData,
                ::onPreviewFrame,
                handler,
                barcodeProcessor?.backgroundHandler
        )
        cameraController.startStreaming(streamingData)
        // The periodic focus trigger runs only in the triggered focus mode from prefs. Other modes
        // rely on the controller's own focusing.
        if (prefs.getFocusMode() == prefs.PREFS_FOCUS_MODE_TRIGGERED) {
            // Create a auto focus timer.
            val autoFocusInterval = this.autoFocusInterval
            // Not a daemon timer, so it keeps its thread until it is cancelled in closeCamera or
            // onPause. The first trigger fires after one full interval.
            Timer("autoFocus trigger", false).also { timer ->
                autoFocusTimer = timer
                timer.scheduleAtFixedRate(
                        object : TimerTask() {
                            override fun run() {
                                // The task runs on the Timer's thread, and the check skips
                                // triggers while the camera is closing or reopening during a
                                // switch.
                                if (cameraController.openState == OpenData.OpenState.OPENED) {
                                    cameraController.triggerAutoFocus()
                                }
                            }
                        },
                        autoFocusInterval,
                        autoFocusInterval)
            }
        }
    }

    private fun onPreviewFrame(bytes: ByteArray, width: Int, height: Int) {
        // Only the first frame after startKpi completes this measurement. The open time is
        // reported with 0 when no total could be computed.
        if (Kpi.instance.contains(KPI_START)) {
            val kpi = Kpi.instance.end(KPI_START)
            val total = kpi?.endTime?.let {
                kpi.startTime.let { start ->
                    it - start
                }
            }
            Logger.log(LogLevel.LOG_INFO, TAG + "KPI_START " + kpi +
                    " total:" + total)

            Kpi.notifyVerilytics(VP_KPI_OPEN, true, total ?: 0L, "success", activity!!)
            handler.post {
                requireView().findViewById<TextView>(R.id.firstPreviewKpi)?.let {
                    it.text = total.toString()
                }
            }
        }

        barcodeProcessor?.let {
            // The buffer is handed back to the controller in the processor's completion callback,
            // so it is not reused while the processor still reads it.
            it.process(bytes, width, height) {
                cameraController.returnBuffer(bytes)
            }
        }
    }

    private fun onProcessFrame(processingTime: Long) {
        handler.post {
            requireView().findViewById<TextView>(R.id.frameProcessing)?.let {
                it.text = processingTime.toString()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onBarcodeResult(barcodeResult: BarcodeResult?) {
        // Time to the first barcode result. toString turns a missing end time into the text "null"
        // for the label.
        if (Kpi.instance.contains(KPI_START_BARCODE)) {
            val kpi = Kpi.instance.end(KPI_START_BARCODE)
            val total = kpi?.endTime?.let {
                kpi.startTime.let { start ->
                    it - start
                }
            }.toString()

            handler.post {
                requireView().findViewById<TextView>(R.id.firstBarcodeKpi)?.let {
                    it.text = total
                }
            }

            Logger.log(LogLevel.LOG_INFO, TAG + "KPI_START_BARCODE " + kpi +
                    " total:" + total)
        }
        // Converts the single nullable result into the list form the shared handler expects, with
        // null becoming an empty list.
        onBarcodeResult(
            barcodeResult?.let { listOf(it) } ?: emptyList(),
            requireView().findViewById<TextView>(R.id.barcodeLabel),
            requireView().findViewById<TextView>(R.id.barcodeProcessing)!!
        )
    }

    /**
     * Starts KPI capture.
     */
    private fun startKpi() {
        // Called from both onActivityCreated and onResume. The guard keeps the first resume from
        // restarting timers begun at creation, and after onPause clears them, the next resume
        // starts all three again.
        if (!Kpi.instance.contains(KPI_START)) {
            Kpi.instance.start(KPI_START)
            Kpi.instance.start(KPI_START_FOCUS)
            Kpi.instance.start(KPI_START_BARCODE)
        }
    }

    private fun onFlashClick(view: View) {
        keepAlive()

        // Flips the controller's torch and then mirrors the new state on the button background.
        val torch = !cameraController.torch
        cameraController.torch = torch

        val shape = if (torch) {
            R.drawable.button_on_shape
        } else {
            R.drawable.button_off_shape
        }

        requireView().findViewById<ActionButton>(R.id.torch)!!
            .background = ContextCompat.getDrawable(
            activity!!, shape
        )
    }

    private fun onCameraSwitchClick(view: View) {
        keepAlive()

        // If the aim button was on, switch it off while camera switch is being performed.
        requireView().findViewById<ActionButton>(R.id.aim)!!.also { button: ActionButton ->
            enableAim(button, false)
        }
        // Camera facing: 0 is back, 1 is front.
        val cameraFacing = when {
            // Facing flips only if the other camera exists. Otherwise the configured facing is
            // kept, and the same camera is simply reopened.
            cameraController.currentCameraId == cameraController.backCameraId
                    && cameraController.frontCameraId != null -> {
                1
            }
            cameraController.currentCameraId == cameraController.frontCameraId
                    && cameraController.backCameraId != null -> {
                0
            }
            else -> {
                configData.cameraFacing
            }
        }
        // configData is rebuilt with the new facing, because openCamera reads cameraFacing from
        // it. Other fields are copied, apart from the second argument, which is fixed to true.
        configData = ConfigData(
                configData.rect,
                true,
                configData.beep,
                configData.singleScan,
                configData.allowCameraSwitch,
                configData.ledState,
                cameraFacing,
                configData.focusMode,
                configData.manualFocusPosition)

        // The close must finish before the reopen so that sessionCreated is false and
        // onCameraState builds a fresh session for the new camera.
        closeCamera()
        Logger.log(LogLevel.LOG_DEBUG, TAG + "configData " + configData)
        openCamera()
    }

    companion object {
        const val VP_ACTION_KPI_PARTIAL = "com.solralio.verilyticsservice.KPI_PARTIAL"
        const val VP_ACTION_KPI_RESULT = "com.solralio.verilyticsservice.KPI_RESULT"
        const val KPI_RECEIVER_PERMISSION = "com.solralio.permission.VERILYTICS_KPI_RECEIVE"
        const val VERILYTICS_PACKAGE = "com.solralio.verilyticsservice"
        const val VP_KPI_OPEN = "SCANNER_CAMERA_OPEN"
        const val VP_EXTRA_KPI_NAME = "kpi_name"
        const val VP_EXTRA_PARTIAL_KPI_NAME = "kpiName"
        const val VP_EXTRA_KPI_DURATION = "kpi_duration"
        const val VP_EXTRA_KPI_REASON = "kpi_reason"
        const val VP_EXTRA_KPI_SUCCESS = "kpi_success"
        const val VP_EXTRA_PARTIAL_KPI_TIMESTAMP = "timestamp"
        const val VP_EXTRA_PARTIAL_KPI_ISSTART = "isStart"

        const val CAMERA_PERMISSIONS = 1
        /**
         * Keys into Kpi for the time to the first preview frame, the first focus stop and the
         * first barcode result. All three are started together in startKpi.
         */
        private const val KPI_START = "kpi_start"
        private const val KPI_START_FOCUS = "kpi_start_focus"
        private const val KPI_START_BARCODE = "kpi_start_barcode"
        private const val SECURE = "_secure"
        private const val USER = "user"

        /**
         * Prefixed to log messages throughout the class.
         */
        internal val TAG = CameraScannerFragment::class.java.simpleName

        /**
         * Upper bound for the desired preview width.
         */
        private const val MAX_PREVIEW_WIDTH = 1920

        /**
         * Upper bound for the desired preview height.
         */
        private const val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Default auto-focus trigger interval in milliseconds, used when the model config gives none.
         */
        private val AUTO_FOCUS_INTERVAL_DEF = 1500L

        /**
         * An absolute tolerance on width over height ratios, used both in size selection and in
         * the transform's ratio check.
         */
        private const val RATIO_TOLERANCE = 0.01f

        /**
         * These evaluate to about 1.778 and 1.333. 960x720 and 1280x960 both match 4:3 within the
         * tolerance.
         */
        private const val RATIO_16_9 = 1280F / 720F
        private const val RATIO_4_3 = 1280F / 960F

        private val PREFERRED_16_9_SIZE = Size(1280, 720)
        private val PREFERRED_4_3_SIZE = Size(960, 720)
        private val PREFERRED_4_3_SIZE_ALT = Size(1280, 960)

        /**
         * Groups the choices into 16:9 and 4:3 lists. For example, a desired 1920x1080 with
         * {1920x1080, 1280x720, 640x480} picks 1280x720, and a desired 1440x1080 picks 960x720 if
         * offered, else 1280x960, else the maximum under CompareSizesByArea.
         */
        @JvmStatic
        private fun chooseOptimalSize(choices: List<Size>, desiredSize: Size): Size {
            // Collect the supported resolutions that have a 16:9 aspect ratio
            val biggerTags16x9 = ArrayList<Size>()
            choices.forEach { option: Size ->
                val aspectRatio = option.width.toFloat() / option.height.toFloat()
                if (Math.abs(aspectRatio - RATIO_16_9) < RATIO_TOLERANCE) {
                    biggerTags16x9.add(option)
                }
            }
            // Collect the supported resolutions that have a 4:3 aspect ratio
            val biggerTags4x3 = ArrayList<Size>()
            choices.forEach { option: Size ->
                val aspectRatio = option.width.toFloat() / option.height.toFloat()
                if (Math.abs(aspectRatio - RATIO_4_3) < RATIO_TOLERANCE) {
                    biggerTags4x3.add(option)
                }
            }

            val desiredRatio = desiredSize.width.toFloat() / desiredSize.height.toFloat()
            return when {
                // Ties between the two ratios go to 4:3. A desired size closer to 16:9 still falls
                // through to the 4:3 checks when no 16:9 size exists.
                desiredRatio.minus(RATIO_16_9).absoluteValue < desiredRatio.minus(RATIO_4_3).absoluteValue
                        && biggerTags16x9.isNotEmpty() -> {
                    when {
                        biggerTags16x9.contains(PREFERRED_16_9_SIZE) -> PREFERRED_16_9_SIZE
                        else -> Collections.max(biggerTags16x9, CompareSizesByArea())
                    }
                }
                biggerTags4x3.contains(PREFERRED_4_3_SIZE) -> PREFERRED_4_3_SIZE
                biggerTags4x3.contains(PREFERRED_4_3_SIZE_ALT) -> PREFERRED_4_3_SIZE_ALT
                biggerTags4x3.isNotEmpty() -> Collections.max(biggerTags4x3, CompareSizesByArea())
                else -> choices[0]
            }
        }

        @JvmStatic
        private fun isProductionBuild(): Boolean {
            // Build.TYPE is compared exactly with USER, or must end with SECURE, to count as
            // production.
            return Build.TYPE == USER || Build.TYPE.endsWith(SECURE)
        }
    }
}
