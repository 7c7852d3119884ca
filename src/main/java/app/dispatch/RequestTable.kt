/*
 * Keeps client requests and pending-request records in a RecordStore and offers views filtered by
 * action class. filtered() returns a new table over the same client, store and lock object
 * (context.value) with a different name, action class and filter. It returns this table when the
 * class and name both match. Reads copy the store's values while holding the lock on
 * context.value, then filter the copy outside it. Disposing clears the shared store.
 */
package app.dispatch

import app.util.Named
import app.util.NamedValue
import app.util.describeDefault
import app.util.NamedFactory
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.Requests
import java.util.LinkedList

/**
 * Stores [PendingRequest] instances identified by the respective [PendingRequest.key] values.
 */
class RequestTable<A: Action<*>> private constructor(
        val client: ClientImpl,
        val store: RecordStore,
        val context: NamedValue,
        val actionClass: Class<A>?,
        private val filter: ((RequestInfo<*>)->Boolean)?
): Requests, Named by context, DisposableSession {

    /**
     * Starts with an empty store, no filtering, and a fresh Any() as the value that later views
     * share as their lock.
     */
    constructor(client: ClientImpl) : this(client, RecordStore(), context = NamedFactory.tagged("req", Any()), actionClass = null, filter = null)

    override var disposed: Boolean = false
        set(value) {
            field = true// can not be reset
            // The store is shared with every table made by filtered(), so disposing any one of
            // them empties all of them.
            store.requests.clear()
            store.records.clear()
            store.count = 0
        }

    override fun dispose(dispose: Boolean) {
        disposed = dispose
    }

    /**
     * A predicate result of 3 selects the record and stops the scan, so this returns the newest
     * record with that base name, or null if none has it.
     */
    fun findByName(name: String): PendingRequest<out A>? =
            select { record, _ -> if (record.source.baseName == name) 3 else 0 }.firstOrNull()

    fun <B: Action<*>> filtered(actionClass: Class<B>, name: String, filter: ((RequestInfo<*>)->Boolean)? = null): RequestTable<B> {
        if (actionClass == this.actionClass) {
            if (name == this.name) {
                @Suppress("UNCHECKED_CAST")
                return this as RequestTable<B>
            }
        }
        return RequestTable(client, store, NamedFactory.tagged(name, context.value), actionClass, filter)
    }

    fun select(predicate: (PendingRequest<out A>, Int) -> Int): List<PendingRequest<out A>> {
        val requests = matchingRecords()
        val response = LinkedList<PendingRequest<out A>>()
        // Scans from the newest record to the oldest. The predicate's second argument is the
        // 1-based position counted from the newest. Example: with 3 records, index 2 is position 1
        // and index 0 is position 3.
        for (index in (0 until requests.size).reversed()) {
            val record = requests[index]
            val flags = predicate(record, requests.size - index)
            // bit 1 selects the record, bit 2 stops the scan
            if (flags != 0 && (flags and 1) == 1) {
                response.add(record)
            }
            if (flags != 0 && (flags and 2) == 2) {
                break
            }
        }
        return response
    }

    /**
     * Without an action class, every record is returned; otherwise only those whose
     * config.actionType is assignable to it.
     */
    @Suppress("UNCHECKED_CAST")
    fun matchingRecords(): List<PendingRequest<out A>> = synchronized(context.value) {
        val requests = store.records.values
        if (actionClass == null) {
            requests.toMutableList()
        } else {
            requests.filter { actionClass.isAssignableFrom(it.config.actionType) }
        } as MutableList<PendingRequest<out A>>
    }


    /**
     * Newest first, keeping only records in a final state that match the action class. Each kept
     * record is converted with this table's filter.
     */
    fun processed(): List<RequestInfo<*>> = synchronized(context.value) {
        store.records.values.reversed().toTypedArray()
    }.mapNotNull {
        it.takeIf {
            // Filter out none final requests.
            it.state.final && (actionClass == null || actionClass.isAssignableFrom(it.config.actionType))
        }?.toRequestInfo(filter)
    }

    /**
     * Newest first, filtered by the runtime class of each request's action rather than by its
     * config.
     */
    fun requested(): List<Request> = synchronized(context.value) {
        store.requests.values.reversed().toTypedArray()
    }.let { baseResponse ->
        if (actionClass == null) {
            baseResponse.toMutableList()
        } else {
            baseResponse.filterTo(ArrayList()) {
                actionClass.isAssignableFrom(it.action.javaClass)
            }
        }
    }

    class RecordStore {
        var count: Int = 0

        /**
         * Both maps keep insertion order, which the newest-first reversals in the reading methods
         * depend on.
         */
        val requests = LinkedHashMap<String, ClientRequest>(4, 1f)

        val records = LinkedHashMap<String, PendingRequest<*>>(32, 1f) // use insertion order
        override fun toString() = describeDefault(requests.size, records.size)
    }

    override val name: String get() = context.name

    /**
     * Takes the lock and copies the requests on every call.
     */
    override val processing: Boolean
        get() = requested().any { it.state.processing }

    /**
     * Iteration covers only records in a final state, newest first.
     */
    override fun iterator(): Iterator<RequestInfo<*>> {
        return processed().iterator()
    }

    override fun toString() = describeDefault(actionClass?.simpleName, store)
}
