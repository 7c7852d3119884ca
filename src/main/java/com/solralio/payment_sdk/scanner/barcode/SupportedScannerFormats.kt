/*
 * Holds the barcode formats each scanner backend can decode and picks one list based on the stored
 * scanner preference. The second list is built from the first with four formats removed, and it
 * keeps their original order. Each call returns the same array instances, so a caller that writes
 * into a returned array changes what later calls see.
 */
package com.solralio.payment_sdk.scanner.barcode

import com.solralio.payment_sdk.ScannerBarcodeFormatEnum
import com.solralio.payment_sdk.scanner.Prefs

open class SupportedScannerFormats {

    companion object {

        val SUPPORTED_HONEYWELL_SCAN_FORMATS = arrayOf(
            ScannerBarcodeFormatEnum.EAN8,
            ScannerBarcodeFormatEnum.UPCE,
            ScannerBarcodeFormatEnum.UPCA,
            ScannerBarcodeFormatEnum.EAN13,
            ScannerBarcodeFormatEnum.I25,
            ScannerBarcodeFormatEnum.DATABAR,
            ScannerBarcodeFormatEnum.DATABAR_EXP,
            ScannerBarcodeFormatEnum.CODABAR,
            ScannerBarcodeFormatEnum.CODE39,
            ScannerBarcodeFormatEnum.PDF417,
            ScannerBarcodeFormatEnum.QRCODE,
            ScannerBarcodeFormatEnum.CODE93,
            ScannerBarcodeFormatEnum.CODE128,
            ScannerBarcodeFormatEnum.AZTEC,
            ScannerBarcodeFormatEnum.DATA_MATRIX,
            ScannerBarcodeFormatEnum.MAXICODE,
            ScannerBarcodeFormatEnum.GS1_128,
            ScannerBarcodeFormatEnum.CODE11,
            ScannerBarcodeFormatEnum.MSI,
            ScannerBarcodeFormatEnum.CHINESE_POST
        )

        /**
         * A separate array holding the Honeywell entries that ZXing can decode, so changes to one
         * list's contents do not affect the other.
         */
        val SUPPORTED_ZXING_SCAN_FORMATS = arrayOf<ScannerBarcodeFormatEnum>(
            *SUPPORTED_HONEYWELL_SCAN_FORMATS
        ).filterNot {
            // These four formats are in the full list but are left out of the ZXing list.
            it == ScannerBarcodeFormatEnum.CODE11 ||
                it == ScannerBarcodeFormatEnum.MSI ||
                it == ScannerBarcodeFormatEnum.GS1_128 ||
                it == ScannerBarcodeFormatEnum.CHINESE_POST
        }.toTypedArray()

        fun getSupportedFormats(prefs: Prefs): Array<ScannerBarcodeFormatEnum> {
            // Only the one scanner constant compared here gets the full list; any other stored
            // value, including an unrecognised one, gets the reduced ZXing list.
            return if ( prefs.getScanner() == prefs.PREFS_SCANNER_HONEYWELL) {
                SUPPORTED_HONEYWELL_SCAN_FORMATS
            } else {
                SUPPORTED_ZXING_SCAN_FORMATS
            }
        }
    }
}
