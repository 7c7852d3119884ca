/*
 * Holds a version made of major, minor, a text suffix and a build number, ordered by major, then
 * minor, then the suffix read as a number. The suffix is parsed once, on first comparison, by
 * trying decimal, then hexadecimal, then falling back to 0.
 */
package app.dispatch

import java.util.Objects
import io.renbeza.client.domain.available
import kotlin.math.sign

class BuildVersion(
    val major: Int,
    val minor: Int,
    val suffix: String,
    val build: Int
) : Comparable<BuildVersion> {

    /**
     * Turns a numeric suffix into its decimal text, so 3 becomes "3", and sets build to 0.
     */
    constructor(
        major: Int,
        minor: Int,
        suffix: Int
    ) : this(major, minor, suffix.toString(), 0)

    private val suffixValue by lazy(LazyThreadSafetyMode.NONE) { parseVersionPart(suffix) }

    override fun compareTo(other: BuildVersion): Int {
        val majorSign = (major - other.major).sign
        if (majorSign != 0) return majorSign
        val minorSign = (minor - other.minor).sign
        if (minorSign != 0) return minorSign
        // Example: 1.2.9 against 1.2.10 compares 9 with 10 and gives -1, where comparing the texts
        // would put "9" after "10".
        return (suffixValue - other.suffixValue).sign
    }

    /**
     * Equality compares the suffix text, not its parsed value; like compareTo, it ignores build.
     */
    override fun equals(other: Any?) = other is BuildVersion
            && (other === this
            || major == other.major
            && minor == other.minor
            && suffix == other.suffix)

    override fun hashCode() = Objects.hash(major, minor, suffix)

    override fun toString() = if (suffix.available()) "$major.$minor.$suffix" else "$major.$minor"


    private companion object {

        private fun parseVersionPart(s: String): Int {
            // Example: "1a" fails in radix 10, both whole and before a dash, and then gives 26 in
            // radix 16; text that parses in neither radix gives 0.
            return tryParseInt(s, 10) ?: tryParseInt(s, 16) ?: 0
        }

        /**
         * Parses the whole string, and on failure only the part before the first "-", so "12-beta"
         * gives 12 in radix 10; null gives null.
         */
        private fun tryParseInt(s: String?, radix: Int): Int? {
            s?.let {
                try {
                    return s.toInt(radix)
                } catch (e: Exception) {
                    try {
                        return s.split("-")[0].toInt(radix)

                    } catch (ignored: Exception) {
                        // Not a number in this radix
                    }
                }
            }
            return null
        }
    }
}
