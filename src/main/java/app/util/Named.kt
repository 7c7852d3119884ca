package app.util

/**
 * Something that carries a display name.
 */
interface Named {
    /**
     * runNamed uses this as the thread name when no name is given.
     */
    val name: String
}
