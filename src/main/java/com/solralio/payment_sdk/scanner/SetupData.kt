/*
 * Carries a no-argument completion callback together with the Handler and Context given with it.
 */
package com.solralio.payment_sdk.scanner

import android.content.Context
import android.os.Handler

data class SetupData(
    val onComplete: () -> Unit,
    val handler: Handler,
    val context: Context
)
