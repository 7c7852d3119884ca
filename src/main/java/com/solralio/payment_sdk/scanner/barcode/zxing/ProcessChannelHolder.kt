/*
 * Groups a Channel of BufferHolder items, a ReceiveChannel of QueueEntry items and the Rotation
 * that goes with them into one value-equal data class.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import com.solralio.payment_sdk.scanner.BufferHolder
import com.solralio.payment_sdk.scanner.QueueEntry
import com.solralio.payment_sdk.scanner.Rotation

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

internal data class ProcessChannelHolder(
    val processChannel: Channel<BufferHolder>,
    val receiveChannel: ReceiveChannel<QueueEntry>,
    val rotation:Rotation
)
