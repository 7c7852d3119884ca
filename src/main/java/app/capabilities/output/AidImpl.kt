/*
 * Represents an application identifier whose equality ignores case; hashCode upper-cases with
 * Locale.US so that values such as "a000" and "A000" hash alike.
 */
package app.capabilities.output

import io.renbeza.client.domain.Aid
import java.util.Locale

internal class AidImpl(
    override val aid: String,
    override val name: String,
    override val scheme: String
) : Aid {

    override fun equals(other: Any?) = if (other !is AidImpl) false
    else if (this === other) true
    else aid.equals(other.aid, ignoreCase = true)

    override fun hashCode() = aid.toUpperCase(Locale.US).hashCode()

    override fun toString() = aid

}
