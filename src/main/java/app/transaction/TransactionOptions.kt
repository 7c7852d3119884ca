/*
 * Holds transaction-specific request options on top of RequestOptionsImpl. Setters go through
 * checkLock, and getters read under the instance monitor. A single setTransactionFields chain
 * feeds the bundle, CSV, JSON and result output, so a field added there appears in every format.
 * lock raises the level and can return an independent copy built by copyTo, which replays each set
 * field through the target's setters.
 */
package app.transaction

import app.dispatch.BundleOutput
import app.dispatch.CsvWriter
import app.dispatch.JsonOutput
import app.dispatch.OutputBuilder
import app.dispatch.RequestOptionsImpl
import app.dispatch.RequestOptionsImpl.Companion.appendRequestOptions
import app.ipc.dispatch.RequestKey
import app.util.describeNamed
import android.os.PersistableBundle
import io.renbeza.client.LocalisedText
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.BatchType
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

/**
 * Transaction action request options.
 */
open class TransactionOptions(k: RequestKey) : RequestOptionsImpl(k), TransactionRequestOptions {

    private var batchType: BatchType? = null
    private var receipt: Tier? = null
    private var appTitle: String? = null
    private var appText: String? = null
    private var cardHolderLocale: Locale? = null
    private var applicationIds: Collection<Aid>? = null
    private var cardSelection: Boolean? = null
    /**
     * An insertion-ordered map from text id to localised text. Setting null removes the id, so a
     * cleared entry looks the same as one never set.
     */
    private val texts = LinkedHashMap<Int, LocalisedText>()
    /**
     * Starts as true. The appendIf predicate passes only when this is false.
     */
    private var amountIsoCodes: Boolean = true

    override fun toBundle() = Companion.toBundle(this)

    override fun toCsv(indent: Int?) = Companion.toCsv(this, indent)

    override fun toJson() = Companion.toJson(this)

    override fun toShortString() = Companion.toShortString(this)

    override fun toString() = Companion.toString(this)

    /**
     * The first checkLock argument is a level. It is 1 for app text and title, card-holder locale
     * and texts, and 0 for the other setters; lock raises the object's level through
     * raiseLockLevel.
     */
    fun setAppText(o: String?) = checkLock(1, o, this.appText) { this.appText = o }

    fun setAppTitle(o: String?) = checkLock(1, o, this.appTitle) { this.appTitle = o }

    override fun setBatchType(o: BatchType?) = checkLock(0, o, this.batchType) { this.batchType = o }

    /**
     * Both the compared value and the stored value are new lists, so later changes to the caller's
     * collection do not reach these options.
     */
    override fun setApplicationIds(o: Collection<Aid>?) = checkLock(0, o?.toList(), this.applicationIds) { this.applicationIds = o?.toList() }

    override fun setCardSelection(o: Boolean?) = checkLock(0, o, this.cardSelection) { this.cardSelection = o }

    override fun setText(id: Int, o: LocalisedText?) = checkLock(1, o, texts[id]) { if (o == null) texts.remove(id) else texts[id] = o }

    override fun setCardHolderLocale(o: Locale?) = checkLock(1, o, this.cardHolderLocale) { this.cardHolderLocale = o }

    override fun setReceipt(o: Tier?) = checkLock(0, o, this.receipt) { this.receipt = o }

    fun setAmountIsoCodes(o: Boolean) = checkLock(0, o, this.amountIsoCodes) { this.amountIsoCodes = o }

    /**
     * super.copyTo must return a TransactionOptions, or the cast throws. Null fields here are
     * skipped and leave the target's existing values in place.
     */
    override fun copyTo(o: RequestOptionsImpl): TransactionOptions {
        val copy = super.copyTo(o) as TransactionOptions
        // getReceipt never returns null, so the copy always receives a receipt, which is REMOTE
        // when this object has none.
        getReceipt()?.also { copy.setReceipt(it) }
        getCardHolderLocale()?.also { copy.setCardHolderLocale(it) }
        copy.setAmountIsoCodes(getAmountIsoCodes())
        getAppTitle()?.also { copy.setAppTitle(it) }
        getAppText()?.also { copy.setAppText(it) }
        getBatchType()?.also { copy.setBatchType(it) }
        getApplicationIds()?.also { copy.setApplicationIds(it) }
        getCardSelection()?.also { copy.setCardSelection(it) }
        // Takes a snapshot of texts under the lock, then calls the copy's setters outside the
        // lock, in insertion order.
        synchronized(this) { texts.toMap() }.forEach { (id, text) -> copy.setText(id, text) }
        return copy
    }

    override fun <T> convertResult(o: OutputBuilder<T>, indent: Int?): OutputBuilder<T> {
        return Companion.setTransactionFields(o, this, indent)
    }

    /**
     * Raises this object's level before any copy is made. With copy=true the result is a new
     * TransactionOptions on the same session, filled by copyTo; otherwise it is this instance.
     */
    override fun lock(level: Int, copy: Boolean): TransactionOptions {
        raiseLockLevel(level)
        return if (copy) copyTo(TransactionOptions(session)) else this
    }

    fun getAmountIsoCodes() = synchronized(this) { this.amountIsoCodes }

    fun getAppText() = synchronized(this) { this.appText }

    fun getAppTitle() = synchronized(this) { this.appTitle }

    override fun getBatchType() = synchronized(this) { this.batchType }

    override fun getApplicationIds() = synchronized(this) { this.applicationIds }

    override fun getCardSelection() = synchronized(this) { this.cardSelection }

    override fun getText(id: Int) = synchronized(this) { texts[id] }

    override fun getCardHolderLocale() = synchronized(this) { this.cardHolderLocale }

    /**
     * Falls back to Tier.REMOTE when unset, which is the value copyTo and toString then see.
     */
    override fun getReceipt(): Tier? = synchronized(this) { this.receipt ?: Tier.REMOTE }

    private companion object {

        /**
         * Writes the base options first, then each transaction field, with application ids written
         * as their aid values. Receipt and texts are not written here.
         */
        private fun <T> setTransactionFields(builder: OutputBuilder<T>, options: TransactionOptions, indent: Int? = null): OutputBuilder<T> {
            return builder.appendRequestOptions(options, indent)
                    .append2("batchType", options.getBatchType(), null, false)
                    .append2("applicationIds", options.getApplicationIds()?.map { it.aid }, null, false)
                    .append2("cardSelection", options.getCardSelection(), null, false)
                    .append2("appTitle", options.getAppTitle(), null, false)
                    .append2("appText", options.getAppText(), null, false)
                    .append2("cardHolderLocale", options.getCardHolderLocale(), null, false)
                    .appendIf("amountIsoCodes", options.getAmountIsoCodes(), false) { value: Boolean -> !value }
        }

        private fun toBundle(options: TransactionOptions): PersistableBundle {
            return setTransactionFields(BundleOutput(), options).build()
        }

        private fun toCsv(options: TransactionOptions, indent: Int?): String {
            // Only the CSV form passes indent, both to the writer's level and to the field chain.
            return setTransactionFields(CsvWriter(level = indent), options, indent).build()
        }

        private fun toJson(options: TransactionOptions): String {
            return setTransactionFields(JsonOutput(), options).build()
        }

        /**
         * The short form lists only compatibility, processingUpdates and switchBackTimeout.
         */
        fun toShortString(options: TransactionOptions): String {
            return options.describeNamed("TransactionRequestOptions",
                    *arrayOf(options.compatibility, options.processingUpdates, options.switchBackTimeout))
        }

        /**
         * The full form adds locales, batch type, receipt, the class name of activityToResume and
         * posData. It leaves out app title, app text, application ids and texts.
         */
        fun toString(options: TransactionOptions): String {
            return options.describeNamed("TransactionRequestOptions", *arrayOf(
                    options.compatibility,
                    options.processingUpdates,
                    options.switchBackTimeout,
                    options.appLocale,
                    options.getCardHolderLocale(),
                    options.getBatchType(),
                    options.getReceipt(),
                    options.activityToResume?.className,
                    options.posData))
        }

    }

}
