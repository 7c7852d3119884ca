package com.solralio.payment_sdk.scanner

/**
 * Rotation applied to a frame before decoding, in degrees.
 */
enum class Rotation(val value: Float) {
    /**
     * Angles run from 0 to 150 degrees; none reach 180 or beyond.
     */
    NORMAL(0f),
    ROT_30(30f),
    ROT_45(45f),
    ROT_60(60f),
    ROT_90(90f),
    ROT_120(120f),
    ROT_135(135f),
    ROT_150(150f)
}
