@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

/**
 * The tip included in the amount of this transaction, or null.
 */
val Transaction.amountTip: Amount? get() = tip?.amount

/**
 * The amount of this transaction without its tip.
 */
val Transaction.amountWithoutTip: Amount get() = amount - amountTip

/**
 * The surcharge included in the amount of this transaction, or null.
 */
val Transaction.amountSurcharge: Amount? get() = surcharge?.let { Amount(it, amount.currency) }

/**
 * The amount of this transaction without its surcharge.
 */
val Transaction.amountWithoutSurcharge: Amount get() = amount - amountSurcharge

/**
 * What was added to the requested amount of this transaction: its tip and surcharge, or null if
 * neither.
 */
val Transaction.amountAdded: Amount? get() = amountTip?.plus(amountSurcharge) ?: amountSurcharge

/**
 * The amount of this transaction before its tip and surcharge were added.
 */
val Transaction.amountSubtotal: Amount get() = amount - amountAdded

@JvmName("amountTipOf")
fun Transaction.getAmountTip(): Amount? = amountTip

@JvmName("amountWithoutTipOf")
fun Transaction.getAmountWithoutTip(): Amount = amountWithoutTip

@JvmName("amountSurchargeOf")
fun Transaction.getAmountSurcharge(): Amount? = amountSurcharge

@JvmName("amountWithoutSurchargeOf")
fun Transaction.getAmountWithoutSurcharge(): Amount = amountWithoutSurcharge

/**
 * This top-level function has the same JVM signature as the extension property and the extension
 * function, so it needs a third name.
 */
@JvmName("amountSurchargeOfTransaction")
fun getAmountSurcharge(transaction: Transaction): Amount? = transaction.amountSurcharge

@JvmName("amountWithoutSurchargeOfTransaction")
fun getAmountWithoutSurcharge(transaction: Transaction): Amount = transaction.amountWithoutSurcharge

/**
 * Example: amount 115 with tip 10 and surcharge 5 gives 15 added and a subtotal of 100.
 */
@JvmName("amountAddedOf")
fun Transaction.getAmountAdded(): Amount? = amountAdded

@JvmName("amountSubtotalOf")
fun Transaction.getAmountSubtotal(): Amount = amountSubtotal

/**
 * The payment processor of the acquirer that [acquirerAid] is configured for.
 */
fun getProcessor(acquirerAid: AcquirerAid): PaymentProcessor = acquirerAid.processor

/**
 * The batch type with the given [code], 0-9 or A-F.
 */
fun batchTypeOf(code: Char): BatchType = BatchType.of(code)
