/*
 * Two lookup tables translate between ZXing's BarcodeFormat and the SDK's
 * ScannerBarcodeFormatEnum, one per direction, kept in a companion object so callers read them
 * without an instance. The tables are exact inverses: each of the 17 pairs appears in both, so
 * mapping a value one way and back returns the value you started with. A new format must be added
 * to both tables to keep that true.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import com.google.zxing.BarcodeFormat
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

internal class BarcodeFormats {
    companion object {
        /**
         * UPC_EAN_EXTENSION maps to NONE, so a decoded extension is reported as NONE, the same
         * result getBarcodeFormatFromZxingFormat gives for a format missing from this table.
         */
        internal val barcodeToScannerBarcodeMap = hashMapOf(
            BarcodeFormat.AZTEC to ScannerBarcodeFormatEnum.AZTEC,
            BarcodeFormat.CODABAR to ScannerBarcodeFormatEnum.CODABAR,
            BarcodeFormat.CODE_39 to ScannerBarcodeFormatEnum.CODE39,
            BarcodeFormat.CODE_93 to ScannerBarcodeFormatEnum.CODE93,
            BarcodeFormat.CODE_128 to ScannerBarcodeFormatEnum.CODE128,
            BarcodeFormat.DATA_MATRIX to ScannerBarcodeFormatEnum.DATA_MATRIX,
            BarcodeFormat.EAN_8 to ScannerBarcodeFormatEnum.EAN8,
            BarcodeFormat.EAN_13 to ScannerBarcodeFormatEnum.EAN13,
            BarcodeFormat.ITF to ScannerBarcodeFormatEnum.I25,
            BarcodeFormat.MAXICODE to ScannerBarcodeFormatEnum.MAXICODE,
            BarcodeFormat.PDF_417 to ScannerBarcodeFormatEnum.PDF417,
            BarcodeFormat.QR_CODE to ScannerBarcodeFormatEnum.QRCODE,
            BarcodeFormat.RSS_14 to ScannerBarcodeFormatEnum.DATABAR,
            BarcodeFormat.RSS_EXPANDED to ScannerBarcodeFormatEnum.DATABAR_EXP,
            BarcodeFormat.UPC_A to ScannerBarcodeFormatEnum.UPCA,
            BarcodeFormat.UPC_E to ScannerBarcodeFormatEnum.UPCE,
            BarcodeFormat.UPC_EAN_EXTENSION to ScannerBarcodeFormatEnum.NONE
        )

        /**
         * NONE maps back to UPC_EAN_EXTENSION, so a request list that contains NONE makes
         * transposeBarcodeToZxingBarcode add UPC_EAN_EXTENSION to the ZXing formats.
         */
        internal val scannerBarcodeToBarcodeMap = hashMapOf(
            ScannerBarcodeFormatEnum.AZTEC to BarcodeFormat.AZTEC,
            ScannerBarcodeFormatEnum.CODABAR to BarcodeFormat.CODABAR,
            ScannerBarcodeFormatEnum.CODE39 to BarcodeFormat.CODE_39,
            ScannerBarcodeFormatEnum.CODE93 to BarcodeFormat.CODE_93,
            ScannerBarcodeFormatEnum.CODE128 to BarcodeFormat.CODE_128,
            ScannerBarcodeFormatEnum.DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            ScannerBarcodeFormatEnum.EAN8 to BarcodeFormat.EAN_8,
            ScannerBarcodeFormatEnum.EAN13 to BarcodeFormat.EAN_13,
            ScannerBarcodeFormatEnum.I25 to BarcodeFormat.ITF,
            ScannerBarcodeFormatEnum.MAXICODE to BarcodeFormat.MAXICODE,
            ScannerBarcodeFormatEnum.PDF417 to BarcodeFormat.PDF_417,
            ScannerBarcodeFormatEnum.QRCODE to BarcodeFormat.QR_CODE,
            ScannerBarcodeFormatEnum.DATABAR to BarcodeFormat.RSS_14,
            ScannerBarcodeFormatEnum.DATABAR_EXP to BarcodeFormat.RSS_EXPANDED,
            ScannerBarcodeFormatEnum.UPCA to BarcodeFormat.UPC_A,
            ScannerBarcodeFormatEnum.UPCE to BarcodeFormat.UPC_E,
            ScannerBarcodeFormatEnum.NONE to BarcodeFormat.UPC_EAN_EXTENSION
        )
    }
}
