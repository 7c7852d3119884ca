/*
 * Passes each non-null preview frame, with the fixed preview size, to the streaming handler's
 * onPreviewFrame callback.
 */
package com.solralio.payment_sdk.scanner

import android.hardware.Camera
import android.util.Size

internal class SetupSessionPreviewCallback(private val setupSessionTask: Camera1SetupSessionTask, private val previewSize: Size) :
    Camera.PreviewCallback {

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (data == null) return

        // streamingData is read for every frame; once the camera is released it is null and frames
        // are dropped.
        setupSessionTask.controller.streamingData?.let { streamData ->
            streamData.previewFrameHandler?.post(object :Runnable{
                override fun run() {
                    streamData.onPreviewFrame?.invoke(data, previewSize.width, previewSize.height)
                }
            })
        }
    }
}
