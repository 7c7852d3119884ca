package app.dispatch

import a.a.a.a.connection.NamedConstant
import a.a.a.a.connection.ProxyResolver.resolveInterface
import app.dispatch.PrivilegeResolver.emptyPair
import app.dispatch.PrivilegeResolver.invokeAsBoolean
import app.dispatch.PrivilegeResolver.nonAlphanumericRegex
import app.dispatch.PrivilegeResolver.privilegesFor
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.MessageId
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privileges
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import java.util.UUID

typealias ActionContext<A> = RequestValidator<A>

/**
 * Validates the data, conditions and privileges of a request.
 */
 class RequestValidator<A : Action<*>>(
        /** The action for this request. */
        val action: A,
        /** The action configuration. */
        val config: ActionRule<A>,
        /** The action primary data instance. */
        val dataValue: Any? = null,
        val dataValue2: Any? = null,
        val dataValue3: Any? = null) {

    /** The current action conditions. */
    private val pendingValues = LinkedHashMap(config.extras)

    /**
     * The privileges for this action.
     */
    val allPrivileges: Set<Privileges> get() = action.privilegesFor(config.actionType)

    /**
     * The privileges for this action, or `null` if there are none.
     */
    val privileges: Privileges?
        get() {
            // The set is recomputed on each read of this property.
            val r = allPrivileges

            when {
                r.isEmpty() -> return null
                r.size == 1 -> return r.first()
                else -> {
                    // A provider gets the first say only when more than one privilege applies.
                    val p = config.privilegesProvider?.invoke(this)
                    if (p != null) {
                        return p
                    }

                    // else pick the first privileges that are late when there is no primary data,
                    // or not late when there is, otherwise default to first
                    return r.firstOrNull { p -> when (dataValue) { null -> p.late; else -> !p.late } } ?: r.first()
                }
            }
        }

    /**
     * Consumes a value for matching the condition.
     *
     * @return the condition if one is registered for [key], `true` for any other registered value,
     *         `false` if nothing is registered
     */
    fun consume(key: MessageId, value: Any?): Any =
        pendingValues[key]?.let { s ->
            if (s.invokeAsBoolean(value) == true) pendingValues.remove(key)
            // A matched condition is removed before being returned, so a second call with the same
            // key yields false.
            if (s is ActionRule.Condition) s else true
        } ?: false

    /**
     * Check whether an eventual instance has the required type, protocol version, etc.
     *
     * @return a pair with an error code and detail, or `null` for both if none
     */
    fun validate(kind: Int, value: Any?, cond: ActionRule.Condition?,
                 capabilities: CapabilitiesImpl?, compatibility: ClientCompatibility?): Pair<Int?, Any?> {

        // -- SPECIAL HANDLING -----

        if (action is ActionRequestHandler<*>) {
            // first, check that we did not have a failure
            val failure = DispatchSupport.takePendingError().first as Throwable?
            if (failure != null) {
                // A pending error wins over every other check, including missing data.
                return Pair(1003, failure)
            }

            // next, check that we have the necessary data
            val flags = action.invalidFlag

            // Flag bit 0x01 is checked before 0x02; any other set bit reports the tertiary value.
            if (flags != 0) {
                val missing = when {
                    (flags and 0x01) == 0x01 -> dataValue
                    (flags and 0x02) == 0x02 -> dataValue2
                    else -> dataValue3
                }

                // The detail holds the current value of the flagged slot, which may well be null.
                return Pair(1002, "missing: $missing")
            }
        }

        // -- MAIN HANDLING -----

        // first, check that primary value is as expected
        val r1 = checkValue(dataValue, config.primaryCondition, kind, compatibility, capabilities)
        // Values are checked in order primary, secondary, tertiary, then the given one; the first
        // error stops the rest. A null detail falls back to the checked value.
        if (r1.first != null) {
            return Pair(r1.first, r1.second ?: dataValue)
        }

        // then, check that secondary (optional) value is as expected
        val r2 = checkValue(dataValue2, config.secondaryCondition, kind, compatibility, capabilities)
        if (r2.first != null) {
            return Pair(r2.first, r2.second ?: dataValue2)
        }

        // then, check that tertiary (optional) value is as expected
        val r3 = checkValue(dataValue3, config.tertiaryCondition, kind, compatibility, capabilities)
        if (r3.first != null) {
            return Pair(r3.first, r3.second ?: dataValue3)
        }

        // then, check that the last value is as expected
        if (cond != null) {
            val r4 = checkValue(value, cond, kind, compatibility, capabilities)
            if (r4.first != null) {
                return Pair(r4.first, r4.second ?: value)
            }
        }

        // Both parts null means no error.
        return emptyPair
    }

    private fun checkValue(value: Any?, cond: ActionRule.Condition?, kind: Int, compatibility: ClientCompatibility?, capabilities: CapabilitiesImpl?): Pair<Int?, Any?> {
        // Without a condition any non-null value is rejected, but null passes.
        if (cond == null) {
            if (value != null) {
                return Pair(1001, "!$value")
            }
        } else {

            when (value) {
                null -> {
                    // A negated condition accepts null.
                    if (!cond.negated) {
                        return Pair(1000, "!null")
                    }
                }
                is DetailedFailure -> return Pair(value.detailedCode, null)
                else -> {

                    // The version check applies only for full compatibility, when capabilities and
                    // a condition source are known and kind is not 1.
                    if (kind != 1 && capabilities != null && compatibility == ClientCompatibility.FULL
                            && cond.source != null && capabilities.descriptor.version < cond.source!!) {
                        return Pair(1008,
                                "!compatible: ${capabilities.descriptor.version} < ${cond.source}: $value")
                    }

                    // A request key is allowed only under a strict condition.
                    if (value is RequestKey && !cond.strict) {
                        return Pair(1007, "!chunkable: $value")
                    }

                    when (cond.value) {
                        1 -> {

                            if (value !is String) return Pair(1040, "!${value.javaClass.simpleName}")
                            // Blank strings count as missing, same code as null.
                            if (value.isBlank()) return Pair(1000, "!empty")

                            if (nonAlphanumericRegex.containsMatchIn(value)) {
                                return Pair(1041,
                                        "!$value: ${nonAlphanumericRegex.pattern}")
                            }

                            // The length limit applies only when a threshold is set; a string of
                            // exactly that length passes.
                            if (cond.threshold != null && value.length > cond.threshold!!) {
                                return Pair(1042, "!$value: ${value.length} > ${cond.threshold}")
                            }
                        }
                        3 -> {

                            // Any value whose text parses as a UUID passes, not only UUID
                            // instances.
                            if (value !is UUID) {
                                try {
                                    UUID.fromString(value.toString())
                                } catch (x: Exception) {
                                    return Pair(1050, "!$value: UUID")
                                }
                            }
                        }
                        2 -> {

                            val id = resolveInterface(value)
                            // Unresolvable values and values resolving to a named constant get
                            // different codes.
                            if (id == null) return Pair(1006, "!type: $value")
                            if (id is NamedConstant) return Pair(1005, "!unknown: $value")
                        }
                        else -> when (value) {

                            is Amount -> {
                                // Zero amounts pass; only negative ones fail.
                                if (value.value < 0) {
                                    return Pair(1010, "$value < 0 ${value.currency}")
                                }

                                if (capabilities != null && !capabilities.supportedCurrencies.contains(value.currency)) {
                                    return Pair(1020, "$value != ${capabilities.supportedCurrencies}")
                                }
                            }
                            is Scheme -> {
                                if (capabilities != null) {
                                    // NO_SCHEME always passes; other schemes must match a
                                    // supported id.
                                    if (value != Scheme.NO_SCHEME && capabilities.supportedSchemes.none { s ->
                                                s.id == value.id }) {
                                        return Pair(1030,
                                                "$value != ${capabilities.supportedSchemes}")
                                    }
                                } else if (value.id < 0) {
                                    return Pair(1030, null)
                                }
                            }
                        }
                    }
                }
            }
        }
        return emptyPair
    }

    override fun toString(): String = action.toString()
}
