/*
 * Builds debug strings of the form Type[identityHash; name; details], taking the type from the
 * simple class name and the name from Named or else from that same class name.
 */
package app.util

fun Any?.describeDefault(vararg details: Any?, override: Boolean = false): String = describeNamed(nameOf(this), *details, override = override)

private fun nameOf(value: Any?) = when(value) {
	is Named -> value.name
	else -> simpleClassName(value)
}

private fun simpleClassName(value: Any?): String {
	if(value == null) {
		return ""
	}
	val tm = (if(value is Class<*>) { value } else { value::class.java }).simpleName
	// Names under three characters count as unusable and give an empty type, and a trailing Impl
	// is dropped, so CacheImpl becomes Cache.
	if(tm.length < 3) {
		return ""
	}
	return if(tm.endsWith("Impl")) { tm.dropLast(4) } else if(tm.isEmpty()) {
		value::class.java.superclass?.let { sp ->
			simpleClassName(sp)
		} ?: ""
	} else { tm }
}

fun Any?.describeNamed(name: String, vararg details: Any?, override: Boolean = false): String = describe(type = simpleClassName(this), name = name, details = *details, override = override)

fun Any?.describe(type: String, name: String?, vararg details: Any?, override: Boolean = false): String {
	val value = this
	if(value == null) {
		return "<null>"
	}
	val down = (value as? Disposable)?.disposed == true
	// Forced, disposed and Error values are wrapped as Type<[...]>, and a disposed one also gets a
	// ! before its hash.
	val fail = override || down || value is Error
	return StringBuilder(type).apply {
		append(if(fail) "<[" else "[")
		if(down) {
			append("!")
		}
		append(System.identityHashCode(value))
		if(name?.isNotBlank() == true && name != type) {
			append("; ")
			append(name)
		}
		// Null details, blank text and strings containing "Lazy value not" are skipped, and each
		// detail that is kept follows a "; ".
		details.forEach {
			when(it) {
				null -> null
				is CharSequence -> it.takeIf { s -> s.isNotBlank() }
				else -> "$it".takeIf { s -> !s.contains("Lazy value not") }
			}?.let { ds ->
				append("; ")
				append(ds)
			}
		}
		append(if(fail) "]>" else "]")
	}.toString()
}

/** The functions above in the form that takes the value and the details as arguments. */
object ObjectStrings {

	@JvmStatic
	fun describeDefault(value: Any?, details: Array<out Any?>, override: Boolean): String =
		value.describeDefault(*details, override = override)

	@JvmStatic
	fun describeNamed(value: Any?, name: String, details: Array<out Any?>, override: Boolean): String =
		value.describeNamed(name, *details, override = override)

	/**
	 * Passes no name, so only the type, the hash and the details appear.
	 */
	@JvmStatic
	fun describe(value: Any?, type: String, details: Array<out Any?>, override: Boolean): String =
		value.describe(type, null, *details, override = override)
}
