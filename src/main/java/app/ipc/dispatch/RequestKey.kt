/*
 * Key naming a request by a base name and a qualifier. Both can carry a ":signedChunk" suffix
 * taken from the transport range: name is the base name with the suffix, and toString is the
 * qualifier with it. Equality needs the same endpoint and name. Ordering compares names only.
 */
package app.ipc.dispatch

import app.util.Named
import kotlin.LazyThreadSafetyMode

public class RequestKey(
    public val endpoint: MessageId?,
    public val baseName: String,
    public val qualifier: String,
    public val index: Int?,
    public val transport: ReadOnlyList.ChunkRange?,
    public val sequence: Long?
): Named, Comparable<RequestKey> {

    /**
     * With no transport the name is just baseName. Otherwise a key "a" whose transport has
     * signedChunk 3 is named "a:3".
     */
    private val fullName by lazy(LazyThreadSafetyMode.NONE) {
        transport?.let {
            return@lazy "$baseName:${it.signedChunk}"
        }?:baseName
    }

    public val shortName by lazy(LazyThreadSafetyMode.NONE) {
        transport?.let {
            return@lazy "$qualifier:${it.signedChunk}"
        }?:qualifier
    }

    /**
     * The endpoint is ignored here, so two keys can compare as 0 while equals is false because
     * their endpoints differ.
     */
    public fun compareWith(other: RequestKey, useName: Boolean): Int {
        val thisName: String
        val otherName: String
        if(useName) {
            thisName= name
            otherName= other.name
        } else {
            thisName= baseName
            otherName= other.baseName
        }

        return thisName.compareTo(otherName)
    }

    override fun compareTo(other: RequestKey): Int {
        return compareWith(other,useName=true)
    }

    /**
     * Returns a copy of this key with the given [transport] and no [index].
     * 
     * If the given transport equals the current one, returns [this] instance unmodified.
     * **/
    fun withTransport(newTransport: ReadOnlyList.ChunkRange?): RequestKey {
        return if(newTransport==transport) this else{
            RequestKey(endpoint, baseName, qualifier, null, newTransport, sequence)
        }
    }

    
    public fun matches(other: Any?,useName: Boolean): Boolean {
        if(other is RequestKey) {
            if(other===this) {
                return true
            }

            // With useName, keys must agree on the suffixed name. Without it, keys that differ
            // only in transport still match.
            return endpoint==other.endpoint&&(useName&&name==other.name||(!useName&&baseName==other.baseName))
        }

        return false
    }

    public override fun equals(other: Any?): Boolean {
        return matches(other,true)
    }

    /**
     * Only baseName is hashed, so keys that differ only in transport or endpoint land in the same
     * bucket.
     */
    public override fun hashCode(): Int {
        return baseName.hashCode()
    }

    public override fun toString(): String {
        return shortName
    }

    public override val name: String get() = fullName
}
