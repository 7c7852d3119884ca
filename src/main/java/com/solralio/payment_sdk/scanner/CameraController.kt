package com.solralio.payment_sdk.scanner

import android.hardware.camera2.CameraAccessException
import android.util.Size

/**
 * Camera controller interface
 */
interface CameraController {

    /**
     * Camera ids
     */
    val cameraIds: List<String>
    /**
     * Preview sizes
     */
    val previewSizes: List<Size>
    /**
     * JPEG sizes
     */
    val jpegSizes: List<Size>
    /**
     * Sensor orientation
     */
    val sensorOrientation: Int
    /**
     * Open state
     */
    var  openState: OpenData.OpenState
    /**
     * Torch allowed
     */
    val torchAllowed: Boolean
    /**
     * Torch
     */
    var torch: Boolean
    /**
     * Current camera id
     */
    var currentCameraId: String?
    /**
     * Front camera id
     */
    var frontCameraId: String?
    /**
     * Back camera id
     */
    var backCameraId: String?
    /**
     * Setup
     */
    fun setup(setupData: SetupData)

    /**
     * Open camera
     */
    fun openCamera(openData: OpenData)
    /**
     * Setup session
     */
    fun setupSession(sessionData: SessionData)
    /**
     * Start streaming
     */
    fun startStreaming(streamingData: StreamingData)
    /**
     * Stop streaming
     */
    @Throws(CameraAccessException::class)
    fun stopStreaming()
    /**
     * Returns a buffer back
     */
    fun returnBuffer(buffer: ByteArray) {}

    /**
     * Trigger the camera to auto focus
     */
    fun triggerAutoFocus()

    /**
     * Close camera
     */
    fun closeCamera()
    /**
     * Shutdown
     */
    fun shutdown()

    companion object {
        // This is a shared constant value; which member takes it cannot be read from this
        // interface.
        const val MANUAL = "manual"
    }
}
