package app.dispatch

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

object PrivilegeResolver {

    private val NON_ALPHANUMERIC_REGEX = """[^a-zA-Z0-9]""".toRegex()
    private val EMPTY_PAIR: Pair<Int?, Any?> = null to null

    val nonAlphanumericRegex: Regex get() = NON_ALPHANUMERIC_REGEX
    val emptyPair: Pair<Int?, Any?> get() = EMPTY_PAIR

    fun Any?.invokeAsBoolean(arg: Any?): Boolean? = when (this) {
        is Boolean -> this
        is ActionRule.Condition -> this.matcher.invoke(arg)
        else -> null
    }

    fun Action<*>.privilegesFor(nonFinal: Class<out Action<*>>): Set<Privileges> = collectPrivileges(nonFinal)

    private fun implementedActions(
        parent: Class<out Action<*>>,
        child: Class<*>
    ): Set<Class<*>> = LinkedHashSet<Class<*>>().apply { collectActions(parent, child, this) }

    private fun collectActions(
        parent: Class<out Action<*>>,
        child: Class<*>,
        collected: MutableSet<Class<*>>
    ) {
        // Only interfaces that extend parent are collected, so parent itself counts when it is an
        // interface, but concrete classes never add privileges.
        if (parent.isAssignableFrom(child) && child.isInterface) {
            collected.add(child)
        }
        // The collected set doubles as a visited set, so a diamond of shared super-interfaces is
        // walked once and each appears once, in discovery order.
        for (superInterface in child.interfaces) {
            if (!collected.contains(superInterface)) {
                collectActions(parent, superInterface, collected)
            }
        }
        val superclass = child.superclass
        if (superclass != null && !collected.contains(superclass)) {
            collectActions(parent, superclass, collected)
        }
    }

    private fun Action<*>.collectPrivileges(parent: Class<out Action<*>>): Set<Privileges> {
        // A request handler resolves privileges for its declared type2 rather than its own runtime
        // class.
        val child = if (this is ActionRequestHandler) this.getType2() else javaClass
        val result = LinkedHashSet<Privileges>()
        // Privileges from every matching interface are merged, and duplicates across interfaces
        // collapse in the set.
        for (spec in implementedActions(parent, child)) {
            val requirement = spec.getAnnotation(Require::class.java)
            if (requirement != null) {
                result.addAll(requirement.privileges)
            }
        }
        return result
    }
}
