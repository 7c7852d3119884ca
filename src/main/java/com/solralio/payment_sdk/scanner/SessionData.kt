package com.solralio.payment_sdk.scanner

import android.graphics.SurfaceTexture
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.util.Size
import android.view.Surface

/**
 * Describes a single Camera2 Session setup
 */
data class SessionData(
    /**
     * All surfaces onto which receive the video stream
     */
    val captureSurfaces: List<Surface>,

    /**
     * Surfaces to receive the camera output based on streaming mode.
     */
    val streamSurfaces: List<Surface>,

    /**
     * Surface texture
     */
    val surfaceTexture: SurfaceTexture? = null,

    /**
     * Size of the surface texture
     */
    val surfaceTextureSize: Size? = null,

    /**
     * Size of JPEG.
     */
    val jpegSize: Size? = null,

    /**
     * Number of buffer for JPEG output.
     */
    val callbackBufferCnt: Int? = null,

    /**
     * Focus mode
     */
    val focusMode: String? = null,

    /**
     * Manual focus position
     */
    val manualFocusPosition: String? = null,

    /**
     * Whether the LED is active
     */
    val ledActive : Boolean,

    /**
     * Zoom
     */
    val zoom: Float,

    /**
     * A callback on session state update
     */
    val callback: (sessionState: SessionState) -> Unit,

    /**
     * Handler to call [callback] on
     */
    val handler: Handler
) {
    /**
     * Maps the focus mode string to a Camera2 AF mode; "manual", "fixed", null and any unknown
     * string all give CONTROL_AF_MODE_OFF.
     */
    fun getFocusMode2(): Int {
        return when (focusMode) {
            "auto" -> CaptureRequest.CONTROL_AF_MODE_AUTO
            "macro" -> CaptureRequest.CONTROL_AF_MODE_MACRO
            "continuous-picture" -> CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            "edof" -> CaptureRequest.CONTROL_AF_MODE_EDOF
            "manual", "fixed" -> CaptureRequest.CONTROL_AF_MODE_OFF
            else -> CaptureRequest.CONTROL_AF_MODE_OFF
        }
    }

    /**
     * Session state update type
     */
    enum class SessionState { CONFIGURED, CLOSED, FAILED, READY, ACTIVE }
}
