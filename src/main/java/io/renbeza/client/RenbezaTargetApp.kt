package io.renbeza.client

/**
 * A Renbeza app that a client can bind to: the app [name], its optional [variant] (suffix of the
 * installed package) and its [target].
 */
class RenbezaTargetApp private constructor(
    val name: String,
    val variant: String?,
    val target: RenbezaTarget,
) {

    /** The installed package: the name, followed by the variant if there is one. */
    val packageName: String = if (variant == null) name else "$name.$variant"

    /**
     * Only exactly "io.renbeza" is RENBEZA_IO; the trailing dot keeps e.g. "io.renbezafoo" out of
     * WHITE_LABEL.
     */
    val app: RenbezaApp = when {
        name == "io.renbeza" -> RenbezaApp.RENBEZA_IO
        name.startsWith("io.renbeza.") -> RenbezaApp.WHITE_LABEL
        else -> RenbezaApp.CUSTOM
    }

    /**
     * Only packageName and target count, so name "a.b" with variant "c" equals name "a.b.c"
     * without one, even where app differs.
     */
    override fun equals(other: Any?): Boolean =
        other is RenbezaTargetApp && other.packageName == packageName && other.target == target

    /**
     * Built from the same two fields as equals, so the two stay consistent.
     */
    override fun hashCode(): Int = 31 * packageName.hashCode() + target.hashCode()

    override fun toString(): String = "$packageName ($target)"

    companion object {

        @JvmStatic
        fun of(packageName: String, target: RenbezaTarget): RenbezaTargetApp =
            RenbezaTargetApp(packageName.checkedLowercase("package name"), null, target)

        @JvmStatic
        fun of(packageName: String, variant: String, target: RenbezaTarget): RenbezaTargetApp =
            RenbezaTargetApp(packageName.checkedLowercase("package name"), variant.checkedLowercase("variant"), target)
    }
}
