package app.component.query

/**
 * The target that stands for every package.
 */
object Wildcards {

    /**
     * Every call returns this one shared instance.
     */
    private val any = PackageTarget("*")

    fun getWildcard(): PackageTarget = any
}
