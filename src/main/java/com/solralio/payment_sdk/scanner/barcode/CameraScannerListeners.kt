package com.solralio.payment_sdk.scanner.barcode

import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import com.solralio.payment_sdk.scanner.OpenData
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.util.TimerTask

/**
 * Continues the camera setup once the preview surface exists, when the camera opened before it.
 */
internal class CameraScannerSurfaceTextureListener(private val fragment: CameraScannerFragment) :
    TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        // Setup runs only when the camera is already open and no session exists, so a later
        // surface event doesn't repeat it.
        if (fragment.cameraController.openState == OpenData.OpenState.OPENED && !fragment.sessionCreated) {
            try {
                fragment.setUpCameraOutputs()
                fragment.configureTransform(width, height)
                fragment.createPreviewSession()
            } catch (e: Exception) {
                Logger.log(LogLevel.LOG_ERROR, "Camera setup error" + e)
                fragment.showErrorAndFinish()
            }
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        // The transform is recomputed on every resize so the preview keeps matching the new view
        // size.
        fragment.configureTransform(width, height)
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
}

/**
 * Takes taps on the preview, so that only taps outside it reach the root layout, which closes the
 * scanner.
 */
internal object PreviewClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        Logger.log(LogLevel.LOG_DEBUG, CameraScannerFragment.TAG + "preview tapped")
    }
}

/**
 * Runs every second while the scanner is resumed and logs the camera state.
 */
internal class OnResumeTimerTask(private val fragment: CameraScannerFragment) : TimerTask() {
    /**
     * Runs on the timer's thread and only reads state for trace logging.
     */
    override fun run() {
        Logger.log(
            LogLevel.LOG_TRACE, CameraScannerFragment.TAG + "camera:" +
                    fragment.cameraController.openState + " session:" + fragment.sessionCreated
        )
    }
}

/**
 * Keeps the back key from closing the permission dialog, whose only way out is its button.
 */
internal object DialogKeyListener : DialogInterface.OnKeyListener {
    /**
     * Returning true consumes only the back key; every other key gets default dialog handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK
}
