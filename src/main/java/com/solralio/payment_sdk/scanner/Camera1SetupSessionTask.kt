/*
 * Configures a Camera1 preview session on the controller's camera, then reports back through the
 * handler held in sessionData. run first checks that the camera, its cached parameters and both
 * sizes are present. It then changes the cached Camera.Parameters in a fixed order (sizes,
 * anti-banding, scene, focus, stabilization, areas, fps), may turn on the torch, and writes the
 * parameters to the camera in one assignment. If a callback buffer count is given, it queues that
 * many NV21-sized buffers and sets a buffered preview callback. It then posts the completion task;
 * if a precondition fails, it posts the error task instead.
 */
package com.solralio.payment_sdk.scanner

import android.graphics.ImageFormat
import android.hardware.Camera
import android.util.Range

import com.solralio.payment_sdk.scanner.Camera1Controller.Companion.TAG
import com.solralio.payment_sdk.scanner.Camera1Controller.Companion.chooseFpsRange
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

/**
 * Runnable that holds the controller and the session request; SetupSessionPreviewCallback and the
 * completion and error tasks get this instance, so they can reach both fields.
 */
internal class Camera1SetupSessionTask(internal val controller: Camera1Controller, internal val sessionData: SessionData) :
    Runnable {
    override fun run() {
        // The camera, its cached parameters, the surface texture size and the jpeg size must all
        // be present; if any is null the error task is posted instead.
        if (controller.camera != null && controller.cameraParameters != null &&
            sessionData.surfaceTextureSize != null && sessionData.jpegSize != null) {
            // The fields are nullable and read again here, so these lets give non-null locals;
            // parameters is the same object as controller.cameraParameters, so every setter below
            // changes that cached object.
            controller.camera?.let { camera ->
                controller.cameraParameters?.let { parameters ->
                    sessionData.surfaceTextureSize?.let { size ->
                        sessionData.jpegSize?.let { jpegSize ->
                            camera.setPreviewTexture(sessionData.surfaceTexture)
                            //---------- preview size ---------
                            parameters.setPreviewSize(size.width, size.height)
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.previewSize=" + size
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.previewFormat=" + parameters.previewFormat
                            )
                            // The picture size comes from jpegSize and is set on its own, apart
                            // from the preview size.
                            parameters.setPictureSize(jpegSize.width, jpegSize.height)
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.pictureSize=" + jpegSize
                            )
                            //---------- anti-banding ---------
                            if (parameters.supportedAntibanding?.contains(Camera.Parameters.ANTIBANDING_OFF) == true) {
                                // ANTIBANDING_OFF is only chosen when the device lists it; a null
                                // supported list counts as unsupported because of the == true
                                // check.
                                parameters.antibanding = Camera.Parameters.ANTIBANDING_OFF
                                Logger.log(
                                    LogLevel.LOG_DEBUG,
                                    TAG + "parameters.antibanding=" + parameters.antibanding
                                )
                            }
                            //---------- scene modes ---------
                            if (parameters.supportedSceneModes?.contains(Camera.Parameters.SCENE_MODE_AUTO) == true) {
                                // SCENE_MODE_AUTO is likewise set only when listed; otherwise the
                                // scene mode keeps its current value.
                                parameters.sceneMode = Camera.Parameters.SCENE_MODE_AUTO
                                Logger.log(
                                    LogLevel.LOG_DEBUG,
                                    TAG + "parameters.sceneMode=" + parameters.sceneMode
                                )
                            }
                            //---------- focus modes ---------
                            if (parameters.supportedFocusModes?.contains(sessionData.focusMode) == true) {
                                // The requested focus mode wins when the device supports it;
                                // otherwise continuous-picture is the fallback; if neither is
                                // listed, the focus mode is left unchanged.
                                parameters.focusMode = sessionData.focusMode
                            } else if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                            }
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.focusMode=" + parameters.focusMode
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.supportedFocusModes=" + parameters.supportedFocusModes
                            )
                            // This block only runs for the literal mode "manual", whether or not
                            // the device accepted it as focusMode above.
                            if (sessionData.focusMode == "manual") {
                                // get returns null when the key is absent, so a camera without
                                // this string key skips the manual-position setup.
                                var supported = parameters.get("manual-focus-modes")
                                if (supported != null && supported.contains("diopter-mode")) {
                                    parameters["manual-focus-pos-type"] = "diopter-mode"
                                    // Without a position, the position type is still set to
                                    // diopter-mode, but no position value is written.
                                    if(sessionData.manualFocusPosition != null){
                                        parameters["manual-focus-position"] = sessionData.manualFocusPosition
                                    }
                                }
                            }
                            // These four logs read the keys back from the parameters; a key the
                            // device never set logs as null.
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.manual-focus-pos-type=" + parameters["manual-focus-pos-type"]
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.manual-focus-position=" + parameters["manual-focus-position"]
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.min-focus-pos-diopter=" + parameters["min-focus-pos-diopter"]
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.max-focus-pos-diopter=" + parameters["max-focus-pos-diopter"]
                            )

                            //---------- video stabilization ---------
                            if (parameters.isVideoStabilizationSupported) {
                                // Stabilization is only switched off where it is reported as
                                // supported; the log below shows the value either way.
                                parameters.videoStabilization = false
                            }
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.videoStabilization=" + parameters.videoStabilization
                            )

                            // One area built from the controller's ROI serves as both the metering
                            // and the focus area; its weight of 100 lies within the API's allowed
                            // range of 1 to 1000.
                            val meteringArea = Camera.Area(controller.getRoi(), 100)

                            //---------- metering areas ---------
                            if (parameters.maxNumMeteringAreas > 0) {
                                // Areas are only set when the device allows at least one; with a
                                // maximum of 0, the setter would be rejected.
                                val meteringAreas = listOf(meteringArea)
                                parameters.meteringAreas = meteringAreas
                            }
                            //---------- focus areas---------
                            if (parameters.maxNumFocusAreas > 0) {
                                val focusAreas = listOf(meteringArea)
                                parameters.focusAreas = focusAreas
                            }
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.meteringAreas=" + parameters.meteringAreas
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.focusAreas=" + parameters.focusAreas
                            )
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "parameters.whiteBalance=" + parameters.whiteBalance
                            )

                            //---------- fps range ---------
                            val fpsRanges: MutableList<IntArray> = parameters.supportedPreviewFpsRange
                            // How chooseFpsRange picks a range is defined in Camera1Controller;
                            // the full list is kept so it can be logged below.
                            val fpsRange: Range<Int> = chooseFpsRange(fpsRanges)
                            // Camera1 gives these bounds in frames per second times 1000, so a
                            // range of 15 to 30 fps is passed as 15000 and 30000.
                            parameters.setPreviewFpsRange(fpsRange.lower, fpsRange.upper)
                            Logger.log(
                                LogLevel.LOG_DEBUG,
                                TAG + "selected fps range: " + fpsRange
                            )
                            // Builds a debug string of all supported ranges; for example
                            // [15000,30000] and [30000,30000] log as
                            // "[15000,30000,],[30000,30000,],".
                            val sb = StringBuilder()
                            for (range in fpsRanges) {
                                sb.append('[')
                                for (r in range) {
                                    sb.append(r).append(',')
                                }
                                sb.append("],")
                            }
                            Logger.log(LogLevel.LOG_DEBUG, TAG + "ranges=" + sb)
                            if (sessionData.ledActive) {
                                // The torch is only touched when the LED is requested, and this
                                // happens before the parameters are written to the camera.
                                controller.torch(sessionData.ledActive, false)
                            }
                            // No parameter change above reaches the device until this single write
                            // of the cached parameters.
                            controller.camera?.parameters = controller.cameraParameters
                            // With no buffer count, no buffers or buffered callback are installed,
                            // and the completion task is still posted.
                            sessionData.callbackBufferCnt?.let { callbackBufferCnt ->
                                // NV21 frame size in bytes
                                val bytes =
                                    size.width * size.height * ( ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8.0f )
                                // The range 1..n runs n times, so a count of 0 or less adds no
                                // buffers, yet the callback is still set; e.g. at 640x480, each of
                                // 3 buffers holds 640*480*1.5 = 460800 bytes, since NV21 uses 12
                                // bits per pixel.
                                for( i in 1..callbackBufferCnt){
                                    Logger.log(LogLevel.LOG_DEBUG, "${TAG}add buffer of size:${bytes}")
                                    // toInt drops any fraction of the float size.
                                    controller.camera?.addCallbackBuffer( ByteArray(bytes.toInt()))
                                }
                                // With this callback, the camera fills only buffers queued through
                                // addCallbackBuffer and drops frames while none are queued.
                                controller.camera?.setPreviewCallbackWithBuffer(SetupSessionPreviewCallback(this,size))
                            }
                            // Completion is posted only after the parameters are applied and any
                            // buffers are queued.
                            sessionData.handler.post(SetupSessionCompletionTask(this))
                        }
                    }
                }
            }
        } else {
            Logger.log(LogLevel.LOG_ERROR, "${TAG}startStreaming: Camera is closed")
            // The error task goes to the same session handler, so the caller gets one of the two
            // outcomes for each valid run.
            sessionData.handler.post(SetupSessionErrorTask(this))
        }
    }


}
