/*
 * Resolves a constant type and a raw value to a typed constant: a known name returns the library's
 * own value, and any other name gets an instance of the matching NamedConstant subclass. Every
 * call runs under a lock on this object, which guards the shared cache.
 */
package a.a.a.a.connection

import app.dispatch.DetailedFailure
import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType

internal object ConstantFactory {

    private val cache: MutableMap<String, NamedConstant> by lazy { HashMap<String, NamedConstant>() }


    fun <T> resolve(c: Class<T>, o: Any?): T = synchronized(this) {
        // A null value resolves under the name UNKNOWN, so TransactionType with null uses the key
        // ending in TransactionType[UNKNOWN].
        val name = o?.toString() ?: "UNKNOWN"
        val key = "${c.name}[$name]"
        var obj: Any? = cache[key]
        if (obj == null) {
            obj = when (c) {
                TransactionType::class.java -> TransactionTypeConstant.constants[name] ?: TransactionTypeConstant(name)
                TransactionState::class.java -> TransactionStateConstant.constants[name] ?: TransactionStateConstant(name)
                TransactionCvm::class.java -> TransactionCvmConstant.constants[name] ?: TransactionCvmConstant(name)
                Privilege::class.java -> PrivilegeConstant.constants[name] ?: PrivilegeConstant(name)
                RenbezaKeyType::class.java -> RenbezaKeyTypeConstant.constants[name] ?: RenbezaKeyTypeConstant(name)
                else -> DetailedFailure(code = 310, detailedCode = 105, message = "!constant: $key").raiseFailureException()
            }
            // Only unknown names are cached, which keeps repeated lookups equal since
            // NamedConstant compares by identity; known values always come from the constants
            // maps.
            if (obj is NamedConstant) {
                cache[key] = obj
            }
        }
        @Suppress("UNCHECKED_CAST") obj as T
    }

}
