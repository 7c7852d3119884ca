package io.renbeza.client.domain

/**
 * The tip of a transaction: its [amount] and the [employeeReference] it goes to.
 */
class Tip(val amount: Amount, val employeeReference: String?) {
    /**
     * Prints as the amount, followed by ":" and the employee reference when there is one.
     */
    override fun toString(): String = if (employeeReference == null) "$amount" else "$amount:$employeeReference"
}
