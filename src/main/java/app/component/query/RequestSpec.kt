package app.component.query

import app.util.ApplicationHost

/**
 * The host of a component query and the packages it may reach.
 */
interface RequestSpec : ApplicationHost {

    /**
     * Null when the spec names no targets.
     */
    val tags: Set<PackageTarget>?

    /** Whether the host's own package is skipped and each named target goes to the intent factory. */
    val isCached: Boolean

    /** Whether a query that finds nothing is logged in full. */
    val isCapped: Boolean

    companion object DEFAULT {

        fun create(host: ApplicationHost, isCached: Boolean, isCapped: Boolean, vararg targets: PackageTarget): RequestSpec =
            object : RequestSpec, ApplicationHost by host {
                // A LinkedHashSet keeps the targets in the given order and drops duplicates.
                override val tags: Set<PackageTarget> = targets.toCollection(LinkedHashSet())
                override val isCached = isCached
                override val isCapped = isCapped
            }
    }
}
