package app.util

/**
 * Lets code in app.util name SkewedTime.TimeFormat without the outer class.
 */
typealias TimeFormat = SkewedTime.TimeFormat
