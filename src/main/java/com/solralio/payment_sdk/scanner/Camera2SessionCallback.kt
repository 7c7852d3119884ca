/*
 * Forwards each Camera2 capture-session state change to the session handler as its own task,
 * wrapping this callback so the task can reach the controller. Only onConfigured changes
 * controller state, by storing the session. Every other method just logs with the current camera
 * id and posts. When sessionData or its handler is null, nothing is posted.
 */
package com.solralio.payment_sdk.scanner

import android.hardware.camera2.CameraCaptureSession

import com.solralio.payment_sdk.scanner.Camera2Controller.Companion.TAG
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

class Camera2SessionCallback(internal val controller: Camera2Controller) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}Session.onConfigure CID:${controller.currentCameraId}")
        // If the device was closed before configuration finished, the session is not stored and no
        // configured task is posted.
        if (controller.cameraDevice == null) {
            return
        }
        // The session is stored before the task is posted, so SessionConfiguredTask finds it on
        // the controller.
        controller.cameraSession = session
        controller.sessionData?.handler?.post(SessionConfiguredTask(this))
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}Session.onConfigureFailed CID:${controller.currentCameraId}")
        controller.sessionData?.handler?.post(SessionConfigureFailedTask(this))
    }

    override fun onReady(session: CameraCaptureSession) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}Session.onReady CID:${controller.currentCameraId}")
        controller.sessionData?.handler?.post(SessionReadyTask(this))
    }

    override fun onActive(session: CameraCaptureSession) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}Session.onActive CID:${controller.currentCameraId}")
        controller.sessionData?.handler?.post(SessionActiveTask(this))
    }

    override fun onClosed(session: CameraCaptureSession) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}Session.onClosed CID:${controller.currentCameraId}")
        controller.sessionData?.handler?.post(SessionClosedTask(this))
    }
}
