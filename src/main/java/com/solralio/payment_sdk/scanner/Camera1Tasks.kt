package com.solralio.payment_sdk.scanner

import android.hardware.Camera
import com.solralio.payment_sdk.scanner.Camera1Controller.Companion.TAG
import com.solralio.payment_sdk.scanner.OpenData.OpenState
import com.solralio.payment_sdk.scanner.SessionData.SessionState
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

/**
 * Reports an opened camera on the open handler.
 */
internal class OpenSuccessTask(private val openData: OpenData) : Runnable {
    override fun run() {
        openData.callback(OpenState.OPENED)
    }
}

/**
 * Reports a camera that failed to open on the open handler.
 */
internal class OpenFailureTask(private val openData: OpenData) : Runnable {
    override fun run() {
        openData.callback(OpenState.ERROR)
    }
}

/**
 * Passes focus movement start and end to the open data's focus callback, on its handler.
 */
@Suppress("DEPRECATION")
internal class AutoFocusMoveListener(private val openData: OpenData) : Camera.AutoFocusMoveCallback {
    override fun onAutoFocusMoving(start: Boolean, camera: Camera?) {
        // Posting moves the report off the calling thread onto the open data's handler; a null
        // focus callback is skipped.
        openData.handler.post { openData.focusMoveCallback?.invoke(start) }
    }
}

/**
 * Only logs the outcome of a triggered focus; no state changes on success or failure.
 */
@Suppress("DEPRECATION")
internal object TriggerAutoFocusCallback : Camera.AutoFocusCallback {
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "onAutoFocus success:" + success)
    }
}

/**
 * Orders fps ranges by their maximum, then by their minimum, so the greatest is the fastest and
 * steadiest range.
 */
internal object ChooseFpsRangeResultComparator : Comparator<IntArray> {
    override fun compare(a: IntArray, b: IntArray): Int {
        // Element 1 is the maximum and element 0 the minimum. For example, [15000,30000] <
        // [30000,30000] (same max, lower min) < [7000,60000] (higher max).
        return if (a[1] != b[1]) a[1].compareTo(b[1]) else a[0].compareTo(b[0])
    }
}

/**
 * Reads sessionData without a null check, unlike the streaming tasks, which tolerate cleared
 * session data.
 */
internal class SetupSessionCompletionTask(private val task: Camera1SetupSessionTask) : Runnable {
    override fun run() {
        task.sessionData.callback(SessionState.CONFIGURED)
    }
}

internal class SetupSessionErrorTask(private val task: Camera1SetupSessionTask) : Runnable {
    override fun run() {
        task.sessionData.callback(SessionState.FAILED)
    }
}

internal class StartStreamingPreviewTask(private val task: Camera1StartStreamingTask) : Runnable {
    override fun run() {
        // Session data may be cleared before this runs; then the ACTIVE report is dropped.
        task.controller.sessionData?.callback?.invoke(SessionState.ACTIVE)
    }
}

internal class StopStreamingPreviewTask(private val task: Camera1StopStreamingTask) : Runnable {
    override fun run() {
        task.controller.sessionData?.callback?.invoke(SessionState.READY)
    }
}
