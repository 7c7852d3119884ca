/*
 * TransactionCvm for names outside TransactionCvms; constants maps each known name to its value.
 */
package a.a.a.a.connection

import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionCvms

internal class TransactionCvmConstant(name: String) : NamedConstant(name), TransactionCvm {
    companion object {
        val constants = TransactionCvms.values().associateBy { it.name }
    }
}
