@file:JvmName("CapabilitiesUtil")

package io.renbeza.client

import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Store
import java.util.Currency
import java.util.Locale

fun Client?.contains(privilege: Privilege): Boolean {
    val tmp = this?.clientManager
    // A null client, manager or capabilities yields false rather than throwing.
    return tmp.contains(privilege)
}

fun ClientManager?.contains(privilege: Privilege): Boolean {
    val tmp = this?.capabilities
    return tmp.contains(privilege)
}

fun Capabilities?.contains(privilege: Privilege): Boolean {
    return if (this == null) false else this.contains(privilege)
}

fun Capabilities?.defaultCurrency(): Currency? {
    return this?.store?.country?.currency()
}

fun Capabilities?.defaultLocale(): Locale? {
    val tmp = this?.store?.country?.locale()
    // A locale with a blank language counts as no locale.
    return if (tmp == null) null else if (tmp.language.isNullOrBlank()) null else tmp
}
