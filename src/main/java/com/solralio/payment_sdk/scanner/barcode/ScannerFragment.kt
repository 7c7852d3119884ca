/*
 * Runs the scanner screen's lifecycle and turns decoded barcodes into broadcasts for the hosting
 * activity. On resume it keeps the screen on, broadcasts a scanning status and starts an idle
 * timer that finishes the activity after 120 seconds; on pause it turns the aim light off, cancels
 * that timer and broadcasts a ready status. configure reads launch-intent extras and stored
 * preferences into configData, and it must run before onBarcodeResult, which reads that lateinit
 * field. Subclasses pass decoded results to onBarcodeResult, which debounces repeats on the
 * handler, beeps, updates the labels, broadcasts the result, schedules the labels to clear, and
 * then finishes the activity or extends the timer.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.content.Intent
import android.graphics.Rect
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.scanner.ConfigData
import com.solralio.payment_sdk.scanner.LedManager
import com.solralio.payment_sdk.scanner.ScannerUtilConstants
import com.solralio.payment_sdk.scanner.SettingsFragment
import com.solralio.payment_sdk.scanner.fromNanoToMillis
import com.solralio.payment_sdk.scanner.prefs
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import kotlin.math.min

open class ScannerFragment : Fragment() {

    protected var resumed = false

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and every posted
     * result, timeout and clear runs there in order.
     */
    protected val handler = Handler()
    private var priorResult: String? = null
    private var priorResultTime: Long = 0

    private var clearRunnable: Runnable? = null
    /**
     * Created along with the fragment and released in onDestroy, so no tone can play after
     * destruction.
     */
    private val tone = ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME)
    private lateinit var ledManager: LedManager
    protected var posKpiTagList : Array<String> = emptyArray()

    /**
     * Closes the whole host activity, not only this fragment, when no keepAlive call arrives
     * within KEEP_ALIVE_DURATION.
     */
    private val timeoutRunnable = Runnable { activity?.finish() }

    protected var aimSupported: Boolean = false
        get() = ledManager.supported

    protected var ledState : Boolean
        get() = ledManager.getLedState()
        set(value) {
            ledManager.setLedState(value)
        }

    protected lateinit var configData: ConfigData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // aimSupported and ledState both read ledManager, so they must not be touched before
        // onCreate has run.
        ledManager = LedManager()
    }

    override fun onResume() {
        super.onResume()
        activity!!.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        resumed = true

        sendScanningStatus("com.solralio.peripherals.STATUS_SCANNING")
        keepAlive()
    }

    override fun onPause() {
        super.onPause()
        resumed = false

        // A null view turns the light off without changing any button background.
        enableAim(null, false)

        handler.removeCallbacks(timeoutRunnable)

        sendScanningStatus("com.solralio.peripherals.STATUS_READY")
    }

    override fun onDestroy() {
        super.onDestroy()
        tone.release()
    }

    protected fun keepAlive() {
        // Removing first keeps at most one pending timeout, so each call restarts the full 120 s
        // window instead of adding another.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, KEEP_ALIVE_DURATION)
    }

    protected open fun configure(intent: Intent) {

        // Starts as the full display size; if the activity or its display is unavailable the Rect
        // stays all zeros.
        val displaySize = Rect()
        activity?.windowManager?.let { windowManager ->
            windowManager.defaultDisplay?.let {display ->
                display.getRectSize(displaySize)
            }
        }
        val displayWidth = displaySize.width()
        val displayHeight = displaySize.height()

        val extras = intent.extras
        // Any one of the four keys is enough to switch to an explicit rectangle; missing keys
        // default to 0 for the position and to the display size for the extent, e.g. XPOS 10 with
        // no WIDTH gives right = 10 + displayWidth.
        if (extras != null && (extras.containsKey(ScannerUtilConstants.XPOS_EXTRA) ||
            extras.containsKey(ScannerUtilConstants.YPOS_EXTRA) ||
            extras.containsKey(ScannerUtilConstants.WIDTH_EXTRA) ||
            extras.containsKey(ScannerUtilConstants.HEIGHT_EXTRA))) {

            displaySize.left = intent.getIntExtra(ScannerUtilConstants.XPOS_EXTRA, 0)
            displaySize.top = intent.getIntExtra(ScannerUtilConstants.YPOS_EXTRA, 0)
            displaySize.right = displaySize.left + intent.getIntExtra(
                ScannerUtilConstants.WIDTH_EXTRA, displayWidth)
            displaySize.bottom = displaySize.top + intent.getIntExtra(
                ScannerUtilConstants.HEIGHT_EXTRA, displayHeight)

        } else if (prefs.getAspectRatio() == prefs.PREFS_ASPECT_RATIO_16_9) {

        } else if (prefs.getAspectRatio() == prefs.PREFS_ASPECT_RATIO_4_3) {
            //Find the min to get the smallest square area before aspect ratio applied
            val minDim = min(displayHeight, displayWidth)
            // Stretches the shorter side to 4:3, e.g. on a 1080x1920 display minDim is 1080, the
            // width matches it, and bottom becomes 1440.
            if (displaySize.width() == minDim) {
                displaySize.bottom = (minDim * 4.0f / 3.0f).toInt()
            } else {
                displaySize.right = (minDim * 4.0f / 3.0f).toInt()
            }
        }

        // Without a requested mode, the camera focus mode is derived from the stored preference
        var requestedFocusMode = intent.getStringExtra(FOCUS_MODE)
        // Only "manual" is written back to preferences; any other non-null mode is passed through
        // without touching them.
        if (requestedFocusMode == "manual") {
            prefs.setFocusMode(prefs.PREFS_FOCUS_MODE_MANUAL)
        } else if (requestedFocusMode == null) {
            requestedFocusMode = when (prefs.getFocusMode()) {
                prefs.PREFS_FOCUS_MODE_MANUAL -> "manual"
                prefs.PREFS_FOCUS_MODE_CONTINUOUS -> "continuous-picture"
                prefs.PREFS_FOCUS_MODE_TRIGGERED -> "auto"
                else -> "continuous-picture"
            }
        }

        val manualFocusPosition = intent.getStringExtra(MANUAL_FOCUS_POSITION) ?: prefs.getDiopterPosition()
        // Writing the value back lets a later launch without the extra reuse it.
        prefs.setDiopterPosition(manualFocusPosition)

        val direction = intent.getIntExtra(
            "com.solralio.peripherals.ATTRIBUTE_SET_DIRECTION",
            2
        )
        // Examples: direction 2 (the default) gives mode 0 with fastForward; 1 gives mode 0
        // without it; 3 gives mode 1 without it; 4 gives mode 1 with fastForward.
        val directionMode = if (direction != 1 && direction != 2) 1 else 0
        val fastForward = direction == 2 || direction == 4
        configData = ConfigData(
            displaySize,
            true,
            intent.getBooleanExtra("com.solralio.peripherals.ATTRIBUTE_PLAY_SOUND", true),
            intent.getBooleanExtra("com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN", false),
            fastForward,
            intent.getBooleanExtra("com.solralio.peripherals.ATTRIBUTE_ACTIVATE_LIGHT", false),
            directionMode,
            requestedFocusMode,
            manualFocusPosition
        )

        // Without the extra, posKpiTagList keeps whatever it held before.
        if(intent.hasExtra(POS_KPI)){
            // getStringArrayExtra returns null when the extra has a different type; that reads as
            // no tags.
            posKpiTagList = intent.getStringArrayExtra(POS_KPI) ?: emptyArray()
        }

        Logger.log(LogLevel.LOG_DEBUG, "${TAG}configure: displaySize($displayWidth, $displayHeight) config ($configData)")
    }

    protected fun onSettingsClick(view: View) {
        keepAlive()

        //Create the frag & open
        val ft = fragmentManager?.beginTransaction()
        val fragment = SettingsFragment()
        ft?.replace(R.id.container, fragment)
        // Putting the transaction on the back stack lets Back return to the scanner.
        ft?.addToBackStack(SettingsFragment.TAG)
        ft?.commit()
    }

    protected fun onAimClick(view: View) {
        keepAlive()
        enableAim(view, !ledState)
    }

    protected fun onBarcodeResult(
        list: List<BarcodeResult>?,
        barcodeLabel: TextView?,
        barcodeProcessingLabel: TextView?
    ) {
        // Results that arrive after the fragment has been detached are dropped.
        if(activity == null) return

        if (list.isNullOrEmpty()) {
            // An empty result clears only the label; the debounce state is left as it is.
            barcodeLabel?.text = ""
        } else {
            val cachedActivity = this.activity
            // The time is taken when the result arrives, before posting, so any delay in the
            // handler queue does not count toward the debounce interval.
            val scanTime = fromNanoToMillis(System.nanoTime())

            handler.post {
                val deltaTime = scanTime - priorResultTime
                // Only the first entry is used; any further results in the list are ignored.
                val barcodeResult = list[0]
                // With a debounce of 1000 ms, the same text at 5000 and 5600 ms is dropped (delta
                // 600); a skipped result does not update priorResultTime, so a repeat at 6100 ms
                // passes (delta 1100).
                if (priorResult != null && priorResult == barcodeResult.text &&
                    deltaTime < prefs.getDebounceDuration()
                ) {
                    return@post
                }

                Logger.log(LogLevel.LOG_DEBUG, TAG + "onBarcodeResult " + barcodeResult.text + " " + barcodeResult.barcodeFormatStr)

                if (configData.beep) {
                    tone.startTone(93, 200)
                }

                barcodeProcessingLabel?.text = barcodeResult.barcodeProcessingTime.toString()
                barcodeLabel?.text = barcodeResult.text + " " + barcodeResult.barcodeFormatStr
                //send barcode to cart for POS KPI
                if (posKpiTagList.contains(POS_KPI_TAG)) {
                    cachedActivity?.let {
                        val barcodeIntent = Intent().apply {
                            action = "com.solralio.verilyticsservice.KPI_PARTIAL"
                            putExtra("kpiName", POS_KPI_TAG)
                            putExtra("isStart", true)
                            putExtra("timestamp", SystemClock.elapsedRealtime())
                        }
                        it.sendBroadcast(barcodeIntent, "com.solralio.permission.VERILYTICS_KPI_RECEIVE")
                    }
                }
                val intent = Intent()

                intent.action = ScannerUtilConstants.INTENT_SCANDATA
                intent.putExtra(ScannerUtilConstants.BARCODE_EXTRA, barcodeResult.text)
                intent.putExtra(ScannerUtilConstants.FORMAT_EXTRA, barcodeResult.barcodeFormatId)

                cachedActivity?.sendBroadcast(intent)

                // Recorded only for results that pass the debounce, so the window is measured from
                // the last accepted scan.
                priorResultTime = scanTime
                priorResult = barcodeResult.text

                postClearBarcode(barcodeLabel, barcodeProcessingLabel)

                // The activity closes when configData.singleScan is set; otherwise the idle timer
                // restarts.
                if (configData.singleScan) {
                    cachedActivity?.finish()
                } else {
                    keepAlive()
                }
            }
        }
    }

    protected fun enableAim(view: View?, enable: Boolean) {
        ledState = enable

        // Reads ledState back instead of using enable, so the drawable shows what LedManager
        // reports.
        val resId = if (ledState) {
            R.drawable.button_on_shape
        } else {
            R.drawable.button_off_shape
        }
        view?.background = ContextCompat.getDrawable(activity!!, resId)

        Logger.log(LogLevel.LOG_DEBUG, TAG + "Set ledState " + ledState)
    }

    private fun sendScanningStatus(status: String) {
        Logger.log(LogLevel.LOG_DEBUG, TAG + "sendScanningStatus " + status)
        val intent = Intent(ScannerUtilConstants.INTENT_SCANSTATUS)
        intent.putExtra(ScannerUtilConstants.BROADCAST_SCANNER_STATUS, status)
        activity!!.sendBroadcast(intent)
    }

    private fun postClearBarcode(barcodeLabel: TextView?, barcodeProcessingLabel: TextView?) {
        // Cancelling the earlier clear means the labels clear 2 s after the latest accepted
        // result, not the first one.
        clearRunnable?.let { handler.removeCallbacks(it) }
        this.clearRunnable = Runnable {
            barcodeLabel?.text = ""
            barcodeProcessingLabel?.text = "0"
            // Clearing priorResult ends the debounce window, so the same code scans again after 2
            // s even if the debounce duration is longer.
            priorResult = null
            priorResultTime = 0L
        }
        handler.postDelayed(clearRunnable!!, BARCODE_CLEAR_DUR)
    }

    companion object {
        private val TAG = ScannerFragment::class.java.simpleName
        private const val FOCUS_MODE = "FOCUS_MODE"
        private const val POS_KPI = "KPI_NAME"
        private const val POS_KPI_TAG = "BARCODE_DETECT_TO_CART"
        private const val MANUAL_FOCUS_POSITION = "MANUAL_FOCUS_POSITION"
        /**
         * Idle timeout in milliseconds before the host activity finishes.
         */
        private const val KEEP_ALIVE_DURATION = 120_000L
        private const val BARCODE_CLEAR_DUR = 2000L
    }
}
