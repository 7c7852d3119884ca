package com.solralio.payment_sdk.scanner

import com.solralio.payment_sdk.scanner.OpenData.OpenState
import com.solralio.payment_sdk.scanner.SessionData.SessionState

/**
 * Tasks that report Camera2 session and device states on the handlers of the session and open
 * data.
 */
internal class SessionConfiguredTask(private val callback: Camera2SessionCallback) : Runnable {
    override fun run() {
        // sessionData is read when the task runs, not when it is posted, so a session cleared in
        // between drops the report.
        callback.controller.sessionData?.callback?.invoke(SessionState.CONFIGURED)
    }
}

internal class SessionConfigureFailedTask(private val callback: Camera2SessionCallback) : Runnable {
    override fun run() {
        callback.controller.sessionData?.callback?.invoke(SessionState.FAILED)
    }
}

internal class SessionReadyTask(private val callback: Camera2SessionCallback) : Runnable {
    override fun run() {
        callback.controller.sessionData?.callback?.invoke(SessionState.READY)
    }
}

internal class SessionActiveTask(private val callback: Camera2SessionCallback) : Runnable {
    override fun run() {
        callback.controller.sessionData?.callback?.invoke(SessionState.ACTIVE)
    }
}

internal class SessionClosedTask(private val callback: Camera2SessionCallback) : Runnable {
    override fun run() {
        callback.controller.sessionData?.callback?.invoke(SessionState.CLOSED)
    }
}

internal class StateOpenedTask(private val callback: Camera2StateCallback) : Runnable {
    override fun run() {
        // A null openData or callback at run time drops the OPENED report.
        callback.controller.openData?.callback?.invoke(OpenState.OPENED)
    }
}

internal class StateClosedTask(private val callback: Camera2StateCallback) : Runnable {
    override fun run() {
        callback.controller.openData?.callback?.invoke(OpenState.CLOSED)
    }
}

internal class StateDisconnectedTask(private val callback: Camera2StateCallback) : Runnable {
    override fun run() {
        // A disconnected device is reported as CLOSED, the same as a normal close.
        callback.controller.openData?.callback?.invoke(OpenState.CLOSED)
    }
}

internal class StateErrorTask(private val callback: Camera2StateCallback) : Runnable {
    override fun run() {
        // Device errors map to a single ERROR state with no error code passed on.
        callback.controller.openData?.callback?.invoke(OpenState.ERROR)
    }
}
