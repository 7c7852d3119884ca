/*
 * Represents a loyalty token whose equals and hashCode use id, scheme, partial PAN and AID
 * together, so tokens that differ only in AID are distinct, yet toString shows only "id-scheme".
 */
package app.capabilities.output

import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import java.util.Objects

internal class LoyaltyIdentifier(
    override val id: String,
    override val scheme: Scheme,
    override val partialPan: String,
    override val aid: Aid
) : LoyaltyToken {
    override fun equals(other: Any?) = if (other !is LoyaltyIdentifier) false
    else if (this === other) true else id == other.id && scheme == other.scheme &&
            partialPan == other.partialPan &&
            aid == other.aid

    override fun hashCode() = Objects.hash(id, scheme, partialPan, aid)
    override fun toString() = "$id-$scheme"
}
