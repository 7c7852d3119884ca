package com.solralio.payment_sdk.scanner

import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

/**
 * Data class to hold queued barcode scans.
 *
 * @property barcode
 * @property symbology
 */
data class QueueEntry (
    val barcode: String,
    val symbology: ScannerBarcodeFormatEnum,
    val startTime: Long,
    val endTime: Long
) {
    /**
     * Takes the two times in whatever unit the caller used; a negative result means endTime was
     * set before startTime.
     */
    fun getProcessTime(): Long {
        return endTime - startTime
    }
}
