/*
 * Two helpers wrap the BarcodeFormats tables: one turns a list of SDK formats into ZXing formats,
 * the other maps a single ZXing format back.
 */
@file:JvmName("BarcodeFormatsKt")

package com.solralio.payment_sdk.scanner.barcode.zxing

import com.google.zxing.BarcodeFormat
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

internal fun transposeBarcodeToZxingBarcode(formats:List<ScannerBarcodeFormatEnum>): MutableList<BarcodeFormat> {
    val list = mutableListOf<BarcodeFormat>()
    for (barcodeFormatEnum in formats) {
        val barcodeFormat = BarcodeFormats.scannerBarcodeToBarcodeMap[barcodeFormatEnum]
        // Enum values with no entry are skipped, so the result can be shorter than the input, and
        // an empty input gives an empty list.
        if (barcodeFormat != null) {
            list.add(barcodeFormat)
        }
    }
    return list
}

internal fun getBarcodeFormatFromZxingFormat(barcodeFormat : BarcodeFormat):ScannerBarcodeFormatEnum {
    // A format with no entry falls back to NONE.
    return BarcodeFormats.barcodeToScannerBarcodeMap[barcodeFormat] ?: ScannerBarcodeFormatEnum.NONE
}
