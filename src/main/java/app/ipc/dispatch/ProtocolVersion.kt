/*
 * Version ordered by major, then minor, so 1.9 sorts before 2.0. The constructor takes minor first
 * and defaults major to 1, and the hash multiplies the two parts.
 */
package app.ipc.dispatch

import kotlin.math.sign

public class ProtocolVersion(public val minor: Int,public val major: Int=1): Comparable<ProtocolVersion> {
    override fun compareTo(other: ProtocolVersion) :Int{
        var c=(major- other.major).sign
        if(c!=0)
            return c

        c=(minor- other.minor).sign
        return c
    }


    override fun equals(other: Any?): Boolean {
        if(other !is ProtocolVersion)
            return false

        if(other===this)
            return true

        return(minor==other.minor&&major==other.major)
    }

    override fun hashCode(): Int {
        return(major*minor)
    }

    override fun toString(): String {
        return("$major.$minor")
    }
}
