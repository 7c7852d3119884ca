/*
 * Holds up to three untyped arguments of an action, fetched through type-checked accessors that
 * record each rejected argument as a bit in invalid, and renders the delegate as a log
 * description. The argN accessors share checkArg, whose flag (1, 2 or 4) matches the argument, and
 * toString reads those flags to choose how much to print. Every callOn* hook throws
 * AbstractMethodError until a subclass overrides it.
 */
package io.renbeza.client

import app.dispatch.PrimitiveWrappers
import app.util.describe
import io.renbeza.client.Action.Callback
import io.renbeza.client.ChunkedList.Chunk

open class ActionDelegate : CallbackDelegate() {

    /**
     * Must be set before toString, which reads its simple name outside the try and would otherwise
     * throw UninitializedPropertyAccessException.
     */
    internal lateinit var type: java.lang.Class<out Action<*>>

    private var value1: Any? = null
    private var value2: Any? = null
    private var value3: Any? = null

    private var requestCode: Long? = null

    // Bit flags (1, 2, 4) of the arguments that failed their type check.
    internal var invalid: Int = 0

    open val processingUpdates: Boolean
        get() = false

    open fun callOnRequestOptions(request: Request, requestOptions: RequestOptions?) {
        throw AbstractMethodError()
    }

    open fun callOnRequest(request: Request) {
        throw AbstractMethodError()
    }

    open fun callOnCallback(
        request: Request,
        value: Any?,
        chunk: Chunk?,
        callbackCode: Int,
        callback: Callback<*>,
    ) {
        throw AbstractMethodError()
    }

    open fun callOnProcessing(request: Request, status: String) {
        throw AbstractMethodError()
    }

    open fun callOnSuccess(request: Request, value: Any?) {
        throw AbstractMethodError()
    }

    open fun callOnAbort(request: Request, requested: Boolean, failure: Failure) {
        throw AbstractMethodError()
    }

    open fun callOnFailure(manager: Manager<*>, request: Request, failure: Failure) {
        throw AbstractMethodError()
    }

    open fun callOnComplete(
        manager: Manager<*>,
        elapsed: Long?,
        request: Request,
        result: Any?,
    ) {
        throw AbstractMethodError()
    }

    open fun callOnFinal(
        manager: Manager<*>,
        elapsed: Long?,
        request: Request,
        result: Any?,
    ) {
        throw AbstractMethodError()
    }

    fun stringify(name: String): String {
        return (this.toStringified(name, null))
    }

    private fun toStringified(name: String, time: String?): String {
        // If building the description throws, the bare prefix string is returned instead.
        return try {
            var m = name
            // The prefix is added only when the name lacks it in any letter case, so a name
            // already carrying it is not prefixed twice.
            if (!m.contains("Xamarin", true)) {
                m = "Xamarin" + m
            }
            if (this.invalid == 0) {
                // stringify always passes a null time, so with no invalid flags the description
                // gets the request code and a null time.
                if (time == null) {
                    describe(m, null, *arrayOf<Any?>(this.requestCode, time))
                } else {
                    describe(
                        m,
                        null,
                        *arrayOf<Any?>(this.requestCode, this.value1, this.value2, this.value3)
                    )
                }
            } else {
                // Only flagged arguments are shown: with invalid = 5 (binary 101), arguments 1 and
                // 3 print as <value>:qualified class name, or null when absent, while argument 2
                // gives null because 5 and 2 is 0.
                val arg = { which: Int, value: Any? -> if (this.invalid == 0 || which == 0 || (this.invalid and which) != which) null else if (value != null) "<" + value + ">:" + value::class.qualifiedName else "null" }
                describe(
                    m,
                    null,
                    *arrayOf<Any?>(
                        this.requestCode,
                        time,
                        Integer.toBinaryString(this.invalid).padStart(3, '0'),
                        arg(1, this.value1),
                        arg(2, this.value2),
                        arg(4, this.value3)
                    ),
                    override = true
                )
            }
        } catch (e: Throwable) {
            "Xamarin"
        }
    }

    override fun toString(): String {
        return this.stringify(this.type.simpleName)
    }

    @JvmName("arg1\$renbeza_client_release")
    internal fun <T> arg1(type: java.lang.Class<T>, optional: Boolean = true): T? {
        return this.checkArg(1, this.value1, type, optional)
    }

    internal fun <T> arg2(type: java.lang.Class<T>, optional: Boolean = true): T? {
        return this.checkArg(2, this.value2, type, optional)
    }

    internal fun <T> arg3(type: java.lang.Class<T>, optional: Boolean = true): T? {
        return this.checkArg(4, this.value3, type, optional)
    }

    internal inline fun <reified T : Any> arg1(optional: Boolean = true): T? = arg1(T::class.java, optional)

    internal inline fun <reified T : Any> arg2(optional: Boolean = true): T? = arg2(T::class.java, optional)

    internal inline fun <reified T : Any> arg3(optional: Boolean = true): T? = arg3(T::class.java, optional)

    /**
     * A null value is flagged only when not optional; a non-null value of the wrong class is
     * flagged even when optional. Flags are ORed in, and nothing in this class clears them.
     */
    private fun <T> checkArg(flag: Int, value: Any?, type: java.lang.Class<T>, optional: Boolean): T? {
        val pair: Pair<java.lang.Class<*>, java.lang.Class<*>?> =
            PrimitiveWrappers.pairWithCounterpart<T>(type)
        val primary: java.lang.Class<*> = pair.component1()
        val counterpart = pair.component2()
        return if (value == null) {
            if (!optional) {
                this.invalid = this.invalid or flag
            }
            null
        } else if (primary.isInstance(value) || counterpart != null && counterpart.isInstance(value)) {
            value as T
        } else {
            this.invalid = this.invalid or flag
            null
        }
    }
}
