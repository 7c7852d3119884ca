/*
 * Resolves the request, failure and client handler for a ClientOptions, and turns bytes, chars or
 * hex chars into IntArrays, optionally wiping the source. Each finder tries the explicit handler
 * property first, then the options object itself. If neither fits and the lookup is recursive, it
 * asks the other two finders non-recursively and keeps a result only if that result also
 * implements the wanted handler type. The public getters always start a recursive lookup.
 */
@file:JvmName("ClientUtil")
@file:JvmMultifileClass

package io.renbeza.client

import app.util.SecureRandoms

fun ClientOptions.requestHandler(exclude: Any? = this): RequestHandler? = findRequestHandler(exclude, true)

fun ClientOptions.failureHandler(): FailureHandler? = findFailureHandler(true)

fun ClientOptions.clientHandler(): ClientHandler? = findClientHandler(true)

/**
 * Each signed byte becomes an Int, so 0xFF gives -1, not 255; with clear, the source array is then
 * passed to SecureRandoms.fillBytes.
 */
fun ByteArray.fromByteArray(clear: Boolean): IntArray {
	val reply = IntArray(size)
	for (i in 0 until size) reply[i] = this[i].toInt()
	if (clear) SecureRandoms.fillBytes(this)
	return reply
}

/**
 * The UTF-8 bytes of these chars, signed as in [fromByteArray]; with clear, the chars are
 * overwritten with random chars after encoding.
 */
fun CharArray.fromCharArray(clear: Boolean): IntArray {
	val buffer = Charsets.UTF_8.encode(java.nio.CharBuffer.wrap(this))
	val reply = IntArray(buffer.remaining())
	for (i in reply.indices) reply[i] = buffer.get().toInt()
	// The encoder's own buffer held the encoded bytes too, so it is wiped whenever it is
	// array-backed, whether or not clear is set.
	if (buffer.hasArray()) SecureRandoms.fillBytes(buffer.array())
	if (clear) SecureRandoms.fillChars(this)
	return reply
}

/**
 * Two chars make one value, high digit first, so "1f" gives 1*16+15=31. An odd length throws
 * before any conversion, and a bad digit throws inside the loop before clear, so on failure the
 * chars are left as they were.
 */
fun CharArray.fromHexArray(clear: Boolean = false): IntArray {
	val n = this.size
	if (n % 2 != 0) throw IllegalArgumentException("!$this")
	val reply = IntArray(n / 2)
	for (i in 0 until n step 2) {
		val high = this[i].hexDigitValue()
		val low = this[i + 1].hexDigitValue()
		reply[i / 2] = high * 16 + low
	}
	if (clear) SecureRandoms.fillChars(this)
	return reply
}

/**
 * Upper and lower case A to F are both accepted; any other char throws.
 */
private fun Char.hexDigitValue(): Int = when (this) {
	in '0'..'9' -> this - '0'
	in 'A'..'F' -> this - 'A' + 10
	in 'a'..'f' -> this - 'a' + 10
	else -> throw IllegalArgumentException("!$this")
}

/**
 * Any candidate identical to exclude is skipped at every step. The public requestHandler()
 * defaults exclude to the options, so there the options object itself never counts, even when it
 * implements RequestHandler.
 */
private fun ClientOptions.findRequestHandler(exclude: Any?, recursive: Boolean): RequestHandler? {
	val o = this

	// A handler that is the excluded object itself does not count.
	fun RequestHandler?.excludeSame(): RequestHandler? =
		if (this === exclude) null else this
	var delegate = o.requestHandler.excludeSame()
	if (delegate == null) {
		delegate = (o as? RequestHandler).excludeSame()
	}
	if (delegate == null) {
		// Non-recursive calls stop here, which keeps the three finders from calling one another
		// without end.
		if (!recursive) return null
		delegate = (o.findFailureHandler(false) as? RequestHandler).excludeSame()
		if (delegate == null) {
			delegate = (o.findClientHandler(false) as? RequestHandler).excludeSame()
			return delegate
		}
	}
	return delegate
}

private fun ClientOptions.findFailureHandler(recursive: Boolean): FailureHandler? {
	val o = this

	var delegate = o.failureHandler
	if (delegate == null) {
		delegate = o as? FailureHandler
	}
	if (delegate == null) {
		if (!recursive) return null
		// The options are passed as exclude, so the request-handler search skips the options
		// object, which was already tried above.
		delegate = o.findRequestHandler(o, false) as? FailureHandler
		if (delegate == null) {
			delegate = o.findClientHandler(false) as? FailureHandler
			return delegate
		}
	}
	return delegate
}

private fun ClientOptions.findClientHandler(recursive: Boolean): ClientHandler? {
	val o = this

	var delegate = o.clientHandler
	if (delegate == null) {
		delegate = o as? ClientHandler
	}
	if (delegate == null) {
		if (!recursive) return null
		delegate = o.findRequestHandler(o, false) as? ClientHandler
		if (delegate == null) {
			delegate = o.findFailureHandler(false) as? ClientHandler
			return delegate
		}
	}
	return delegate
}
