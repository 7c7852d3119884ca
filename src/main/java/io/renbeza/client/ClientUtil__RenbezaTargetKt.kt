@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import io.renbeza.client.domain.checkLabel
import io.renbeza.client.meta.InternalRenbezaApi
import java.util.Locale

/**
 * Lowercases with Locale.ROOT so the result does not depend on the device locale. A locale such as
 * Turkish would otherwise map "I" to a character that the check below rejects.
 */
@InternalRenbezaApi
internal fun String.checkedLowercase(reason: String): String {
    val lower = lowercase(Locale.ROOT)
    // After lowercasing, only a-z, 0-9, '.', '-' and '_' are accepted. Any other character throws
    // IllegalArgumentException carrying the original input.
    require(!lower.contains(Regex("[^a-z0-9.\\-_]"))) { "invalid $reason: '$this'" }
    return lower
}

/**
 * Keys are app names. If two apps share a name, the later one in iteration order wins.
 */
@JvmName("toRenbezaTargetsOf")
internal fun Set<RenbezaTargetApp>.toRenbezaTargets(): Map<String, RenbezaTarget> = associate {
    it.name to it.target
}

internal fun toRenbezaTargets(apps: Set<RenbezaTargetApp>): Map<String, RenbezaTarget> = apps.toRenbezaTargets()

/**
 * Inverts name-to-target into target-to-names. Names keep their original iteration order within
 * each list.
 */
@JvmName("byTargetsOf")
internal fun Map<String, RenbezaTarget>.byTargets(): Map<RenbezaTarget, List<String>> =
    entries.groupBy({ it.value }) { it.key }

internal fun byTargets(targets: Map<String, RenbezaTarget>): Map<RenbezaTarget, List<String>> = targets.byTargets()

/**
 * Groups apps by target. Apps keep their original iteration order within each list.
 */
@JvmName("byTargetsOf")
internal fun Set<RenbezaTargetApp>.byTargets(): Map<RenbezaTarget, List<RenbezaTargetApp>> =
    groupBy { it.target }

internal fun byTargets(apps: Set<RenbezaTargetApp>): Map<RenbezaTarget, List<RenbezaTargetApp>> = apps.byTargets()

/**
 * Returns the given property of this [RenbezaTargetApp] as a destructuring function.
 */
operator fun RenbezaTargetApp.component1() = packageName
operator fun RenbezaTargetApp.component2() = target
operator fun RenbezaTargetApp.component3() = variant
operator fun RenbezaTargetApp.component4() = name
operator fun RenbezaTargetApp.component5() = app

/**
 * Returns a [RenbezaTargetApp] for open-integrated Renbeza.IO applications for the provided
 * [target]. If no [target] is provided, [RenbezaTarget.PRODUCTION] is implied.
 *
 * @param target the availability target.
 * @param variant the optional variant.
 * @return a [RenbezaTargetApp] for open-integrated Renbeza.IO applications or `null` if not
 * supported.
 *
 * @see renbezaWhiteLabelAppOf
 * @see renbezaTargetAppOf
 */
fun renbezaIoAppOf(
    target: RenbezaTarget = RenbezaTarget.PRODUCTION,
    variant: String? = null
): RenbezaTargetApp? {
    // For PRODUCTION any variant argument is ignored.
    return if (target == RenbezaTarget.PRODUCTION)
        RenbezaTargetApp.of("io.renbeza", RenbezaTarget.PRODUCTION)
    else if (target == RenbezaTarget.SANDBOX)
        // SANDBOX defaults the variant to "sandbox" when none is given.
        RenbezaTargetApp.of("io.renbeza", variant ?: "sandbox", target)
    else variant?.let { RenbezaTargetApp.of("io.renbeza", it, RenbezaTarget.ANY) }
}

/**
 * Returns a custom [RenbezaTargetApp] matching the provided [packageName] that behaves the same as
 * [renbezaIoAppOf]. In almost all cases [renbezaIoAppOf] should be preferred over this function.
 *
 * @return a [RenbezaTargetApp] supporting Renbeza API calls.
 */
fun renbezaTargetAppOf(
    packageName: String,
    target: RenbezaTarget = RenbezaTarget.ANY
) = RenbezaTargetApp.of(packageName, target)

/**
 * Returns a custom [RenbezaTargetApp] matching the provided [packageName] that behaves the same as
 * [renbezaIoAppOf] but using the provided [variant] (suffix). In almost all cases [renbezaIoAppOf]
 * should be preferred over this function.
 *
 * @return a [RenbezaTargetApp] supporting Renbeza API calls.
 */
fun renbezaTargetAppOf(
    packageName: String,
    variant: String,
    target: RenbezaTarget = RenbezaTarget.ANY
) = RenbezaTargetApp.of(packageName, variant, target)

/**
 * Returns a [RenbezaTargetApp] for White Label applications for the provided [label] and [target].
 *
 * If no [target] is provided, [RenbezaTarget.PRODUCTION] is implied.
 *
 * @return a [RenbezaTargetApp] or `null` if unsupported.
 */
fun renbezaWhiteLabelAppOf(
    label: String,
    target: RenbezaTarget = RenbezaTarget.PRODUCTION,
    variant: String? = null
): RenbezaTargetApp? {
    // Same rules as renbezaIoAppOf, with the label appended to the package. Any other target
    // without a variant yields null.
    return if (target == RenbezaTarget.PRODUCTION)
        RenbezaTargetApp.of("io.renbeza.$label", RenbezaTarget.PRODUCTION)
    else if (target == RenbezaTarget.SANDBOX)
        RenbezaTargetApp.of("io.renbeza.$label", variant ?: "sandbox", target)
    else variant?.let { RenbezaTargetApp.of("io.renbeza.$label", it, RenbezaTarget.ANY) }
}

/**
 * Returns the label shared by all of these apps, or `null` if there are no apps, if any app is not
 * a White Label app, or if the labels differ.
 *
 * @return the shared White Label app label or `null`.
 */
val Iterable<RenbezaTargetApp>?.label: String?
    get() {
        // Stays null for a null or empty iterable, so an empty set has no shared label.
        var label: String? = null
        if (this != null) {
            for (app in this) {
                // A single app that is not a White Label app makes the whole result null.
                val appLabel = app.label ?: return null
                if (label == null) {
                    label = appLabel
                } else if (label != appLabel) {
                    return null
                }
            }
        }
        return label
    }

/**
 * Returns the label of this [RenbezaTargetApp] or `null` if not a White Label app.
 *
 * @return the label or `null`.
 */
val RenbezaTargetApp.label: String? get() = if (app == RenbezaApp.WHITE_LABEL)
    // Drops the "io.renbeza." package prefix.
    name.drop(11).checkLabel(this) else null
