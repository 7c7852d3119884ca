package a.a.a.a.connection

import app.util.Named

/**
 * Equality is by identity, so two instances with the same name are equal only when they are one
 * object; hashing by name keeps equal objects in one bucket.
 */
internal sealed class NamedConstant(override final val name: String) : Named {


    /** Always true, as instances stand for values outside the known constants. */
    val unknown: Boolean = true


    override fun equals(other: Any?): Boolean = this === other


    override fun hashCode(): Int = name.hashCode()


    override fun toString(): String = name

}
