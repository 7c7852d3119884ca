/*
 * Tracks the Camera2 device lifecycle on the controller and carries out any action deferred while
 * an open or close was in progress. Each callback first updates cameraDevice and openState, then
 * reads deferredAction. NONE posts a notification task to the open handler, while a matching
 * deferred action is cleared and runs instead of the notification.
 */
package com.solralio.payment_sdk.scanner

import android.hardware.camera2.CameraDevice

import com.solralio.payment_sdk.scanner.Camera2Controller.Companion.TAG
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

class Camera2StateCallback(internal val controller: Camera2Controller) : CameraDevice.StateCallback() {
    override fun onOpened(device: CameraDevice) {
        Logger.log(
            LogLevel.LOG_DEBUG, "${TAG}StateCallback.onOpened " +
                    "CID:${device.id} " +
                    "deferredAction:${controller.deferredAction}"
        )
        controller.cameraDevice = device
        controller.currentCameraId = controller.cameraDevice?.id
        controller.openState = OpenData.OpenState.OPENED
        // Deferred values that do not apply to an open, such as OPEN_AFTER_CLOSE, are ignored here
        // and left as they are.
        when (controller.deferredAction) {
            DeferredAction.NONE -> {
                controller.openData?.handler?.post(StateOpenedTask(this))
            }
            // A close was requested while opening, so the opened task is not posted and the new
            // device is closed at once; the flag is cleared first.
            DeferredAction.CLOSE_AFTER_OPEN -> {
                controller.deferredAction = DeferredAction.NONE
                controller.closeCamera()
            }
            else -> Unit
        }
    }

    override fun onClosed(device: CameraDevice) {
        Logger.log(
            LogLevel.LOG_DEBUG, "${TAG}StateCallback.onClosed " +
                    "CID:${device?.id} " +
                    "deferredAction:${controller.deferredAction}"
        )
        controller.cameraDevice = null
        controller.openState = OpenData.OpenState.CLOSED
        when (controller.deferredAction) {
            DeferredAction.NONE -> {
                controller.openData?.handler?.post(StateClosedTask(this))
            }
            DeferredAction.OPEN_AFTER_CLOSE -> {
                // Without openData the flag stays OPEN_AFTER_CLOSE and nothing reopens; otherwise
                // the camera reopens with the last open request.
                if (controller.openData != null) {
                    controller.deferredAction = DeferredAction.NONE
                    controller.openCamera(controller.openData!!)
                }
            }
            else -> Unit
        }
    }

    override fun onDisconnected(device: CameraDevice) {
        Logger.log(
            LogLevel.LOG_DEBUG, "${TAG}StateCallback.onDisconnected " +
                    "CID:${device.id} " +
                    "deferredAction:${controller.deferredAction}"
        )
        controller.cameraDevice = null
        // cameraDevice is cleared before close(), and calling close() makes the framework report
        // onClosed later, so the closed path can run after this one.
        device.close()
        controller.openState = OpenData.OpenState.CLOSED
        when (controller.deferredAction) {
            DeferredAction.NONE -> {
                controller.openData?.handler?.post(StateDisconnectedTask(this))
            }
            DeferredAction.OPEN_AFTER_CLOSE -> {
                if (controller.openData != null) {
                    controller.deferredAction = DeferredAction.NONE
                    controller.openCamera(controller.openData!!)
                }
            }
            else -> Unit
        }
    }

    override fun onError(device: CameraDevice, error: Int) {
        Logger.log(LogLevel.LOG_DEBUG, "${TAG}StateCallback.onError CID:${device.id} error:${error}")
        // Reuses the disconnect handling, so with no deferred action both StateDisconnectedTask
        // and then StateErrorTask are posted; the error code appears only in the log.
        onDisconnected(device)
        controller.openData?.handler?.post(StateErrorTask(this))
    }
}
