package io.renbeza.client.domain

import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.fromHexArray
import java.util.Objects

/** Identifies an integration: the integrator, the merchant, the credentials and the environment the integration runs in.
 *
 * @param id The id that identifies the integrator.
 * @param merchant The merchant that is using the integration.
 * @param credentials The credentials; the secondary constructor takes them in hexadecimal notation.
 * @param environment The environment from which the integration is running.
 * @param target The Renbeza target the integration is meant for.
 * @param targetApps The Renbeza apps the integration is meant for.
 * @param label The label of the white-label app the integration is meant for.
 */
class Integrator(
	val id: String,
	val merchant: String,
	val credentials: IntArray,
	val environment: IntegratorEnvironment,
	val target: RenbezaTarget? = null,
	val targetApps: List<RenbezaTargetApp>? = null,
	val label: String? = null,
) {

	/**
	 * The credentials are given as hex characters and converted with ClientUtil.fromHexArray.
	 */
	constructor(
		id: String,
		merchant: String,
		credentials: CharArray,
		environment: IntegratorEnvironment,
		target: RenbezaTarget? = null,
		targetApps: List<RenbezaTargetApp>? = null,
		label: String? = null,
	) : this(
		id = id,
		merchant = merchant,
		credentials = credentials.fromHexArray(),
		environment = environment,
		target = target,
		targetApps = targetApps,
		label = label,
	)

	/** A copy of this integrator with its own copy of the credentials. */
	val deepCopy: Integrator get() = Integrator(id, merchant, credentials.copyOf(), environment, target, targetApps, label)

	/** Builds an [Integrator]; [build] requires an [id]. */
	class Builder() {
		private var id: String? = null
		private var merchant: String? = null
		private var credentials: IntArray = IntArray(0)
		private var environment: IntegratorEnvironment = IntegratorEnvironment.KotlinEnvironment()
		private var target: RenbezaTarget? = null
		private var targetApps: List<RenbezaTargetApp>? = null
		private var label: String? = null

		constructor(integrator: Integrator) : this() {
			id = integrator.id
			merchant = integrator.merchant
			credentials = integrator.credentials.copyOf()
			environment = integrator.environment
			target = integrator.target
			targetApps = integrator.targetApps
			label = integrator.label
		}

		/** Without a [merchant] the merchant stays as it was, or is the id. */
		@JvmOverloads
		fun id(id: String, merchant: String? = null) = apply {
			this.id = id
			if (merchant != null) this.merchant = merchant
		}

		@JvmOverloads
		fun secret(secret: IntArray?, copy: Boolean = false) = apply {
			credentials = secret?.let { if (copy) it.copyOf() else it } ?: IntArray(0)
		}

		/** The secret in hexadecimal notation. */
		fun secret(secret: CharArray?) = apply { credentials = secret?.fromHexArray() ?: IntArray(0) }

		@JvmOverloads
		fun kotlinEnvironment(description: String = "kotlin", appId: Any? = null) = apply {
			environment = IntegratorEnvironment.KotlinEnvironment(description, appId)
		}

		fun target(target: RenbezaTarget?) = apply { this.target = target }

		fun targetApp(targetApps: List<RenbezaTargetApp>?) = apply { this.targetApps = targetApps }

		fun label(label: String?) = apply { this.label = label }

		fun build(): Integrator {
			val id = checkNotNull(id) { "no integrator id" }
			return Integrator(id, merchant ?: id, credentials, environment, target, targetApps, label)
		}
	}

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
