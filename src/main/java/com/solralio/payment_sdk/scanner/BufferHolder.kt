package com.solralio.payment_sdk.scanner

import java.util.concurrent.atomic.AtomicInteger

/**
 * Data required for a Buffer Holder
 */
data class BufferHolder(
    val buffer: ByteArray?,
    val width: Int, val height: Int,
    val rotation: Rotation,
    var count: AtomicInteger,
    val releaseBuffer: ByteArray,
    val startTime: Long
)
