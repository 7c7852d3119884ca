/*
 * Copies the luma plane of each Camera2 frame into the processor's shared buffer and passes it on
 * for decoding, skipping frames while one is in flight.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.media.ImageReader
import java.nio.ByteBuffer

internal class ImageAvailableListener(private val processor: BarcodeProcessor) : ImageReader.OnImageAvailableListener {

    override fun onImageAvailable(reader: ImageReader) {
        // Drop frames while the previous one is still being processed
        if (!processor.bufferInUse.compareAndSet(false, true)) return
        // A null image releases the flag at once; otherwise all later frames would be dropped.
        reader.acquireLatestImage().also { if (it == null) processor.bufferInUse.set(false) }?.use { image ->
            val barcodeBuffer = ByteBuffer.wrap(processor.buffer)
            val yPlane = image.planes[0]
            // The copy is needed because use closes the image when process returns, while decoding
            // may finish later through onDone.
            barcodeBuffer.put(yPlane.buffer)
            processor.process(processor.buffer!!, image.width, image.height) { processor.bufferInUse.set(false) }
        }
    }
}
