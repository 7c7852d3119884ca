/*
 * Holds optional streaming callbacks that default to null; metaDataHandler must always be
 * supplied, while previewFrameHandler may be null.
 */
package com.solralio.payment_sdk.scanner

import android.os.Handler

data class StreamingData(
    val onMetaData: (() -> Unit)? = null,
    val onPreviewFrame: ((ByteArray, Int, Int) -> Unit)? = null,
    val metaDataHandler: Handler,
    val previewFrameHandler: Handler?,
)
