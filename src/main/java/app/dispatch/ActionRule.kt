/*
 * Describes one dispatch rule tying an action class to a MessageId key, with up to three optional
 * conditions, flags, a timeout and extra key-value entries. The extras map and the text form are
 * built lazily from the constructor arguments on first use. Nested Condition and Flags objects
 * come only from their factories. Equality and hashing use the key alone, so rules in a set or map
 * collapse by key whatever their action type or conditions.
 */
package app.dispatch

import app.crypto.constants.RequestCodes
import app.ipc.dispatch.MessageId
import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import kotlin.math.abs

/**
 * Since pairs is a vararg placed before privilegesProvider and callback, those two can only be
 * passed by name; timeout has no default, so it must always be given, even as null.
 */
class ActionRule<A : Action<*>>(val actionType: Class<out A>,
									  val key: MessageId,
									  val allowed: Boolean = true,
									  val required: Boolean = true,
									  val primaryCondition: Condition? = null,
									  val secondaryCondition: Condition? = null,
									  val tertiaryCondition: Condition? = null,
									  val flags: Flags = Flags.create(),
									  val timeout: Long?,
									  vararg pairs: Pair<MessageId, Any>,
									  val privilegesProvider: ((RequestValidator<A>) -> Privileges?)? = null,
									  val callback: ((RequestOptionsImpl) -> Unit)? = null) {

	val keyId = key.height

	/**
	 * True when the action class is MustRemainInBackground or a subtype of it.
	 */
	val background: Boolean = MustRemainInBackground::class.java.isAssignableFrom(actionType)

	/**
	 * Later pairs with the same MessageId overwrite earlier ones, and the two processing entries
	 * below overwrite any pair equal to them.
	 */
	val extras: Map<MessageId, Any> by lazy {
		val map = mutableMapOf<MessageId, Any>()

		pairs.forEach {
			map[it.first] = it.second
		}

		// Processing actions always get the store/fetch entries bound to this rule's key id
		if (ProcessingAction::class.java.isAssignableFrom(actionType)) {
			val v = RequestCodes.DEFAULT
			// Each entry copies a default id, keeping its width and replacing its height with this
			// rule's keyId.
			map[v.store.copy(width = v.store.width, height = keyId)] = true
			map[v.fetch.copy(width = v.fetch.width, height = keyId)] = false
		}

		map
	}

	/**
	 * Null conditions are skipped, so a rule with only a primary condition prints the key, then a
	 * one-element list, then the flags.
	 */
	private val description: String by lazy(LazyThreadSafetyMode.NONE) {
		val conditions = mutableListOf<Condition>()
		primaryCondition?.let {
			conditions.add(it)
		}
		secondaryCondition?.let {
			conditions.add(it)
		}
		tertiaryCondition?.let {
			conditions.add(it)
		}

		"$key: $conditions: $flags"
	}

	/**
	 * Ignores its argument and returns the stored constant.
	 */
	class ConstantMatch(private val constant: Boolean) : (Any?) -> Boolean {
		override fun invoke(p: Any?) = constant
	}

	object NeverMatch : (Any?) -> Boolean {
		override fun invoke(p: Any?) = false
	}

	/**
	 * create and createConstant set priority -1; createLevel1 to createLevel3 set 1 to 3 and keep
	 * NeverMatch and non-strict mode.
	 */
	class Condition private constructor(
		val priority: Int,
		value: Int? = null,
		val negated: Boolean = true,
		val strict: Boolean = false,
		val matcher: (Any?) -> Boolean = NeverMatch,
		val threshold: Int? = null,
		source: Version? = null,
		version: Version? = null) {

		/**
		 * The least client version the condition needs, given as source or as version.
		 */
		val source: Version? = source ?: version

		val value = value ?: 0

		override fun toString(): String {
			// Priority -1, value 5, not negated, strict and threshold 3 gives "~1-5:false:?:<=3".
			var string = "${if (priority > 0) priority else "~${abs(priority)}"}-$value:$negated"
			if (strict) {
				string = "$string:?"
			}
			threshold?.let {
				string = "$string:<=$it"
			}
			source?.let {
				string = "$string:$it"
			}
			return string
		}

		companion object ConditionFactory {
			fun create(matcher: (Any?) -> Boolean,
					   negated: Boolean = false,
					   strict: Boolean = false,
					   value: Int? = null,
					   threshold: Int? = null,
					   source: Version? = null,
					   version: Version? = null) = Condition(priority = -1, value = value, negated = negated, strict = strict, matcher = matcher, threshold = threshold, source = source, version = version)

			fun createConstant(constant: Boolean = true,
							   negated: Boolean = false,
							   value: Int? = null,
							   threshold: Int? = null,
							   source: Version? = null,
							   version: Version? = null) = Condition(priority = -1, value = value, negated = negated, strict = false, matcher = ConstantMatch(constant = constant), threshold = threshold, source = source, version = version)

			fun createLevel1(negated: Boolean,
							 value: Int? = null,
							 threshold: Int? = null,
							 source: Version? = null,
							 version: Version? = null) = Condition(priority = 1, value = value, negated = negated, threshold = threshold, source = source, version = version)

			fun createLevel2(negated: Boolean,
							 value: Int? = null,
							 threshold: Int? = null,
							 source: Version? = null,
							 version: Version? = null) = Condition(priority = 2, value = value, negated = negated, threshold = threshold, source = source, version = version)

			fun createLevel3(negated: Boolean,
							 value: Int? = null,
							 threshold: Int? = null,
							 source: Version? = null,
							 version: Version? = null) = Condition(priority = 3, value = value, negated = negated, threshold = threshold, source = source, version = version)
		}
	}

	class Flags private constructor(val value: Boolean,
									val sticky: Boolean) {
		/**
		 * Value true with sticky set prints "true:?".
		 */
		override fun toString() = if (sticky) "$value:?" else "$value"

		companion object FlagsFactory {
			fun create(value: Boolean = false,
					   sticky: Boolean = false) = Flags(value, sticky)
		}
	}

	/** A rule whose flag is set (the read-only queries) keeps results out of the failure mapping. */
	fun isBlocked() = flags.value

	/**
	 * Compares the argument with each condition's value, not its priority field, in primary,
	 * secondary, tertiary order, and returns the first match or null; conditions built without a
	 * value all match 0.
	 */
	fun findCondition(priority: Int) =
			if (primaryCondition?.value == priority) {
				primaryCondition
			} else if (secondaryCondition?.value == priority) {
				secondaryCondition
			} else if (tertiaryCondition?.value == priority) {
				tertiaryCondition
			} else {
				null
			}

	/**
	 * Only the key is compared, matching hashCode below.
	 */
	override fun equals(other: Any?): Boolean {
		if (other !is ActionRule<*>) {
			return false
		}
		if (other === this) {
			return true
		}

		return key == other.key
	}

	override fun hashCode(): Int {
		return key.hashCode()
	}

	override fun toString() = description

}
