/*
 * Converts nanoseconds to milliseconds by integer division, which truncates toward zero, so
 * 1_999_999 becomes 1.
 */
package com.solralio.payment_sdk.scanner

fun fromNanoToMillis(nanos: Long): Long = nanos / 1_000_000
