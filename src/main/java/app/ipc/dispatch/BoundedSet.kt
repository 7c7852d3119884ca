package app.ipc.dispatch

// Thread-safe LinkedHashSet with configurable max size (default 16)
// Trimming: removes the oldest entry when size reaches capacity
class BoundedSet<E>(private val capacity: Int = 16) {

    private val set = LinkedHashSet<E>()

    /**
     * Adds an element to the set. If the set reaches capacity after adding,
     * removes the first (oldest) element.
     *
     * @param element Element to add.
     * @return true if the element was already present, false if it was newly added.
     */
    fun add(element: E): Boolean {
        synchronized(this) {
            // LinkedHashSet keeps insertion order, so the first iterator element is the oldest;
            // re-adding an existing element does not move it.
            val notPresent = set.add(element)
            // Trims when size reaches capacity, so the set holds at most capacity minus one; with
            // the default 16, 15 stay.
            if (set.size >= capacity) {
                val iterator = set.iterator()
                iterator.next()
                iterator.remove()
            }
            // Inverted from LinkedHashSet.add: true means the element was already present.
            return !notPresent
        }
    }


    override fun toString(): String {
        synchronized(this) {
            return "${set.size}=$set"
        }
    }
}
