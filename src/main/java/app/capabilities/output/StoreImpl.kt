/*
 * Holds one store's details and renders them as full text, short text, JSON, CSV or a
 * PersistableBundle. Every structured form is produced by feeding a single ordered attribute list
 * into a format-specific builder, so field names and order match across formats. Equality and
 * hashing use the numeric id alone, while ordering compares names without regard to case. The full
 * text and the plain JSON are built on first request and reused afterwards. Localised JSON, CSV,
 * bundle and short text are rebuilt on each call.
 */
package app.capabilities.output

import android.os.PersistableBundle
import app.dispatch.BundleOutput
import app.dispatch.CsvWriter
import app.dispatch.Expandable
import app.dispatch.JsonOutput
import app.dispatch.OutputRenderer
import app.dispatch.OutputBuilder
import app.util.describeNamed
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Store
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode.NONE

/** Concrete [Store] implementation owning its output-caches. */
class StoreImpl(
    private val id: Long,
    acquirerStoreId: String?,
    private val name: String,
    private val address: String?,
    private val zip: String?,
    private val city: String?,
    countryCode: String?,
    private val phone: String?,
    private val businessRegistrationNumber: String?,
    private val timeZoneId: String?,
    val requirePin: Boolean
) : Store, Expandable {
    /**
     * A null countryCode makes the !! throw NullPointerException during construction, so callers
     * must always pass a code.
     */
    private val country: Country = Country.Countries.of(countryCode!!)

    private val acquirerId: String? = acquirerStoreId

    override fun getAcquirerStoreId(): String? = acquirerId

    override fun getId(): Long = id

    override fun getAddress(): String? = address

    override fun getZip(): String? = zip

    override fun getCity(): String? = city

    override fun getPhone(): String? = phone

    override fun getBusinessRegistrationNumber(): String? = businessRegistrationNumber

    override fun getName(): String = name

    override fun getCountry(): Country = country

    /**
     * Resolved on first access without locking. A null id yields null, and TimeZone.getTimeZone
     * maps an unrecognised id to GMT.
     */
    private val timeZoneCache: TimeZone? by lazy(NONE) {
        timeZoneId?.let {
            try {
                TimeZone.getTimeZone(it)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun getTimeZone(): TimeZone? {
        return timeZoneCache
    }

    /**
     * Built once on first use with no locking. Every field it reads is a val, so the cached text
     * does not go stale.
     */
    private val textCache: String by lazy(NONE) { fullText(this) }
    /**
     * Holds only the default OutputTypes.JSON rendering. Localised JSON variants are rendered
     * fresh in toOutput.
     */
    private val jsonCache: String by lazy(NONE) { jsonOutput(this, OutputTypes.JSON) }

    /**
     * Feeds the same attribute list that toOutput uses into a builder supplied by the caller,
     * forwarding level.
     */
    override fun <T> convertResult(builder: OutputBuilder<T>, level: Int?): OutputBuilder<T> {
        return storeAttributes(builder, this, level)
    }

    /**
     * Orders by name ignoring case, so "alpha" sorts before "Beta". Two stores with different ids
     * but the same name compare as 0 even though equals returns false.
     */
    override fun compareTo(other: Store): Int {
        return name.compareTo(other.name, ignoreCase = true)
    }

    /**
     * Identity rests on id only. Name, address and the other fields are ignored, matching
     * hashCode.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is StoreImpl -> false
        this === other -> true
        else -> id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Dispatches on the delegated output type. Indent and format reach only the OutputRenderer
     * fallback. The unchecked cast to T relies on each branch returning what its OutputType
     * carries.
     */
    override fun <T> toOutput(outputType: OutputType<T>, level: Int?, indent: Int?, format: String?): T = when (outputType.delegate()) {
        OutputTypes.STRING -> textCache
        OutputTypes.SHORT_STRING -> shortText(this)
        // A LocalisedOutputType that delegates to JSON may need different text, so it bypasses the
        // cache built for OutputTypes.JSON.
        OutputTypes.JSON -> if (outputType !is LocalisedOutputType<*>) jsonCache else jsonOutput(this, outputType as OutputType<String>)
        OutputTypes.CSV -> csvOutput(this, outputType as OutputType<String>, level)
        OutputTypes.BUNDLE -> bundleOutput(this, outputType as OutputType<PersistableBundle>)
        else -> OutputRenderer.convert(outputType, this, level, indent, format)
    } as T

    override fun toString(): String = textCache

    private companion object StoreOutputs {
        /**
         * Appends fields in a fixed order, with the time zone taken from the lazy cache. Currency
         * and phone pass extra null and false arguments whose meaning lies in OutputBuilder.
         * requirePin goes through appendIf with a condition equal to the flag itself.
         */
        private fun <T> storeAttributes(builder: OutputBuilder<T>, store: StoreImpl, level: Int? = null): OutputBuilder<T> = builder
            .append("id", store.id)
            .append("acquirerStoreId", store.acquirerStoreId)
            .append("name", store.name)
            .append("address", store.address)
            .append("zip", store.zip)
            .append("city", store.city)
            .append("timeZone", store.getTimeZone())
            .append("country", store.country)
            .append("currency", store.country.currency(), null, false)
            .append("phone", store.phone, null, false)
            .append("businessRegistrationNumber", store.businessRegistrationNumber)
            .appendIf("requirePin", store.requirePin) { store.requirePin }

        /**
         * Only the acquirer store id and name, computed on every call.
         */
        private fun shortText(store: StoreImpl): String = store.describeNamed(
            "Store",
            store.acquirerStoreId,
            store.name
        )

        /**
         * Includes the id, address and contact fields but leaves out the time zone and requirePin.
         */
        private fun fullText(store: StoreImpl): String = store.describeNamed(
            "Store",
            store.id,
            store.acquirerStoreId,
            store.name, store.address, store.zip, store.city,
            store.country, store.phone, store.businessRegistrationNumber
        )

        private fun bundleOutput(store: StoreImpl, outputType: OutputType<PersistableBundle>): PersistableBundle =
            storeAttributes(BundleOutput(outputType), store).build()

        private fun jsonOutput(store: StoreImpl, outputType: OutputType<String>): String =
            storeAttributes(JsonOutput(outputType), store).build()

        /**
         * Only CSV forwards level to both the writer and the attribute list. Bundle and JSON use
         * the default null.
         */
        private fun csvOutput(store: StoreImpl, outputType: OutputType<String>, level: Int?) =
            storeAttributes(CsvWriter(outputType, level), store, level).build()
    }
}
