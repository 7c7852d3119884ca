/*
 * TransactionType for names outside TransactionTypes; constants maps each known TransactionTypes
 * name to its value.
 */
package a.a.a.a.connection

import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.TransactionTypes

internal class TransactionTypeConstant(name: String) : NamedConstant(name), TransactionType {
    companion object {
        val constants = TransactionTypes.values().associateBy { it.name }
    }
}
