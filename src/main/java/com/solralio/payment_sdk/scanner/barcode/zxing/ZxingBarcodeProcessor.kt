/*
 * Decodes barcodes in camera luminance frames with ZXing by fanning each frame out over coroutine
 * channels. onSetup reads the scanning preferences and starts one rotation worker for each
 * non-normal angle and one decoder channel for each pair of format group and angle. It then starts
 * a select loop that forwards decoded entries to the result handler. onProcess crops a centered
 * square and sends it to the normal-angle decoders and to every rotation worker, which pass
 * rotated copies on to their own decoders. A shared countdown lets the last decoder report the
 * frame time and call the frame's onDone, and onShutdown cancels all channels and jobs before
 * clearing the holder lists.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Environment
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum
import com.solralio.payment_sdk.scanner.BufferHolder
import com.solralio.payment_sdk.scanner.QueueEntry
import com.solralio.payment_sdk.scanner.Rotation
import com.solralio.payment_sdk.scanner.Rotation.NORMAL
import com.solralio.payment_sdk.scanner.Rotation.ROT_120
import com.solralio.payment_sdk.scanner.Rotation.ROT_135
import com.solralio.payment_sdk.scanner.Rotation.ROT_150
import com.solralio.payment_sdk.scanner.Rotation.ROT_30
import com.solralio.payment_sdk.scanner.Rotation.ROT_45
import com.solralio.payment_sdk.scanner.Rotation.ROT_60
import com.solralio.payment_sdk.scanner.Rotation.ROT_90
import com.solralio.payment_sdk.scanner.SetupBarcodeData
import com.solralio.payment_sdk.scanner.barcode.BarcodeProcessor
import com.solralio.payment_sdk.scanner.fromNanoToMillis
import com.solralio.payment_sdk.scanner.prefs
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.selects.select

/**
 * Holds the channel graph in two copy-on-write lists, so coroutines iterating them work on
 * snapshots while setup or shutdown change the lists.
 */
internal class ZxingBarcodeProcessor : BarcodeProcessor() {
  companion object {
    val TAG = ZxingBarcodeProcessor::class.java.simpleName
    private const val USE_MAX_CONTRAST = false
    /**
     * When true, handleBuffer decodes the inverted luminance plane instead of the original.
     */
    private const val USE_B_W = false
  }

  private val rotateChannelHolders: MutableList<RotateChannelHolder> = CopyOnWriteArrayList()
  private val processChannelHolders: MutableList<ProcessChannelHolder> = CopyOnWriteArrayList()

  /**
   * The select loop started by onSetup; onShutdown cancels it and waits for it to finish.
   */
  private var processFrame: Deferred<Unit>? = null
  /**
   * The onDone of the latest onProcess call; it is overwritten each frame and called by whichever
   * decoder brings the frame's countdown to zero.
   */
  private var onDoneCb: (() -> Unit)? = null

  /**
   * This and the following views are rebuilt from the holder lists on every access, so they
   * reflect holders added or cleared since the last read.
   */
  @ObsoleteCoroutinesApi
  val receiverChannels: List<ReceiveChannel<QueueEntry>>
    get() = processChannelHolders.map { it.receiveChannel }
  private val processChannels: List<Channel<BufferHolder>>
    get() = processChannelHolders.map { it.processChannel }

  private val rotateChannels: List<Channel<BufferHolder>>
    get() = rotateChannelHolders.map { it.rotateChannel }

  private val rotateReceiveChannels: List<Job>
    get() = rotateChannelHolders.map { it.receiveChannel }

  @ObsoleteCoroutinesApi
  override fun onSetup(setupData: SetupBarcodeData) {
    // Example: orientation preference 45 gives NORMAL, ROT_45, ROT_90 and ROT_135, so three
    // rotation workers start here. Product formats then add four decoder channels, and alternate
    // formats add one, because they are set up for NORMAL only.
    getSupportedRotations().forEach { rotation ->
      if (rotation != NORMAL) {
        val rotChannel = Channel<BufferHolder>()
        val d = rotateBuffer(rotChannel, rotation)
        rotateChannelHolders.add(RotateChannelHolder(rotChannel, d, rotation))
      }
    }
    if (prefs.getProductFormats().isNotEmpty()) {
      setupProcessingChannel(prefs.getProductFormats(), true)
    }
    if (prefs.getIndustrialFormats().isNotEmpty()) {
      setupProcessingChannel(prefs.getIndustrialFormats(), true)
    }
    if (prefs.getAlternateFormats().isNotEmpty()) {
      setupProcessingChannel(prefs.getAlternateFormats(), false)
    }
    if (receiverChannels.isNotEmpty()) {
      processFrame = GlobalScope.async {
        // Stop flag for the loop, set once setup data is gone.
        val ab = AtomicBoolean(false)
        Logger.log(LogLevel.LOG_DEBUG, "start processFrame")
        Logger.log(LogLevel.LOG_DEBUG, "$TAG" + "start processFrame")
        val closed = mutableSetOf<ReceiveChannel<QueueEntry>>()
        // The receiver list is recomputed each pass, so the loop ends when every receiver has
        // closed, when the flag is set or when the job is cancelled.
        while (isActive && !ab.get() && closed.size < receiverChannels.size) {
          select<Unit> {
            receiverChannels.filter { it !in closed }.forEach {
              // A closed or cancelled receiver yields null here. It is remembered and left out of
              // later selects; the loop ends when every receiver is closed.
              it.onReceiveCatching { r -> val qe = r.getOrNull()
                if (r.isClosed) closed.add(it)
                if (qe == null || ab.get()) {
                  // do nothing (we are done)
                } else {
                  // Without setup data (after shutdown) the loop stops. Otherwise the result goes
                  // to the results handler and the select runs on for the next result.
                  setupBarcodeData?.let { resultHandler.handleResult(qe) } ?: run {
                    ab.set(true)
                  }
                }
              }
            }
          }
        }
        Logger.log(LogLevel.LOG_DEBUG, "$TAG" + "exit processFrame")
      }
    }
  }

  @ObsoleteCoroutinesApi
  @ExperimentalCoroutinesApi
  override fun onShutdown() {
    runBlocking {
      // Inputs, producers, rotation channels and rotation jobs are cancelled before the select
      // loop is joined. The holder lists are cleared only afterwards, because every view used here
      // is read from them.
      processChannels.forEach { processChannel ->
        processChannel.cancel()
      }
      receiverChannels.forEach {
        it.cancel()
      }
      rotateChannels.forEach {
        it.cancel()
      }
      rotateReceiveChannels.forEach {
        it.cancel()
      }
      processFrame?.cancelAndJoin()
    }
    rotateChannelHolders.clear()
    processChannelHolders.clear()
  }

  override fun onProcess(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit) {
    // With no decoder channels nothing would ever count the frame down, so the frame is reported
    // at 0 ms and finished at once.
    if (processChannelHolders.isEmpty()) {
      setupBarcodeData?.onProcessFrame?.invoke(0L)
      onDone()
      return
    }
    onDoneCb = onDone
    // Copies the centered square row by row, assuming a row stride equal to width. Example:
    // 640x480 gives rect (80,0)-(560,480), so each of 480 rows copies 480 bytes from offset
    // y*640+80, and croppedData ends up 230400 bytes.
    val rect = getCropRect(width, height)
    val croppedData = ByteArray(rect.width() * rect.height())
    var i = 0
    for (y in rect.top until rect.bottom) {
      System.arraycopy(
          buffer,
          y * width + rect.left,
          croppedData,
          i,
          rect.width()
      )
      i += rect.width()
    }
    GlobalScope.launch {
      // The countdown starts at the number of decoder channels of every angle, since each of them
      // should see this frame once, either directly or through its rotation worker.
      val size = AtomicInteger(processChannels.size)
      val b = BufferHolder(
          croppedData,
          rect.width(),
          rect.height(),
          NORMAL,
          size,
          croppedData,
          fromNanoToMillis(System.nanoTime())
      )
      // These channels have no buffer, so each send suspends until its consumer takes the holder,
      // and the channels are fed one after another.
      getProcessChannels(NORMAL).forEach { channel ->
        channel.send(b)
      }
      rotateChannels.forEach {
        it.send(b)
      }
    }
  }

  @ObsoleteCoroutinesApi
  private fun setupProcessingChannel(
    symbologies: List<ScannerBarcodeFormatEnum>,
    supportsRotation: Boolean
  ) {
    // All readers made in this call share one hint map: the allowed ZXing formats and UTF-8 text
    // decoding.
    val hints = HashMap<DecodeHintType, Any?>()

    val formats = transposeBarcodeToZxingBarcode(symbologies)
    // With no ZXing equivalent for the requested formats, no channels are added for this group.
    if (formats.isEmpty()) {
      Logger.log(LogLevel.LOG_DEBUG, "$TAG" + "Unsupported symbologies:" + symbologies)
      return
    }
    hints[DecodeHintType.POSSIBLE_FORMATS] = formats
    hints[DecodeHintType.CHARACTER_SET] = "UTF-8"

    getSupportedRotations().forEach { rot ->
      if (!supportsRotation && rot != NORMAL) {
        return@forEach
      }
      // Each channel gets its own reader, because decodeWithState keeps state between calls, and
      // readers running in parallel coroutines must not share it.
      val reader = MultiFormatReader()
      reader.setHints(hints)
      val receiverChannel = Channel<BufferHolder>()
      val d = handleBuffer(receiverChannel, reader)
      processChannelHolders.add(ProcessChannelHolder(receiverChannel, d, rot))
      Logger.log(LogLevel.LOG_DEBUG,
          "$TAG" + "Setup barcode processing channel for:" + symbologies + " for $rot")
    }
  }

  @ObsoleteCoroutinesApi
  private fun handleBuffer(
    receiverChannel: ReceiveChannel<BufferHolder>,
    reader: MultiFormatReader
  ): ReceiveChannel<QueueEntry> {
    // Produces a QueueEntry for each decoded buffer and nothing for buffers where decoding fails.
    return GlobalScope.produce {
      receiverChannel.consumeEach { bufferHolder ->
        //calculate where to process, will throw if outside image
        val source: PlanarYUVLuminanceSource = PlanarYUVLuminanceSource(
            bufferHolder.buffer, bufferHolder.width, bufferHolder.height,
            0, 0, bufferHolder.width, bufferHolder.height, false
        )
        val bitmap = if (USE_B_W) {
          BinaryBitmap(HybridBinarizer(source.invert()))
        } else {
          BinaryBitmap(HybridBinarizer(source))
        }
        var rawResult: Result? = null
        // A ReaderException means no barcode was found in this buffer. The reset in finally clears
        // the reader's state before the next buffer in both cases.
        try {
          rawResult = reader.decodeWithState(bitmap)
        } catch (e: ReaderException) {
          // continue
        } finally {
          reader.reset()
        }
        if (rawResult != null) {
          Logger.log(LogLevel.LOG_DEBUG, "$TAG" + "rawResult:" + rawResult.text + " found for " + bufferHolder.rotation)
          // The entry records the frame's start time and the decode time, both in milliseconds.
          send(QueueEntry(rawResult.text, getBarcodeFormatFromZxingFormat(rawResult.barcodeFormat), bufferHolder.startTime, fromNanoToMillis(System.nanoTime())))
        }

        // The decrement follows the send, so a frame only finishes after its results have been
        // taken by the select loop.
        val c = bufferHolder.count.decrementAndGet()
        if (c == 0) {
          val spent = fromNanoToMillis(System.nanoTime()) - bufferHolder.startTime
          setupBarcodeData?.onProcessFrame?.invoke(spent)
          onDoneCb?.invoke()
        }

      }
    }
  }

  // rotates the luminance plane by 90 degrees clockwise
  private fun rotateCW(buffer: ByteArray, width: Int, height: Int, resultArray: ByteArray) {
    var counter = 0
    for (x in 0 until width) {
      for (y in height - 1 downTo 0) {
        resultArray[counter++] = (buffer[y * width + x].toInt() and 0xff).toByte()
      }
    }
  }

  /**
   * One worker per angle. It allocates its bitmaps and arrays once and reuses them for every
   * frame, so its crop size comes from the setup size when it starts, and later frames must match
   * that size.
   */
  private fun rotateBuffer(rotChannel: ReceiveChannel<BufferHolder>, rot: Rotation): Job {
    return GlobalScope.launch {
      val size = setupBarcodeData?.size!!
      val rect = getCropRect(size.width, size.height)

      val w = rect.width()
      val h = rect.height()

      val rotated = ByteArray(w * h)
      val bmpSource: Bitmap? = if (rot != ROT_90) {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
      } else {
        null
      }
      val pixelsBmp: IntArray? = if (rot != ROT_90) IntArray(w * h) else null
      var matrix: Matrix? = null
      var bmpDest: Bitmap? = null
      var canvas: Canvas? = null
      if (rot != ROT_90) {
        matrix = Matrix()
        // Negative angle around the square's center; the output keeps w by h, so corners rotated
        // out of the square are clipped.
        matrix.postRotate(-rot.value, w / 2.0f, h / 2.0f)
        bmpDest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bmpDest!!)
      }
      val bmpRotated = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888)
      var pixelsYuv = IntArray(h * w)
      rotChannel.consumeEach { b ->
        if (rot != ROT_90) {
          val calendar = Calendar.getInstance()
          // For angles other than 90, the gray plane is widened to ARGB, drawn through the
          // rotation matrix, read back, and reduced again to one byte per pixel.
          fromYuvToBw(pixelsBmp!!, b.buffer!!, w, h)
          bmpSource?.setPixels(pixelsBmp, 0, w, 0, 0, w, h)
          val start = calendar.timeInMillis
          canvas!!.drawBitmap(bmpSource!!, matrix!!, null)
          bmpDest?.getPixels(pixelsBmp, 0, w, 0, 0, w, h)
          fromBwToYuv(rotated, pixelsBmp, w, h)
          val nb = b.copy(buffer = rotated, width = w, height = h, rotation = rot)
          getProcessChannels(rot).forEach {
            it.send(nb)
          }
        } else {
          // The 90 degree case skips the bitmaps and swaps width and height by rotating the array
          // directly.
          rotateCW(b.releaseBuffer, b.width, b.height, rotated)
          val nb = b.copy(buffer = rotated, width = b.height, height = b.width, rotation = ROT_90)
          getProcessChannels(ROT_90).forEach {
            it.send(nb)
          }
        }
      }
    }
  }

  private fun fromYuvToBw(pixelsOut: IntArray, pixelsIn: ByteArray, w: Int, h: Int) {
    for (i in 0..w * h - 1) {
      // Example: byte -128 reads as 128, giving opaque gray 0xFF808080.
      val g = pixelsIn[i].toInt() and 0xff // interpret signed 8-bit as unsigned
      pixelsOut[i] = (0xff shl 24 or (g shl 16) or (g shl 8) or g)
    }
  }

  private fun fromBwToYuv(pixelsYuvOut: ByteArray, bwPixelsIn: IntArray, w: Int, h: Int) {
    for (i in 0..w * h - 1) {
      val argb = bwPixelsIn[i]
      // Keeps the low (blue) byte as the luminance; for the gray pixels made by fromYuvToBw, all
      // three color channels are equal.
      pixelsYuvOut[i] = (argb and 0xff).toByte()
    }
  }

  private fun writeToFile(b: Bitmap, path: String): String {
    // Compresses the bitmap to JPEG at quality 95 in memory, writes it under external storage at
    // the given relative path, and returns the absolute path.
    val externalStorage = Environment.getExternalStorageDirectory()
    val file = File(externalStorage, path)
    file.createNewFile()
    //Convert bitmap to byte array
    val bos = ByteArrayOutputStream()
    b.compress(Bitmap.CompressFormat.JPEG, 95 /*ignored for PNG*/, bos)
    val bitmapdata = bos.toByteArray()

//write the bytes in file
    val fos = FileOutputStream(file)
    fos.write(bitmapdata)
    fos.flush()
    fos.close()
    return file.absolutePath
  }

  private fun getCropRect(imageWidth: Int, imageHeight: Int): Rect {
    // Largest centered square. Example: 1280x720 gives x=280, y=0 and rect (280,0)-(1000,720).
    val smallestDimension = min(imageWidth, imageHeight)
    val cropSize = smallestDimension // dimensions are the same
    val x = ((imageWidth - cropSize) / 2.0f).toInt()
    val y = ((imageHeight - cropSize) / 2.0f).toInt()
    return Rect(x, y, x + cropSize, y + cropSize)
  }

  private fun getProcessChannels(rotation: Rotation): List<Channel<BufferHolder>> {
    // Channels for one angle, from every format group that was set up for it.
    return processChannelHolders.filter { it.rotation == rotation }.map { it.processChannel }.toList()
  }

  private fun getSupportedRotations(): List<Rotation> {
    // Preferences -1, 0, 90 and any value without its own branch all give NORMAL and ROT_90; only
    // 45 and 30 add finer angles.
    return when (prefs.getScanningOrientations()) {
      -1 -> listOf(NORMAL, ROT_90)
      0 -> listOf(NORMAL, ROT_90)
      90 -> listOf(NORMAL, ROT_90)
      45 -> listOf(NORMAL, ROT_45, ROT_90, ROT_135)
      30 -> listOf(NORMAL, ROT_30, ROT_60, ROT_90, ROT_120, ROT_150)
      else -> {
        listOf(NORMAL, ROT_90)
      }
    }
  }
}
