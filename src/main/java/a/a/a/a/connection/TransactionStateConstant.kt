/*
 * TransactionState for names outside TransactionStates; constants maps each known
 * TransactionStates name to its value.
 */
package a.a.a.a.connection

import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionStates

internal class TransactionStateConstant(name: String) : NamedConstant(name), TransactionState {

    companion object {
        val constants = TransactionStates.values().associateBy { it.name }
    }

}
