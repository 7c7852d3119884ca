package io.renbeza.client.meta.support

/**
 * An awaited action whose result is a list, expected to hold up to [sizeHint] elements.
 */
abstract class ListAction<T>(val sizeHint: Int = 0) : CallAction<List<T>>()
