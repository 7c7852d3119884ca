/*
 * Keeps the scanner settings in one private SharedPreferences file: the scanner engine, camera
 * focus, diopter and focus-scale positions, aspect ratio, confidence count, debounce duration,
 * scanning orientations, a KPI flag, and one enable flag per barcode format. Getters read with
 * defaults taken from companion constants or string resources. Setters write through apply(), so
 * the write to disk happens in the background. Format flags are grouped by three key-to-enum maps;
 * enableFormat writes them all at once, and the three format getters read them back per group.
 * Numeric settings are stored as strings and parsed on every read.
 */
package com.solralio.payment_sdk.scanner

import android.content.Context
import android.content.SharedPreferences
import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

/**
 * Preferences class.
 *
 * @property context
 */
class Prefs(val context: Context) {

    /**
     * Opened once per instance under the fixed PREFS_FILENAME, so every Prefs instance reads and
     * writes the same backing file.
     */
    private val preferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Resolved from string resources when the object is built, so they follow resource overrides;
     * getFocusMode and getAspectRatio use two of them as defaults, and callers can compare stored
     * values against them.
     */
    val PREFS_SCANNER_ZXING
            = context.getResources().getString(R.string.scanner_zxing)
    val PREFS_SCANNER_HONEYWELL
            = context.getResources().getString(R.string.scanner_honeywell)
    val PREFS_ASPECT_RATIO_16_9
            = context.resources.getString(R.string.ratio_widescreen)
    val PREFS_ASPECT_RATIO_4_3
            = context.resources.getString(R.string.ratio_standard)
    val PREFS_FOCUS_MODE_CONTINUOUS
            = context.getResources().getString(R.string.focus_mode_continuous)
    val PREFS_FOCUS_MODE_TRIGGERED
            = context.getResources().getString(R.string.focus_mode_triggered)
    val PREFS_FOCUS_MODE_MANUAL
            = context.getResources().getString(R.string.focus_mode_manual)

    /**
     * A key that was never written counts as true, so a fresh file returns all six product
     * formats; order follows HashMap iteration, not declaration order.
     */
    fun getProductFormats(): List<ScannerBarcodeFormatEnum> {
        val formats = ArrayList<ScannerBarcodeFormatEnum>()
        for (entry: Map.Entry<String, ScannerBarcodeFormatEnum> in PRODUCT_MAP.entries) {
            if (preferences.getBoolean(entry.key, true))
                formats.add(entry.value)
        }
        return formats
    }

    /**
     * Same default-true rule as the product group, here over the eight industrial keys.
     */
    fun getIndustrialFormats(): List<ScannerBarcodeFormatEnum> {
        val formats = ArrayList<ScannerBarcodeFormatEnum>()
        for (entry: Map.Entry<String, ScannerBarcodeFormatEnum> in INDUSTRIAL_MAP.entries) {
            if (preferences.getBoolean(entry.key, true))
                formats.add(entry.value)
        }
        return formats
    }

    /**
     * Unlike the other groups these default to false, so a fresh file returns an empty list until
     * enableFormat sets a flag to true.
     */
    fun getAlternateFormats(): List<ScannerBarcodeFormatEnum> {
        val formats = ArrayList<ScannerBarcodeFormatEnum>()
        for (entry: Map.Entry<String, ScannerBarcodeFormatEnum> in ALTERNATE_MAP.entries) {
            if (preferences.getBoolean(entry.key, false))
                formats.add(entry.value)
        }
        return formats
    }

    fun getFocusMode(): String? {
        return preferences.getString(PREFS_FOCUS_MODE, PREFS_FOCUS_MODE_CONTINUOUS)
    }

    /**
     * Passing null removes the key in SharedPreferences, so the next getFocusMode returns the
     * continuous-mode default again.
     */
    fun setFocusMode(mode: String?) {
        preferences.edit().putString(PREFS_FOCUS_MODE, mode).apply()
    }

    /**
     * Kept as a string with default "8"; callers parse it themselves.
     */
    fun getDiopterPosition(): String? {
        return preferences.getString(PREFS_DIOPTER_POS, DIOPTER_DEFAULT_POS)
    }

    fun setDiopterPosition(pos: String?) {
        preferences.edit().putString(PREFS_DIOPTER_POS, pos).apply()
    }

    /**
     * Default is ".6", a string without a leading zero; any parsing is left to the caller.
     */
    fun getFocusScalePosition(): String? {
        return preferences.getString(PREFS_FOCUS_SCALE_POS, FOCUS_SCALE_DEFAULT_POS)
    }

    fun setFocusScalePosition(pos: String?) {
        preferences.edit().putString(PREFS_FOCUS_SCALE_POS, pos).apply()
    }

    /**
     * This class only reads the flag, which defaults to false when the key is absent.
     */
    fun getKpiMode(): Boolean {
        return preferences.getBoolean(PREFS_KPI_MODE, false)
    }

    /**
     * Validates on read: a stored value not listed in R.array.scanners, or no stored value, yields
     * R.string.default_scanner. For example, a stored "foo" returns the default.
     */
    fun getScanner(): String {
        val scanners = context.getResources().getStringArray(R.array.scanners)
        val default = context.getResources().getString(R.string.default_scanner)
        val scanner = preferences.getString(PREFS_SCANNER, default)
        if (scanners.contains(scanner))
            // Reaching here means the value matched an element of the resource array, so it is not
            // null.
            return scanner!!
        return default
    }

    /**
     * No check on write; getScanner discards values that are not in the resource array.
     */
    fun setScanner(value: String) {
        preferences.edit().putString(PREFS_SCANNER, value).apply()
    }

    /**
     * Default "2" is parsed with toInt, so a stored non-numeric string throws
     * NumberFormatException.
     */
    fun getConfidenceCount(): Int {
        return preferences.getString(PREFS_CONFIDENCE_COUNT,
            PREFS_CONFIDENCE_COUNT_DEFAULT)!!.toInt()
    }

    fun getAspectRatio(): String? {
        return preferences.getString(PREFS_ASPECT_RATIO, PREFS_ASPECT_RATIO_16_9)
    }

    fun setAspectRatio(ratio: String?) {
        preferences.edit().putString(PREFS_ASPECT_RATIO, ratio).apply()
    }

    /**
     * Get debounce duration.
     *
     * @return duration
     */
    fun getDebounceDuration(): Long {
        // Default "1000"; setDebounceDuration writes duration.toString(), so 500L round-trips as
        // "500" and then 500L.
        return preferences.getString(PREFS_DEBOUNCE_DURATION, DEBOUNCE_DURATION_DEFAULT)!!.toLong()
    }

    /**
     * Set debounce duration.
     *
     * @param duration duration
     */
    fun setDebounceDuration(duration: Long) {
        // Written as a string so the value has the same type that getDebounceDuration reads with
        // getString.
        this.preferences.edit().putString(PREFS_DEBOUNCE_DURATION, duration.toString()).apply()
    }

    /**
     * Get desired orientations for scanner to support.
     */
    fun getScanningOrientations(): Int {
        // Default "90", parsed with toInt; a non-numeric stored string throws
        // NumberFormatException.
        return preferences.getString(PREFS_SCANNING_ORIENTATIONS, SCANNING_ORIENTATIONS_DEFAULT)!!.toInt()
    }

    /**
     * Set desired orientations for scanner to support
     */
    fun setScanningOrientations(degrees: Int) {
        // Stored as text so that getScanningOrientations can read it with getString and toInt.
        this.preferences.edit().putString(
            PREFS_SCANNING_ORIENTATIONS, degrees.toString()).apply()
    }

    /**
     * Enable selected [formats].
     */
    fun enableFormat(formats: ArrayList<ScannerBarcodeFormatEnum>) {
        // One editor for all flags, so a single apply() writes the whole set together.
        val editor = preferences.edit()
        // Each enum value other than NONE is set to whether it appears in formats, and its key
        // comes from BARCODE_REV_MAP, the inverse of the three group maps. Any format not listed
        // is written false, even a product or industrial format that would otherwise default to
        // true. Example: formats = [QRCODE] writes prefs_qr_code true and prefs_upc_a false, so
        // getProductFormats then returns an empty list and getAlternateFormats returns [QRCODE].
        for (sbfe: ScannerBarcodeFormatEnum? in ScannerBarcodeFormatEnum.values()) {
            if (sbfe != ScannerBarcodeFormatEnum.NONE)
                editor.putBoolean(BARCODE_REV_MAP[sbfe], formats.contains(sbfe))
        }
        editor.apply()
    }

    companion object {
        private val TAG = Prefs::class.java.simpleName

        /** Preferences file key / name */
        const val PREFS_FILENAME = "com.solralio.payment_sdk.scanner_preferences"

        /* Preference keys */
        private const val PREFS_SCANNER = "prefs_scanner"
        /**
         * The default is a string because getConfidenceCount reads it with getString and parses
         * it.
         */
        private const val PREFS_CONFIDENCE_COUNT_DEFAULT = "2"
        private const val PREFS_CONFIDENCE_COUNT = "prefs_confidence_count"
        private const val PREFS_ASPECT_RATIO = "prefs_aspect_ratio"
        private const val PREFS_FOCUS_MODE = "prefs_focus_mode"
        private const val PREFS_DIOPTER_POS = "prefs_diopter_pos"
        private const val PREFS_FOCUS_SCALE_POS = "prefs_focus_scale_pos"
        private const val PREFS_DEBOUNCE_DURATION = "prefs_debounce_duration"
        private const val PREFS_SCANNING_ORIENTATIONS = "prefs_scanning_orientations"
        private const val PREFS_KPI_MODE = "prefs_kpi_mode"
        /**
         * The MSI and the two postal keys are listed with the general keys, but ALTERNATE_MAP uses
         * them, so they default to disabled.
         */
        private const val PREFS_MSI = "prefs_msi"
        private const val PREFS_CHINESE_POST = "prefs_chinese_post"
        private const val PREFS_KOREAN_POST = "prefs_korean_post"

        // product preferences
        private const val PREFS_UPC_A = "prefs_upc_a"
        /**
         * Product keys: getProductFormats treats a missing key as enabled.
         */
        private const val PREFS_UPC_E = "prefs_upc_e"
        private const val PREFS_EAN_13 = "prefs_ean_13"
        private const val PREFS_EAN_8 = "prefs_ean_8"
        private const val PREFS_RSS_14 = "prefs_rss_14"
        private const val PREFS_RSS_EXPANDED = "prefs_rss_expanded"
        // industrial preferences
        private const val PREFS_CODE_39 = "prefs_code_39"
        /**
         * Industrial keys: getIndustrialFormats treats a missing key as enabled.
         */
        private const val PREFS_CODE_93 = "prefs_code_93"
        private const val PREFS_CODE_128 = "prefs_code_128"
        private const val PREFS_ITF = "prefs_itf"
        private const val PREFS_CODABAR = "prefs_codabar"
        private const val PREFS_GS1_128 = "prefs_gs1_128"
        private const val PREFS_CODE_11 = "prefs_code_11"
        private const val PREFS_CODE_32 = "prefs_code_32"
        /// alternate / 2D preferences
        private const val PREFS_QR_CODE = "prefs_qr_code"
        /**
         * Alternate keys: getAlternateFormats treats a missing key as disabled.
         */
        private const val PREFS_DATAMATRIX = "prefs_datamatrix"
        private const val PREFS_MAXI_CODE = "prefs_maxi_code"
        private const val PREFS_AZTEC = "prefs_aztec"
        private const val PREFS_PDF417 = "prefs_pdf417"
        private const val PREFS_UQR_CODE = "prefs_uqr_code"

        /* Preference default values */
        private const val DIOPTER_DEFAULT_POS = "8"
        private const val FOCUS_SCALE_DEFAULT_POS = ".6"
        /**
         * Milliseconds are not stated anywhere; the value is simply parsed to Long by
         * getDebounceDuration.
         */
        private const val DEBOUNCE_DURATION_DEFAULT = "1000"
        /**
         * Parsed to Int by getScanningOrientations when nothing has been stored.
         */
        private const val SCANNING_ORIENTATIONS_DEFAULT = "90"

        /** Preferences map of product formats. */
        private val PRODUCT_MAP: HashMap<String, ScannerBarcodeFormatEnum> = hashMapOf(
            PREFS_UPC_A to ScannerBarcodeFormatEnum.UPCA,
            PREFS_UPC_E to ScannerBarcodeFormatEnum.UPCE,
            PREFS_EAN_13 to ScannerBarcodeFormatEnum.EAN13,
            PREFS_EAN_8 to ScannerBarcodeFormatEnum.EAN8,
            PREFS_RSS_14 to ScannerBarcodeFormatEnum.DATABAR,
            PREFS_RSS_EXPANDED to ScannerBarcodeFormatEnum.DATABAR_EXP
        )

        /** Preferences map of industrial formats. */
        private val INDUSTRIAL_MAP: HashMap<String, ScannerBarcodeFormatEnum> = hashMapOf(
            PREFS_CODE_39 to ScannerBarcodeFormatEnum.CODE39,
            PREFS_CODE_93 to ScannerBarcodeFormatEnum.CODE93,
            PREFS_CODE_128 to ScannerBarcodeFormatEnum.CODE128,
            PREFS_ITF to ScannerBarcodeFormatEnum.I25,
            PREFS_CODABAR to ScannerBarcodeFormatEnum.CODABAR,
            PREFS_GS1_128 to ScannerBarcodeFormatEnum.GS1_128,
            PREFS_CODE_11 to ScannerBarcodeFormatEnum.CODE11,
            PREFS_CODE_32 to ScannerBarcodeFormatEnum.CODE32
        )

        /** Preferences map of 2D formats. */
        private val ALTERNATE_MAP: HashMap<String, ScannerBarcodeFormatEnum> = hashMapOf(
            PREFS_QR_CODE to ScannerBarcodeFormatEnum.QRCODE,
            PREFS_DATAMATRIX to ScannerBarcodeFormatEnum.DATA_MATRIX,
            PREFS_MAXI_CODE to ScannerBarcodeFormatEnum.MAXICODE,
            PREFS_AZTEC to ScannerBarcodeFormatEnum.AZTEC,
            PREFS_PDF417 to ScannerBarcodeFormatEnum.PDF417,
            PREFS_UQR_CODE to ScannerBarcodeFormatEnum.UQRCODE,
            PREFS_MSI to ScannerBarcodeFormatEnum.MSI,
            PREFS_CHINESE_POST to ScannerBarcodeFormatEnum.CHINESE_POST,
            PREFS_KOREAN_POST to ScannerBarcodeFormatEnum.KOREAN_POST
        )

        /** Reverse map of [ScannerBarcodeFormatEnum] to preference key. */
        private val BARCODE_REV_MAP = (
                PRODUCT_MAP.asSequence().associateBy({ it.value }, { it.key }) +
                INDUSTRIAL_MAP.asSequence().associateBy({ it.value }, { it.key }) +
                ALTERNATE_MAP.asSequence().associateBy({ it.value }, { it.key })
            ).toMap()
    }
}
