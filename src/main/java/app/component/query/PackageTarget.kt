package app.component.query

import app.util.Named

/**
 * Represents a target package of a component query.
 * @constructor Creates an instance for a [packageName] and optional [processName]
 */
class PackageTarget(packageName: String, processName: String? = null
) : Named {

    /** The target package name. */
    val packageName: String =
        if (packageName.isBlank()) {
            // Blank names, including whitespace-only ones, are rejected before trimming.
            throw IllegalArgumentException("Failed requirement.")
        } else {
            // Trimming means " a.b " and "a.b" name the same target.
            packageName.trim()
        }

    /** The optional target process name. */
    private val processName: String = (processName?.trim() ?: "")

    /** @inheritDoc */
    override val name: String = "${this.packageName}${if (this.processName.isBlank()
    ) this.processName else ".$processName"}"

    /**
     * Gets whether a given object is equivalent to this instance.
     * @param [other] the given object
     * @return whether contents match
     */
    override fun equals(other: Any?
    ): Boolean {
        if (other === this) {
            return true
        }

        if (other !is PackageTarget) {
            return false
        }

        // Equality compares the full name, process included; hashCode uses only the package, which
        // stays consistent since equal names share a package.
        return toString() == other.toString()
    }

    /**
     * Gets a hashcode.
     * @return the hashcode
     */
    override fun hashCode() = packageName.hashCode()

    /**
     * Gets the name.
     * @return the name
     */
    override fun toString() = name
}
