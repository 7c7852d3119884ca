/*
 * Starts the Camera1 preview on the calling thread and then posts StartStreamingPreviewTask to the
 * session handler; if the camera or its parameters are missing, it only logs an error.
 */
package com.solralio.payment_sdk.scanner

import com.solralio.payment_sdk.scanner.Camera1Controller.Companion.TAG
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

internal class Camera1StartStreamingTask(internal val controller: Camera1Controller) : Runnable {
    override fun run() {
        if (controller.camera != null && controller.cameraParameters != null) {
            controller.camera?.startPreview()
            // Nothing is posted when sessionData or its handler is null, even though the preview
            // has started.
            controller.sessionData?.handler?.post(StartStreamingPreviewTask(this))
        } else {
            Logger.log(LogLevel.LOG_ERROR, "${TAG}startStreaming: Camera is closed")
        }
    }

}
