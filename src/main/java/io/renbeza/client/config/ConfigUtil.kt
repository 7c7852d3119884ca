@file:JvmName("ConfigUtil")
@file:JvmMultifileClass

package io.renbeza.client.config

import io.renbeza.client.config.StoreReferenceType.ACQUIRER_STORE_ID
import io.renbeza.client.config.StoreReferenceType.STORE
import io.renbeza.client.config.StoreReferenceType.STORE_ID
import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.support.ActionCallback

fun acquirerStoreIdReferenceOf(value: String, nullable : Boolean = true): StoreReference<String> = StoreReference.of(value, ACQUIRER_STORE_ID, nullable)

operator fun <T> StoreReference<T>.component1() = reference

operator fun StoreReference<*>.component2() = type

operator fun StoreReference<*>.component3() = nullable

fun partnerStoreIdReferenceOf(value: String, nullable : Boolean = true): StoreReference<String> = StoreReference.of(value, StoreReferenceType.PARTNER_ID, nullable)

/**
 * Yields the reference only when the type matches, so asking for STORE_ID on an acquirer reference
 * gives null.
 */
fun <T> StoreReference<T>?.reference(type: StoreReferenceType) = if (this?.type == type) this?.reference else null

fun storeIdReferenceOf(value: Long, nullable : Boolean = true): StoreReference<Long> = StoreReference.of(value, STORE_ID, nullable)

fun storeReferenceOf(store: Store): StoreReference<Store> = StoreReference.of(store, STORE)

fun Store?.toStoreReference(): StoreReference<Store>? = this?.let { storeReferenceOf(it) }

/**
 * Only a nullable reference is rebuilt; a non-nullable one, or null, is returned unchanged.
 */
fun <T> StoreReference<T>?.nonNullable(): StoreReference<T>? = this?.takeIf { it.nullable }?.let { StoreReference.of<T>(it.reference, it.type, false) } ?: this

/**
 * Rebuilding a STORE reference still yields non-nullable, because the factory forces that for
 * STORE.
 */
fun <T> StoreReference<T>?.nullable(): StoreReference<T>? = this?.takeIf { !it.nullable }?.let { StoreReference.of<T>(it.reference, it.type, true) } ?: this

/**
 * Fails the request of this callback with [code], carrying [value].
 */
internal fun Action.Callback<*>.fail(request: Request, code: Int, value: Any?) =
    (this as ActionCallback<*>).failWith(request, code, value)

/**
 * Requests [action] under [requestCode] and lets [options] set the request options. With [process]
 * null the request is processed once made and null is returned; otherwise the request is returned,
 * processed only if [process] is true. Null is also returned if the action is not accepted.
 */
internal fun ConfigManager.requestOrProcess(action: ConfigAction<*>, requestCode: Long?, process: Boolean?, options: (RequestOptions) -> Unit = {}): Request? {
    var made: Request? = null
    requestFor(action, requestCode) { request ->
        options(request.options)
        if (process != null) made = request
        if (process != false) request.process()
    }
    return made
}
