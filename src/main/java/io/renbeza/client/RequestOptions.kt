package io.renbeza.client

import android.content.ComponentName
import android.os.PersistableBundle
import java.util.Locale

/**
 * Options sent with a request; posData offers a typed setter over its bundle.
 */
interface RequestOptions : Output {

    /**
     * Point-of-sale data attached to the request.
     */
    var posData: PersistableBundle?

    var compatibility: ClientCompatibility?

    var activityToResume: ComponentName?

    var processingUpdates: Boolean?

    var appLocale: Locale?

    /**
     * The time in milliseconds after which the Renbeza app switches back to this app once the
     * request is complete, or null for its default.
     */
    var switchBackTimeout: Long?

    /**
     * Puts [value] under [key] into the [posData], which is created if there is none; a null value
     * removes the key. Only values a [PersistableBundle] holds are accepted.
     */
    @Throws(IllegalArgumentException::class)
    fun posData(key: String, value: Any?): RequestOptions {
        // Creates and stores the bundle on first use, so later calls add to the same one.
        val bundle = posData ?: PersistableBundle().also { posData = it }
        // Only the listed types are stored; a Float or Short throws, and an array must hold only
        // Strings, a null element also throwing.
        when (value) {
            // Null removes the key instead of storing null.
            null -> bundle.remove(key)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is String -> bundle.putString(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is PersistableBundle -> bundle.putPersistableBundle(key, value)
            is Array<*> -> bundle.putStringArray(key, Array(value.size) { value[it] as? String ?: throw IllegalArgumentException("!$key") })
            else -> throw IllegalArgumentException("!$key")
        }
        // Returns this for chaining, e.g. options.posData("a", 1).posData("b", "x").
        return this
    }
}
