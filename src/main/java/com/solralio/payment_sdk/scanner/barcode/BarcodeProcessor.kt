/*
 * Runs barcode decoding on a dedicated handler thread. In setup, the Camera2 path gets an
 * ImageReader whose frames land on that thread. Those frames are copied into a shared luma buffer
 * and decoded by subclasses through onProcess. Decoded entries reach resultHandler, which by
 * default reports a BarcodeResult through the setup callback once the queue yields matches.
 * shutdown stops the thread, closes the reader, clears the queue and then calls onShutdown.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.graphics.ImageFormat
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.solralio.payment_sdk.scanner.QueueEntry
import com.solralio.payment_sdk.scanner.ResultQueue
import com.solralio.payment_sdk.scanner.SetupBarcodeData
import com.solralio.payment_sdk.scanner.prefs
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.util.concurrent.atomic.AtomicBoolean

abstract class BarcodeProcessor {

    private var backgroundThread: HandlerThread? = null
    var backgroundHandler: Handler? = null
    private var imageReader: ImageReader? = null
    internal var setupBarcodeData: SetupBarcodeData? = null
    internal var buffer: ByteArray? = null
    /**
     * The image listener sets this while buffer is being decoded, and the onDone callback passed
     * to process clears it; frames arriving in between are dropped.
     */
    internal var bufferInUse = AtomicBoolean(false)

    interface ResultsHandler {
        fun handleResult(result: QueueEntry)
        fun reset()
    }

    private val onImageAvailableListener: ImageReader.OnImageAvailableListener = ImageAvailableListener(this)

    fun getSurface(): Surface? = imageReader?.surface
    protected fun getContext() = setupBarcodeData?.context
    protected fun getAppContext() = getContext()?.applicationContext

    var resultHandler: ResultsHandler = PipelineResultsHandler()
        protected set

    fun setup(setupData: SetupBarcodeData) {
        setupBarcodeData = setupData
        backgroundThread = HandlerThread("BarcodeProcessor").also {
            it.start()
            backgroundHandler = Handler(it.looper)
        }
        if (setupData.cameraApi == SetupBarcodeData.CameraApi.API_2) {
            // Holds at most two images, and the listener runs on the background thread rather than
            // the caller's.
            imageReader = ImageReader.newInstance(setupData.size.width, setupData.size.height, ImageFormat.YUV_420_888, 2).also {
                it.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler)
            }
            // One byte per pixel, sized for the Y plane alone; for example, 1280x720 gives 921600
            // bytes.
            buffer = ByteArray(setupData.size.width * setupData.size.height)
        }
        onSetup(setupData)
    }

    fun shutdown() {
        // quitSafely lets already queued frame callbacks run before join waits for the thread to
        // end.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            Logger.log(LogLevel.LOG_ERROR, "${TAG}Interrupted while shutting down background thread$e")
        }
        if (setupBarcodeData?.cameraApi == SetupBarcodeData.CameraApi.API_2) {
            imageReader?.close()
        }
        setupBarcodeData = null
        resultHandler.reset()
        onShutdown()
    }


    protected abstract fun onSetup(setupData: SetupBarcodeData)
    protected abstract fun onProcess(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit)
    protected abstract fun onShutdown()

    /**
     * onDone must be invoked when decoding ends, or bufferInUse stays set and every later camera
     * frame is skipped.
     */
    fun process(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit) {
        onProcess(buffer, width, height, onDone)
    }

    companion object {
        private val TAG = BarcodeProcessor::class.java.simpleName
        private const val RESULT_QUEUE_SIZE = 6
    }

    inner class PipelineResultsHandler : ResultsHandler {
        private val resultQueue = ResultQueue(RESULT_QUEUE_SIZE)
        override fun handleResult(result: QueueEntry) {
            resultQueue.offer(result)
            // The queue keeps up to RESULT_QUEUE_SIZE entries, and resultMatch is asked for those
            // meeting the configured confidence count.
            val matchEntry = resultQueue.resultMatch(prefs.getConfidenceCount())
            Logger.log(LogLevel.LOG_DEBUG, "${TAG}current:${result.barcode} matchEntry:${matchEntry.size}")
            if (matchEntry.isNotEmpty()) {
                val closeMatch = matchEntry.last()
                val entry = BarcodeResult(closeMatch.barcode, closeMatch.symbology.ordinal, closeMatch.symbology.name,
                    closeMatch.endTime - matchEntry[0].startTime)
                Logger.log(LogLevel.LOG_DEBUG, "${TAG}barcode result $closeMatch")
                setupBarcodeData?.onBarcodeResult?.invoke(entry)
            }
        }
        override fun reset() {
            resultQueue.clear()
        }
    }
}
