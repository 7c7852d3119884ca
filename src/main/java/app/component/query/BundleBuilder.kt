/*
 * Wraps a given or new PersistableBundle and adds entries through
 * BundleFlattener.Converter.putValue with its context prefix and optional logger, returning itself
 * so put calls can be chained.
 */
package app.component.query

import app.log.Logger2

import android.os.PersistableBundle

/** Builds a [PersistableBundle] from flattened values. */
class BundleBuilder(
        bundle: PersistableBundle? = null,
        private val context: String = "",
        private val logger: Logger2? = null
) {

    val bundle: PersistableBundle = bundle ?: PersistableBundle()

    fun put(key: String, value: Any?): BundleBuilder {
        BundleFlattener.Converter.putValue(logger, context, key, value, bundle)
        return this
    }

    override fun toString() = bundle.toString()

}
