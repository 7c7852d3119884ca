package com.solralio.payment_sdk.scanner

/**
 * Intent actions and extras of the scanner: the scanner activity's results and the settings that
 * the SDK passes to a scanner activity.
 */
class ScannerUtilConstants {
    /**
     * Declared as val, not const, so each read goes through a companion getter.
     */
    companion object {
        /**
         * Keys carry the package prefix to avoid clashing with other apps' extras.
         */
        val INTENT_SCANDATA = "com.solralio.payment_sdk.scanner.SCANDATA"
        val INTENT_SCANSTATUS = "com.solralio.payment_sdk.scanner.SCANSTATUS"
        /**
         * Changing any string breaks exchange with senders or receivers built against the old
         * value.
         */
        val BROADCAST_SCANNER_STATUS = "com.solralio.payment_sdk.scanner.SCANNER_STATUS"
        val BARCODE_EXTRA = "com.solralio.payment_sdk.scanner.BARCODE"
        val FORMAT_EXTRA = "com.solralio.payment_sdk.scanner.FORMAT"
        val TIME_EXTRA = "com.solralio.payment_sdk.scanner.TIME"
        val SCANNING_FORMATS_EXTRA = "com.solralio.payment_sdk.scanner.SCANNING_FORMATS"
        val SINGLESCAN_EXTRA = "com.solralio.payment_sdk.scanner.SINGLESCAN"
        val GRAVITY_EXTRA = "com.solralio.payment_sdk.scanner.GRAVITY"
        val FACING_EXTRA = "com.solralio.payment_sdk.scanner.FACING"
        val SWITCH_CAMERA_EXTRA = "com.solralio.payment_sdk.scanner.SWITCH_CAMERA"
        val LEDSTATE_EXTRA = "com.solralio.payment_sdk.scanner.LEDSTATE"
        val BEEP_EXTRA = "com.solralio.payment_sdk.scanner.BEEP"
        val XPOS_EXTRA = "com.solralio.payment_sdk.scanner.XPOS"
        val YPOS_EXTRA = "com.solralio.payment_sdk.scanner.YPOS"
        val WIDTH_EXTRA = "com.solralio.payment_sdk.scanner.WIDTH"
        val HEIGHT_EXTRA = "com.solralio.payment_sdk.scanner.HEIGHT"
        val POS_KPI_TAG = "com.solralio.payment_sdk.scanner.POS_KPI_TAG"
    }
}
