/*
 * Camera open request: camera id, state callback and handler, optional focus-move callback, and
 * possible open states.
 */
package com.solralio.payment_sdk.scanner

import android.os.Handler

public data class OpenData(
        val cameraId:String,
        val callback:(OpenState)->Unit,
        val handler:Handler,
        val focusMoveCallback:((Boolean) -> Unit)? = null
){
    public enum class OpenState{OPENED, CLOSED, ERROR, OPENING, CLOSING}
}
