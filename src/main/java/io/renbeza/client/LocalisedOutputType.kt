/*
 * Wraps an output type with a locale and a currency display setting, but renders only through the
 * delegate.
 */
package io.renbeza.client

import java.util.Locale

class LocalisedOutputType<T>(
	val delegate: OutputType<T>,
	val locale: Locale,
	val displayCurrency: Int,
) : OutputType<T> {
	override fun outputFrom(out: Output?, style: Int?, indent: Int?, newline: String?): T = delegate.outputFrom(out, style, indent, newline)
	override fun hashCode(): Int = delegate.hashCode()
	/**
	 * Equality and hash go by the delegate alone, so wrappers that differ only in locale equal
	 * each other and their base type.
	 */
	override fun equals(other: Any?): Boolean = delegate == (other as? OutputType<*>)?.delegate()
	override fun toString(): String = "$delegate:$locale"
}
