package app.component.query

import app.log.Logger2

import android.os.BaseBundle
import android.os.PersistableBundle
import android.util.Log

/**
 * Flattens values into a [PersistableBundle].
 */
class BundleFlattener {

    /**
     * Manages the assignment logic preparation.
     */
    companion object Converter {

        /**
         * With no logger, unsupported values are dropped without any trace, and the empty context
         * means nested names get no prefix.
         */
        fun putValue(key: String, value: Any?, bundle: PersistableBundle
        ) {
            // The bundle is still changed in place, so callers read the result from the bundle
            // they passed in.
            putValue(null, "", key, value, bundle)
        }

        /**
         * Translates a value to bundle.
         * @param [logger] an optional diagnostic logger
         * @param [context] an optional prefix to applying for flattened names
         * @param [name] a name to assign the entry
         * @param [source] a value for which to match a corresponding entry
         * @param [target] a bundle to include resolved entries
         */
        fun putValue(logger: Logger2?, context: String,
                                     name: String, source: Any?, target: PersistableBundle
        ): PersistableBundle {
            when (source) {
                // Null values are skipped rather than stored, so the key stays absent.
                null -> {}
                is CharSequence -> {
                    val string = source.toString()
                    // Empty text is also skipped, so "" and null both leave no entry.
                    if (string.isNotEmpty()) {
                        target.putString(name, string)
                    }
                }
                is Int -> target.putInt(name, source)
                is Long -> target.putLong(name, source)
                is Double -> target.putDouble(name, source)
                is Boolean -> target.putBoolean(name, source)

                is Enum<*> -> target.putString(name, source.toString())

                is Array<*> -> if (
                    source.javaClass.componentType == String::class.java
                ) {
                    // Only arrays whose runtime component type is exactly String get here; an
                    // Array<Any> that holds strings is logged and skipped.
                    @Suppress("UNCHECKED_CAST")
                    target.putStringArray(name, source as Array<String>)
                } else {
                    // An unsupported array type writes nothing, so the key stays absent.
                    logger?.atLevel(Log.WARN, "__189FEC684195028B1620861B497C66218CF552D4B2AD684CF2910375EE3DCD0D13B5E89289FA5F22DF3265654A057CAC__%s__1C6120245B109A05178ECAAF41866283__%s__FC1FB81E46441BD713D7002B9B3F261A__%s",
                        name, source, target
                    )
                }

                is ByteArray -> target.putIntArray(name, IntArray(
                    source.size
                ) { i -> source[i].toInt() })

                is CharArray -> target.putIntArray(name, IntArray(
                    source.size
                ) { i -> source[i].code })

                is ShortArray -> target.putIntArray(name, IntArray(
                    source.size
                ) { i -> source[i].toInt() })

                is IntArray -> target.putIntArray(name, source)
                is LongArray -> target.putLongArray(name, source)
                is DoubleArray -> target.putDoubleArray(name, source)
                is BooleanArray -> target.putBooleanArray(name, source)

                is PersistableBundle -> target.putPersistableBundle(name,
                    PersistableBundle(source))

                is Collection<*> -> {
                    // A list becomes a nested bundle keyed by index with a trailing dash; for
                    // example listOf("a", null, "c") gives "0-" to "a" and "2-" to "c".
                    val nestedTarget = PersistableBundle()
                    source.forEachIndexed { entryIndex, value ->
                        if (value != null) {
                            // Null elements keep their index gap, so positions do not shift.
                            Converter.putValue(logger, context,
                                "$entryIndex-", value, nestedTarget)
                        }
                    }
                    target.putPersistableBundle(name, nestedTarget)
                }

                is Map<*,*> -> {
                    val nestedTarget = PersistableBundle()
                    for (( key, value) in source.entries) {
                        // Entries with a null key or a null value are dropped silently.
                        if (key == null || value == null) {
                            continue
                        }
                        // Keys are converted with toString, so two keys with equal text overwrite
                        // each other, and the last one wins.
                        putValue(logger, context,
                                key.toString(), value, nestedTarget)
                    }
                    target.putPersistableBundle(name, nestedTarget)
                }

                is BaseBundle -> target.putPersistableBundle(name,
                    flattenBundle(logger, context, source, 0))

                is Enum<*> -> target.putString(name, source.name)

                else -> {
                    // A type with no case here is only logged, and the bundle comes back
                    // unchanged.
                    return target.also { bundle ->
                        logger?.atLevel(Log.WARN, "__189FEC684195028B1620861B497C66218CF552D4B2AD684CF2910375EE3DCD0D13B5E89289FA5F22DF3265654A057CAC__%s__1C6120245B109A05178ECAAF41866283__%s__FC1FB81E46441BD713D7002B9B3F261A__%s",
                            name, source, bundle
                        )
                    }
                }
            }
            return target
        }

        /**
         * Builds a flattened [source] into a [PersistableBundle]
         * @param [logger] an optional diagnostic logger
         * @param [context] an optional prefix to applying for flattened names
         * @param [source] an optional source
         * @param [mode] the operational mode to applying for the
         * transaction described as:
         * - 0: Copy all keys as they are
         * - 1: Strip the prefix from keys that have it
         * - 2: Prepend the prefix to keys that lack it
         * - 3: Copy only keys that have the prefix, without it
         * - 4: Remove keys that have the prefix from [source]
         */
        private fun flattenBundle(logger: Logger2?, context: String,
                                  source: BaseBundle?, mode: Int
        ): PersistableBundle {
            // A null source yields an empty bundle, and purge never runs.
            val keys: Set<String> =
                source?.keySet() ?: emptySet()

            // The initial capacity is only a hint; modes 3 and 4 may store fewer keys.
            val bundle = PersistableBundle(keys.size)
            var purge: MutableList<String>? = null

            for (key in keys) {
                var resolvedKey: String = key
                val resolvedValue: Any?

                if (mode == 0) {
                    resolvedValue = source?.get(resolvedKey)

                } else if (mode == 1) {
                    // An empty context matches every key and strips nothing.
                    if (resolvedKey.startsWith(context)) {
                        resolvedKey = resolvedKey
                            .substring(context.length)
                    }

                    // The value is read with the original key, because resolvedKey may already be
                    // stripped.
                    resolvedValue = source?.get(key)

                } else if (mode == 3) {
                    if (resolvedKey.startsWith(context)) {
                        resolvedKey = resolvedKey
                            .substring(context.length)
                    } else {
                        // In mode 3, keys without the prefix are left out of the result entirely.
                        continue
                    }

                    resolvedValue = source?.get(key)

                } else if (mode == 4) {
                    if (resolvedKey.startsWith(context)) {
                        if (purge == null) {
                            // The list is created only on the first match, so the usual case
                            // allocates nothing.
                            purge =
                                ArrayList(keys.size)
                        }

                        purge.add(key)
                    }
                    // In mode 4 the result is always empty; the only effect is the removal below.
                    continue

                } else {
                    // Any mode other than 0 to 4 skips every key and yields an empty bundle.
                    if (mode != 2) {
                        continue
                    }

                    if (!resolvedKey.startsWith(context)) {
                        resolvedKey = context + resolvedKey
                    }

                    resolvedValue = source?.get(key)
                }

                putValue(logger, context,
                    resolvedKey, resolvedValue, bundle)
            }

            // Removal waits until the loop ends so that keySet is not changed while it is being
            // iterated.
            purge?.forEach { key -> source?.remove(key) }

            return bundle
        }

    }
}
