@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.Entity
import io.renbeza.client.Tier

/**
 * The party that initiated this transaction: this app when it carries a request id of this
 * client, else the Renbeza app.
 */
val Transaction.entity: Entity get() = TransactionEntity(if (requestId == null) Tier.REMOTE else Tier.LOCAL)

/**
 * A private data class, so two entities of the same tier are equal.
 */
private data class TransactionEntity(override val tier: Tier) : Entity

/**
 * Destructures a transaction as (entity, requestId, batchNumber, date, aid, partialPan, amount,
 * type, state).
 */
operator fun Transaction.component1() = entity
/**
 * A non-null requestId makes entity LOCAL, and a null one makes it REMOTE.
 */
operator fun Transaction.component2(): String? = requestId
operator fun Transaction.component3(): String? = batchNumber
/**
 * No type is declared here, so it takes the type of Transaction.date.
 */
operator fun Transaction.component4() = date
operator fun Transaction.component5(): Aid = aid
operator fun Transaction.component6(): String? = partialPan
operator fun Transaction.component7(): Amount = amount
operator fun Transaction.component8(): TransactionType = type
operator fun Transaction.component9(): TransactionState = state

/**
 * Destructures an application id as (aid, name, scheme).
 */
operator fun Aid.component1() = aid
operator fun Aid.component2() = name
operator fun Aid.component3() = scheme

/**
 * Destructures a store as (id, acquirerIds, name, address, zip, city, country, phone,
 * businessRegistrationNumber, timeZone, partnerId); the acquirer ids are those of its associated
 * acquirer stores.
 */
operator fun Store.component1() = id
/**
 * Iterates the store's own elements and drops those with a null acquirerStoreId. The list can be
 * shorter than the store's acquirer stores, and is empty if none has an id.
 */
operator fun Store.component2(): List<String> = mapNotNull { it.acquirerStoreId }
operator fun Store.component3(): String = name
operator fun Store.component4(): String? = address
operator fun Store.component5(): String? = zip
operator fun Store.component6(): String? = city
operator fun Store.component7(): Country = country
operator fun Store.component8(): String? = phone
operator fun Store.component9(): String? = businessRegistrationNumber
operator fun Store.component10(): java.util.TimeZone? = timeZone
operator fun Store.component11(): String? = partnerId
