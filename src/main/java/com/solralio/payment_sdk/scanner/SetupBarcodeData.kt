/*
 * Groups one scan configuration with its result and per-frame callbacks, plus the Handler and
 * Context passed alongside them.
 */
package com.solralio.payment_sdk.scanner

import android.content.Context
import android.os.Handler
import android.util.Size
import com.solralio.payment_sdk.scanner.barcode.BarcodeResult

data class SetupBarcodeData(
    val size: Size,
    val cameraApi: CameraApi,
    val singleScan: Boolean,
    val onBarcodeResult: (BarcodeResult) -> Unit,
    val onProcessFrame: (Long) -> Unit,
    val handler: Handler,
    val context: Context
) {
    /**
     * Has exactly two constants, so an exhaustive when over it needs only two branches.
     */
    enum class CameraApi {
        API_1, API_2
    }
}
