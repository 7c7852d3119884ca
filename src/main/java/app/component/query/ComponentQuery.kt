package app.component.query

import app.util.ApplicationHost
import app.util.AppContexts.getPackageManager

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo

/**
 * Collates the information about an application's contract that is available
 * to other applications.
 */
sealed class ComponentQuery<T>(
    /** The application host for which it is queried. */
    val owner: ApplicationHost,

    /** The component type that is queried for. */
    private val type: Class<T>

) {

    /**
     * Queries a component for resolution information that match the given
     * [intent] criteria and [flags].
     * @param [intent] the matching criteria
     * @param [flags] the matching flags
     * @return the matching components
     */
    abstract fun queryIntents(intent: Intent, flags: Int): List<ResolveInfo>

    /**
     * Gets component information for a [name].
     * @param [name] the component name
     * @param [flags] the matching flags
     * @return the component information
     */
    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun getInfo(name: ComponentName, flags: Int = ComponentQueryFactory.flags): ComponentInfo

    /**
     * Gets information for a [component].
     * @param [component] the component resolution result
     * @return the component information
     */
    abstract fun getInfo(component: ResolveInfo): ComponentInfo

    /**
     * Gets whether a [component] is exported.
     * @param [component] the component name
     * @return whether a contract is exported
     */
    fun isExported(component: ComponentName) =
        try { getInfo(component).exported } catch (e: Exception) { false }

    /**
     * Gets a string description.
     */
    override fun toString() = when (this) {
    is ServiceQuery -> "__2ECF5CD0FFF1E4A991429A541FC63931__"
    is ActivityQuery -> "__2F20E244495972534D7BCC7B9956CD3F__"
    else -> "__F380ECC672F3B97DE36B8992979D2B03__"
    }

    /**
     * Encloses logic for service contract collation.
     * @constructor Creates an instance for an [owner].
     */
    class ServiceQuery(owner: ApplicationHost
    ) : ComponentQuery<Service>(owner, Service::class.java) {

        /**
         * @inheritDoc
         * @param [intent] @inheritDoc
         * @param [flags] @inheritDoc
         */
        override fun queryIntents(intent: Intent, flags: Int
        ): List<ResolveInfo> {
            // Every call re-fetches the package manager for the owner instead of caching it, so
            // each query uses the owner's current manager.
            val manager = getPackageManager(owner)
            // The result can be empty when nothing matches; callers iterate it and treat empty as
            // no contract.
            return manager.queryIntentServices(intent, flags)
        }

        /**
         * @inheritDoc
         */
        override fun getInfo(component: ResolveInfo
        ): ServiceInfo = component.serviceInfo

        /**
         * @inheritDoc
         * @param [name] @inheritDoc
         * @param [flags] @inheritDoc
         */
        @Throws(PackageManager.NameNotFoundException::class)
        override fun getInfo(name: ComponentName, flags: Int
        ): ServiceInfo {
            // Without MATCH_ALL in flags, disabled or filtered services may be absent and the
            // lookup then throws NameNotFoundException.
            val manager = getPackageManager(owner)
            // isExported relies on this throwing for unknown names; the exception is caught there
            // and reported as not exported.
            return manager.getServiceInfo(name, flags)
        }

    }

    /**
     * Encloses logic for activity contract collation.
     * @constructor Creates an instance for an [owner].
     */
    class ActivityQuery(owner: ApplicationHost
    ) : ComponentQuery<Activity>(owner, Activity::class.java) {

        /**
         * @inheritDoc
         * @param [intent] @inheritDoc
         * @param [flags] @inheritDoc
         */
        override fun queryIntents(intent: Intent, flags: Int
        ) : List<ResolveInfo> {
            // Only activities are queried here, so services and receivers with the same filter
            // never appear in this list.
            val manager = getPackageManager(owner)
            return manager.queryIntentActivities(intent, flags)
        }

        /**
         * @inheritDoc
         */
        override fun getInfo(component: ResolveInfo
        ): ActivityInfo = component.activityInfo

        /**
         * @inheritDoc
         * @param [name] @inheritDoc
         * @param [flags] @inheritDoc
         */
        @Throws(PackageManager.NameNotFoundException::class)
        override fun getInfo(name: ComponentName, flags: Int
        ): ActivityInfo {
            // A missing activity raises NameNotFoundException instead of returning null.
            val manager = getPackageManager(owner)
            return manager.getActivityInfo(name, flags)
        }

    }

    /**
     * Encloses logic for broadcast receiver contract collation.
     * @constructor Creates an instance for an [owner].
     */
    class ReceiverQuery(owner: ApplicationHost
    ) : ComponentQuery<BroadcastReceiver>(owner, BroadcastReceiver::class.java) {

        /**
         * @inheritDoc
         * @param [intent] @inheritDoc
         * @param [flags] @inheritDoc
         */
        override fun queryIntents(intent: Intent, flags: Int
        ) : List<ResolveInfo> {
            // Receivers resolve to activityInfo in ResolveInfo, which is why both getInfo
            // overrides here return ActivityInfo.
            val manager = getPackageManager(owner)
            return manager.queryBroadcastReceivers(intent, flags)
        }

        /**
         * @inheritDoc
         */
        override fun getInfo(component: ResolveInfo
        ): ActivityInfo = component.activityInfo

        /**
         * @inheritDoc
         * @param [name] @inheritDoc
         * @param [flags] @inheritDoc
         */
        @Throws(PackageManager.NameNotFoundException::class)
        override fun getInfo(name: ComponentName, flags: Int
        ): ActivityInfo {
            // Receivers are described by ActivityInfo on this platform, so a receiver lookup
            // returns that type too.
            val manager = getPackageManager(owner)
            return manager.getReceiverInfo(name, flags)
        }

    }

    /**
     * Encloses logic for contract collation building.
     */
    companion object ComponentQueryFactory {

        /**
         * Host information collation flags.
         */
        private val flags: Int get() = PackageManager.MATCH_ALL

        /**
         * Matches a [type] to a delegated subtype the generics of which will
         * be matched at [create] invocation.
         * @param [T] the type
         * @param [type] the component delegate type token
         * @return the corresponding component delegate type
         * @throws IllegalArgumentException if not resolvable from [T]
         */
        @Suppress("UNCHECKED_CAST")
        fun <T, C :  ComponentQuery<T>> create(owner: ApplicationHost, type: Class<T>) : C {
             // The branch order matters only if one type could match several bases; a subclass of
             // Service always lands on ServiceQuery, because isAssignableFrom accepts subclasses.
             return when {
                Service::class.java.isAssignableFrom(type) ->
                    ServiceQuery(owner)

                Activity::class.java.isAssignableFrom(type) ->
                    ActivityQuery(owner)

                BroadcastReceiver::class.java.isAssignableFrom(type) ->
                    ReceiverQuery(owner)

                else -> {
                    // Any type outside Service, Activity and BroadcastReceiver is rejected here,
                    // and the message is just its class name.
                    throw IllegalArgumentException(type.name)
                }
            } as C
        }

    }

}
