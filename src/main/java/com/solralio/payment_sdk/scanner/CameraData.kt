package com.solralio.payment_sdk.scanner

import android.hardware.camera2.CameraCharacteristics

/**
 * Camera data
 */
data class CameraData(val cameraId: String, val characteristics: CameraCharacteristics)
