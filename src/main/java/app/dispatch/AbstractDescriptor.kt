/*
 * Describes an SDK and app pairing for a Tier origin and renders it in several output forms.
 * Subclasses supply the sdk and app properties, and the nested formatter turns any Descriptor into
 * JSON, CSV, a PersistableBundle, a short label or a named description. The description and JSON
 * text are built once per instance and cached, so toString and the STRING and JSON outputs reuse
 * them.
 */
package app.dispatch

import android.os.PersistableBundle
import app.util.ObjectStrings
import io.renbeza.client.Descriptor
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.Tier
import java.util.Objects

abstract class AbstractDescriptor(
    final override val origin: Tier
) : SdkDescriptor {

    /**
     * Leaves out the parenthesised id when appId is null or blank: appName Foo, appVersion 1.2 and
     * appId x give "Foo: 1.2 (x)", and a blank appId gives "Foo: 1.2".
     */
    override val app: String
        get() = if (appId.isNullOrBlank()) {
            "$appName: $appVersion"
        } else {
            "$appName: $appVersion ($appId)"
        }

    /**
     * PUBLICATION mode lets racing threads each run the builder, but all of them see the first
     * value stored; because the builders read subclass properties, they run only on first access,
     * never during construction.
     */
    private val descriptionLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { formatter.buildDescription(this) }
    private val summaryLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { formatter.buildText(this) }

    private val summary by summaryLazy
    private val description by descriptionLazy

    /**
     * The class check comes first, so null and instances of other subclasses are unequal even when
     * their fields match.
     */
    override fun equals(other: Any?) = when {
        other?.javaClass != javaClass -> false
        this === other -> true
        else -> {
            other as SdkDescriptor
            sdk == other.sdk
                && app == other.app
                && origin == other.origin
        }
    }

    /**
     * Hashes only sdk and app, a subset of the fields that equals compares, so equal descriptors
     * still hash alike.
     */
    override fun hashCode() = Objects.hash(sdk, app)

    final override fun <T> toOutput(
        type: OutputType<T>,
        max: Int?,
        wrap: Int?,
        delimiter: String?
    ): T {
        // STRING and JSON return the cached texts, while the short string, CSV and bundle are
        // rebuilt on each call; only CSV uses max, and wrap and delimiter reach only
        // OutputRenderer for the other types.
        return when (type.delegate()) {
            OutputTypes.STRING -> description as T
            OutputTypes.SHORT_STRING -> formatter.buildShortString(this) as T
            OutputTypes.JSON -> summary as T
            OutputTypes.CSV -> formatter.buildCsv(this, max) as T
            OutputTypes.BUNDLE -> formatter.buildBundle(this) as T
            else -> OutputRenderer.convert(type, this, max, wrap, delimiter)
        }
    }

    final override fun toString(): String {
        return description
    }

    private object formatter {

        /**
         * Writes each Descriptor property under a fixed key and adds the api fields for AppInfo
         * tiers; apply returns the same builder, so callers can chain build().
         */
        private fun <T> OutputBuilder<T>.populateTierFields(
            tier: Descriptor,
            max: Int? = null
        ) = apply {
            append("sdkVersion", tier.sdkVersion)
            append("sdkName", tier.sdkName)
            append("sdk", tier.sdk)
            append("appId", tier.appId)
            append("appVersion", tier.appVersion)
            append("appName", tier.appName)
            append("app", tier.app)
            append("origin", tier.origin)
            if (tier is AppInfo) {
                append("api", (tier as AppInfo).sdkInt)
                append("apiMinimum", (tier as AppInfo).minSdk)
                append("apiTarget", (tier as AppInfo).targetSdk)
                append("apiRelease", (tier as AppInfo).isPreview)
            }
        }

        fun buildText(tier: Descriptor): String {
            return JsonOutput().populateTierFields(tier).build()
        }

        fun buildBundle(tier: Descriptor): PersistableBundle {
            return BundleOutput().apply {
                populateTierFields(tier)
            }.build()
        }

        fun buildCsv(tier: Descriptor, max: Int?): String {
            return CsvWriter(level = max).populateTierFields(tier, max).build()
        }

        fun buildShortString(tier: Descriptor) =
            "${tier.app} / ${tier.sdk}"

        /**
         * An AppInfo tier adds sdkInt, minSdk and targetSdk to the description, and its isLegacy
         * flag marks the description. Other tiers describe sdk, app and origin only.
         */
        fun buildDescription(tier: Descriptor) = if (tier is AppInfo) {
            ObjectStrings.describeNamed(tier,
                "Descriptor",
                arrayOf(tier.sdk,
                    tier.app,
                    tier.origin,
                    (tier as AppInfo).sdkInt,
                    (tier as AppInfo).minSdk,
                    (tier as AppInfo).targetSdk),
                (tier as AppInfo).isLegacy)
        } else {
            ObjectStrings.describeNamed(tier, "Descriptor", arrayOf(tier.sdk, tier.app, tier.origin), false)
        }
    }
}
