package app.dispatch

/**
 * A version number, ordered by [major], then [minor], then [patch].
 */
data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    /**
     * Numeric order, so 1.10.0 sorts after 1.9.0. It agrees with the generated equals.
     */
    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

    override fun toString(): String = "$major.$minor.$patch"
}

/** The Renbeza app version that a condition requires. */
typealias RequiredVersion = Version
