/*
 * Describes the runtime an integration runs from, either Java or Kotlin, with a description and an
 * optional app id. Equality requires the same subclass and app id, and a description that matches
 * ignoring case.
 */
package io.renbeza.client.domain

import java.util.Locale
import java.util.Objects

sealed class IntegratorEnvironment(
	val description: String,
	appId: Any?,
) {
	class JavaEnvironment(description: String = "java", appId: Any? = null) : IntegratorEnvironment(description, appId)

	class KotlinEnvironment(description: String = "kotlin", appId: Any? = null) : IntegratorEnvironment(description, appId)

	/**
	 * Any value becomes trimmed text, and blank text becomes null, so " " and null are equal.
	 */
	val appId: String? = appId?.toString()?.trim()?.ifBlank { null }

	override fun equals(other: Any?): Boolean {
		return other != null
				&& javaClass == other.javaClass
				&& (other as IntegratorEnvironment).let { appId == it.appId && description.equals(it.description, ignoreCase = true) }
	}

	/**
	 * Lowercasing the description keeps the hash consistent with the case-insensitive equals.
	 */
	override fun hashCode(): Int = arrayOf(javaClass, appId, description.lowercase(Locale.US)).let { Objects.hash(*it) }

	override fun toString(): String {
		return when {
			appId.isNullOrBlank() -> description
			else -> "$appId $description"
		}
	}
}
