/*
 * Interns acquirers in a shared concurrent cache so each id maps to one instance, and equality and
 * hashing use the id alone; a null or blank name is stored as "N/A".
 */
package app.capabilities.output

import io.renbeza.client.domain.notAvailable
import java.util.concurrent.ConcurrentHashMap

class Acquirer private constructor(
    val id: String,
    val name: String
) {
    companion object Factory {
        private val cache = ConcurrentHashMap<String, Acquirer>(4, 1F)

        fun getOrCreate(id: String, name: String?): Acquirer {
            var acquirer = cache[id]
            if (acquirer == null) {
                val created = Acquirer(id, if (name == null || name.isBlank()) "N/A" else name)
                // putIfAbsent keeps whichever instance another thread stored first, so callers in
                // a race get the same object; a different name given later for a cached id is
                // ignored.
                acquirer = cache.putIfAbsent(id, created) ?: created
            }
            return acquirer
        }
    }

    override fun equals(other: Any?) = if (other !is Acquirer) false
    else if (this === other) true
    else id == other.id

    override fun hashCode() = id.hashCode()

    override fun toString(): String = if (name.notAvailable()) {
        id
    } else {
        "$id:$name"
    }
}
