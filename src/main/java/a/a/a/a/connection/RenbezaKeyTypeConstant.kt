/*
 * RenbezaKeyType for names outside RenbezaKeyTypes; constants maps each known name to its value.
 */
package a.a.a.a.connection

import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes

internal class RenbezaKeyTypeConstant(name: String) : NamedConstant(name), RenbezaKeyType {

    companion object {
        val constants = RenbezaKeyTypes.values().associateBy { it.name }
    }

}
