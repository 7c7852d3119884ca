/*
 * Makes a set of dispatch entries iterable directly, in the set's order.
 */
package app.crypto.constants

import app.ipc.dispatch.DispatchEntry

interface EntryIterable : Iterable<DispatchEntry> {

    val entries: Set<DispatchEntry>

    override fun iterator(): Iterator<DispatchEntry> {
        return entries.iterator()
    }
}
