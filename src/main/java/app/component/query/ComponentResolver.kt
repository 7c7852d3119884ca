/*
 * Resolves one matching Intent per package target of a request host, using a ComponentQuery chosen
 * from the delegate type, which defaults to Service when the type is null. The target set is built
 * once from host.tags. resolve walks that set in insertion order and calls resolveIntent for each
 * target. resolveIntent asks the intent factory for a base intent, pins it to the target's package
 * unless the target is the wildcard, queries the package manager through the query, and keeps the
 * first match.
 */
package app.component.query

import app.util.describeDefault
import app.util.AppContexts.getPackageName

import android.Manifest
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import java.util.Collections
import java.util.LinkedList

/**
 * Collates the information about an application's contract that is available
 * to other applications.
 * @constructor Creates an instance for a [host] and an optional delegate [type]
 */
class ComponentResolver<T>(val host: RequestSpec,
                              type: Class<T>?,
                              private val intentFactory : RequestIntentFactory
) {

    /** The component resolver */
    @Suppress("UNCHECKED_CAST")
    private val query = ComponentQuery
        .create<T, ComponentQuery<T>>(host, type ?: Service::class.java as Class<T>)

    /** The matching packages; a wildcard replaces all other targets. */
    private val targets = Collections.unmodifiableSet(
            (host.tags?.let { existingTags ->
                LinkedHashSet(existingTags)
            } ?: LinkedHashSet<PackageTarget>(
                    1,
                    1.0f
            )).also { tags ->
                if (tags.isNotEmpty()) {
                    // When the wildcard is among the tags, every other tag is dropped, so a set
                    // such as {a, *, b} becomes {*}.
                    if (tags.contains(Wildcards.getWildcard())) {
                        tags.clear()
                        tags.add(Wildcards.getWildcard())
                    }
                } else {
                    // Null or empty tags fall back to the wildcard alone, so the target set is
                    // never empty.
                    tags.add(Wildcards.getWildcard())
                }
            }
    )

    /**
     * Resolves an intent for a [target].
     * @param [target] the target package
     * @return the resolved intent
     */
    private fun resolveIntent(target: PackageTarget, args: Any?
    ): Intent? {
        val log = host.log

        /** Returns whether the target is a wildcard. */
        val isWildcard = Wildcards.getWildcard() == target

        /** The resolved intent */
        val intent =
            try {

                // The factory receives the target only when the host is cached and the target is
                // not the wildcard; otherwise it receives null.
                intentFactory.createIntent(host, (if (host.isCached && !isWildcard)
                    target else null), args
                ) ?: run {
                    // When the factory returns null, a warning is logged and this target
                    // contributes nothing to resolve.
                    log?.atPriority(Log.WARN,
                        "__E94E26CC5F25B68E53C6E605BEF871F6C58BCE2D7A0E19F919A6DE83DB41F6622EAA65DBA00887939AE845DEF898106B__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                        query, this)
                    return null
                }

            } catch (e: Exception) {
                // An exception from the factory is logged at error level and only this target is
                // skipped, so resolve continues with the rest.
                log?.atLevel(Log.ERROR, e,
                    "__FDAF5EF08A75F03CB116FD981106E5537839179EEA9EED3FF659D4AA713C6266__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                    query, this
                )
                return null
            }

        // A concrete target keeps an explicit component's class name but moves it to target.name,
        // or else restricts the intent with setPackage. target.name carries the process suffix, so
        // package "com.a" with process "p" gives "com.a.p".
        if (!isWildcard) {
            intent.component?.let { component ->
                intent.component = ComponentName(
                    target.name, component.className)
            } ?: intent.setPackage(target.name)
        }

        /** Returns the host package. */
        val packageName = getPackageName(host)

        /** Returns the packaged intents. */
        val contracts = LinkedList<Intent>()

        // Flags 0 are passed here rather than the MATCH_ALL default used by
        // getInfo(ComponentName).
        for (service in query.queryIntents(intent, 0)) {
            /** Returns the target package name. */
            val targetName: String = query.getInfo(service).packageName

            // A cached host skips matches from its own package.
            if (host.isCached && packageName == targetName) {
                continue
            }

            // Each match gets its own copy of the intent, pinned to the matching package.
            contracts.add(Intent(intent).setPackage(targetName))
        }

        // With no matches, a verbose entry is logged only for capped hosts with verbose enabled,
        // and the target yields null.
        if (contracts.isEmpty()) {
            if (log != null && host.isCapped &&
                log.isEnabledAt(Log.VERBOSE)) {

                (if (isWildcard) log.logEntry("__FDC65B39D5651B5DAE0506F7150B64C1__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                    query, this
                ) else log.logEntry("__FDC65B39D5651B5DAE0506F7150B64C1__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", query,
                    target, this

                ))?.let { entry ->
                    log.atTag(log.getTag(),
                        Log.VERBOSE, entry)
                }
            }

            return null
        }

        /** The resolved contract */
        val contract = contracts[0]

        // The first match wins; for a capped host, the info entry lists all matches when there are
        // several.
        if (log != null && host.isCapped &&
            log.isEnabledAt(Log.INFO)) {

            (if (contracts.size == 1) log.logEntry(
                        "__E40CF8774C6F29D48C93E971AF183D81__%s__1C004D06630578E7349964CCCCDCFDBA__%s", query, contract.getPackage()
                ) else log.logEntry("__C6952EDE5B67015AD315023C5417EA21__%s__23697C8AA39BB3A5436527DC4E24028F0F0137EA41C3671CF17369EA9E788F79__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    query, contract.getPackage(), contracts)
            )?.let { entry ->
                log.atTag(
                    log.getTag(), Log.INFO, entry)
            }
        }

        return contract
    }

    /**
     * Queries the intent for matching contract details.
     * @return the active contracts for a [query]
     */
    fun resolve(args: Any?
    ): LinkedList<Intent> {
        /** The resolved intent target. */
        val contracts = LinkedList<Intent>()

        for (target in targets) {
            resolveIntent(target, args)?.let { contract ->
                contracts.add(contract)
            }
        }

        // An empty result while QUERY_ALL_PACKAGES is missing is logged as a warning. Capped hosts
        // log the targets; other hosts log only a count, such as "[3]".
        if (contracts.isEmpty() && needsAllPackagesPermission()) {
            host.log?.atPriority(
                Log.WARN, "__FDC65B39D5651B5DAE0506F7150B64C1__%s__C163D07409A7859B2F8EBFEBE14D60C9347ADD1A0384BE7BFB4BD93D973DEA1449D3C49F9A4EB2D6C34FA7696FE82D22__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                query, if (host.isCapped) targets else "[" + targets.size + "]",
                this)
        }

        // The list may be empty and holds at most one intent per target.
        return contracts
    }

    /**
     * Gets whether the host lacks the permission.
     * @return whether the host lacks a permission
     */
    fun needsAllPackagesPermission() : Boolean {
        val host = host

        val context = host.application

        // This is true only when the target SDK is above Q (29) and the permission is not granted,
        // so it is false for apps targeting 29 or lower.
        return context.applicationInfo.targetSdkVersion > Build.VERSION_CODES.Q &&
                PackageManager.PERMISSION_GRANTED !=
                    context.checkSelfPermission(
                            Manifest.permission.QUERY_ALL_PACKAGES)
    }

    /**
     * Gets a string description.
     * @return the string
     */
    override fun toString() = describeDefault(
            host, query, needsAllPackagesPermission())

}
