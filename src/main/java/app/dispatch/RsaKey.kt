/*
 * Holds an X.509-encoded RSA public key and encrypts with PKCS#1 padding, overwriting the caller's
 * input after use. The key and the cipher are built lazily on first use.
 */
package app.dispatch

import app.util.SecureRandoms
import io.renbeza.client.Descriptor
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Objects
import javax.crypto.Cipher

class RsaKey(
    override val type: RenbezaKeyType,
    override val name: String,
    val origin: Descriptor,
    override val expires: Long,
    encoded: ByteArray
) : RenbezaKey {

    private val encodedKey = SecureRandoms.copyBytes(encoded, true)

    val publicKey: PublicKey by lazy {
        KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(encodedKey))
    }

    private val cipher by lazy {
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, publicKey)
        }
    }

    fun encrypt(data: ByteArray): ByteArray {
        // A Cipher instance is not thread-safe, so calls on the shared cipher are serialized.
        return synchronized(cipher) {
            cipher.update(data)
            cipher.doFinal().also {
                SecureRandoms.fillBytes(data)
            }
        }
    }

    override fun encrypt(data: IntArray): ByteArray {
        // Each int is cut to its low byte, so 300 becomes 44. The int array is overwritten before
        // the byte copy is encrypted.
        return data.map { it.toByte() }.toByteArray().also {
            SecureRandoms.fillInts(data)
        }.let(::encrypt)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RsaKey) return false
        if (this === other) return true
        return name == other.name && type == other.type && origin == other.origin
    }

    override fun hashCode(): Int {
        // Leaves out origin, which equals still compares, so keys that are equal always have equal
        // hashes.
        return Objects.hash(name, type)
    }

    override fun toString(): String {
        return "$name:$type"
    }
}
