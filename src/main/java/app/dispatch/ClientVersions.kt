package app.dispatch

/**
 * The Renbeza app versions from which the runtime, login and full action sets are supported.
 */
internal object ClientVersions {
    /**
     * Each getter reads SdkVersions on every access.
     */
    val runtime: Version get() = SdkVersions.INSTANCE.v13
    val login: Version get() = SdkVersions.INSTANCE.v14
    val full: Version get() = SdkVersions.INSTANCE.v15
}
