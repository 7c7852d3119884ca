package io.renbeza.client.domain

import io.renbeza.client.fromHexArray
import java.util.Objects

/** Identifies an integration: the integrator, the merchant, the credentials and the environment the integration runs in.
 *
 * @param id The id that identifies the integrator.
 * @param merchant The merchant that is using the integration.
 * @param credentials The credentials; the secondary constructor takes them in hexadecimal notation.
 * @param environment The environment from which the integration is running.
 */
class Integrator(
	val id: String,
	val merchant: String,
	val credentials: IntArray,
	val environment: IntegratorEnvironment,
) {

	/**
	 * The credentials are given as hex characters and converted with ClientUtil.fromHexArray.
	 */
	constructor(
		id: String,
		merchant: String,
		credentials: CharArray,
		environment: IntegratorEnvironment,
	) : this(
		id = id,
		merchant = merchant,
		credentials = credentials.fromHexArray(),
		environment = environment,
	)

	override fun equals(other: Any?): Boolean {
		return other is Integrator && when {
			other === this -> true
			else -> {
				this.id == other.id
						&& this.merchant == other.merchant
						&& this.environment == other.environment
						&& this.credentials.contentEquals(other.credentials)
			}
		}
	}

	/**
	 * Credentials are left out of the hash; equal objects still hash alike, since the hash uses
	 * only fields that equals also compares.
	 */
	override fun hashCode(): Int = Objects.hash(this.id, this.merchant, this.environment)

	/**
	 * The id is shown only when it differs from the merchant, for example "m:java" or "i-m:java".
	 */
	override fun toString() = buildString {
		if (this@Integrator.id != this@Integrator.merchant) {
			append(this@Integrator.id).append('-')
		}
		append(this@Integrator.merchant)
		append(':')
		append(this@Integrator.environment)
	}
}
