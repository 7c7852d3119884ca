/*
 * Camera settings for one device model. Every field has a default value.
 */
package com.solralio.payment_sdk.scanner

public data class ModelConfig(
        public val cameraApi: Int = 1,
        public val zoom: Float = 1.0f,
        public val focusTriggerInterval: Long = 1500L,
        public val barcodeAimer: Boolean = false
)
