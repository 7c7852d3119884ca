/*
 * Privilege for names outside Privileges; constants maps each known Privileges name to its value.
 */
package a.a.a.a.connection

import io.renbeza.client.Privilege
import io.renbeza.client.Privileges

internal class PrivilegeConstant(name: String) : NamedConstant(name), Privilege {
    companion object {
        val constants = Privileges.values().associateBy { it.name }
    }
}
