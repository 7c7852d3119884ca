package io.renbeza.client.meta.support

/**
 * An awaited action whose result is a list.
 */
abstract class ListAction<T> : CallAction<List<T>>()
