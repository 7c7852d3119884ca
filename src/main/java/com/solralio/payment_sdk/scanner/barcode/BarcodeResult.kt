/*
 * Holds one decoded barcode: text, symbology id and name, and processing time.
 */
package com.solralio.payment_sdk.scanner.barcode

data class BarcodeResult(
    val text: String,
    val barcodeFormatId: Int,
    val barcodeFormatStr: String,
    val barcodeProcessingTime: Long,
)
