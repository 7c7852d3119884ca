package io.renbeza.client

/**
 * The application descriptor.
 */
interface Descriptor : Output {

    /**
     * Each property is a plain descriptor field; none has a side effect here.
     */
    val app: String

    val appId: String?

    val appName: String

    val appVersion: String

    val origin: Tier

    val sdk: String

    val sdkName: String

    val sdkVersion: String

    /**
     * The package of the app, if known.
     */
    val appPackage: String? get() = null

    /**
     * The merchant the app serves, if known.
     */
    val merchant: String? get() = null

    /**
     * True if [sdkVersion] is at least [major].[minor].[patch]; missing or non-numeric parts of the
     * version count as 0.
     */
    fun sdkVersionAtLeast(major: Int, minor: Int = 0, patch: Int = 0): Boolean {
        // Splits on dots and dashes, e.g. "2.10.3-rc1" gives [2, 10, 3, 0] since "rc1" is not a
        // number.
        val parts = sdkVersion.split('.', '-').map { it.toIntOrNull() ?: 0 }
        // Only the first three parts count, so "2.10.3-rc1" compares as 2.10.3.
        val version = listOf(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
        // Compares numerically, major first, so 2.10 is above 2.9.
        return compareValuesBy(version, listOf(major, minor, patch), { it[0] }, { it[1] }, { it[2] }) >= 0
    }
}
