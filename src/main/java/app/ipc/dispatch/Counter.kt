package app.ipc.dispatch

/**
 * The serial number of a message, which pairs a reply with its request.
 */
data class Counter(val value: Long) {
    /**
     * Prints the bare number, so 42 rather than Counter(value=42).
     */
    override fun toString(): String = value.toString()
}
