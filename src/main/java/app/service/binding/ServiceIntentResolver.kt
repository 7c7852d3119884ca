package app.service.binding

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import app.log.Logger2
import app.util.ApplicationHost
import app.util.describeDefault
import app.util.describeNamed
import app.component.query.ComponentResolver

/**
 * The common contract for converting an object into a list of candidate [Intent]s for services.
 *
 * @see ApplicationHost
 */
interface ServiceIntentResolver : ApplicationHost
{
	/** The limit this resolver was created with. */
	val limit: Int
	/**
	 * A descriptive name for this resolver.
	 *
	 * By default, the name is derived from the logger's tag suffix.
	 */
	val name: String
		get() = log.tag.substringAfterLast(log.sink.options.name)
	/** The function that maps an input object into a list of candidate [Intent]s. */
	val intentMapper: (Any?) -> List<Intent>
	/** The timeout this resolver was created with. */
	val timeout: Long

	/**
	 * Returns the package name to use for a [ComponentName].
	 *
	 * The default behavior returns [ComponentName.getPackageName].
	 *
	 * @param name The component to resolve.
	 * @return The package name of the component.
	 * @see ComponentName
	 */
	fun packageOf(name: ComponentName): String
	{
		// Overriding this changes every label produced by intentLabel, because that method reads
		// the package through here rather than from the component directly.
		return name.packageName
	}

	/**
	 * Returns a human-readable label for [intent], preferring the package of the intent's
	 * component if available.
	 *
	 * @param intent The intent to label.
	 * @return A label for the intent.
	 */
	fun intentLabel(intent: Intent): String
	{
		val component = intent.component
		// Falls back to the intent's own string form only when it has no explicit component, so an
		// implicit intent is still given a non-empty label.
		return component?.let { packageOf(it) } ?: intent.toString()
	}

	/** Factory for [ServiceIntentResolver] instances. */
	companion object ResolverFactory
	{
		/**
		 * Creates a new [ServiceIntentResolver] instance using [resolver] to map intents.
		 *
		 * @param host The [ApplicationHost] providing logging and application access.
		 * @param resolver The [ComponentResolver] to map objects into [Intent]s.
		 * @param timeout The value of [ServiceIntentResolver.timeout].
		 * @param limit The value of [ServiceIntentResolver.limit].
		 * @return A new resolver.
		 */
		fun create(
			host: ApplicationHost,
			resolver: ComponentResolver<Service>,
			timeout: Long,
			limit: Int): ServiceIntentResolver
		{
			// The argument order differs from the create parameters: timeout and limit come before
			// the resolver in the BoundResolver constructor.
			return BoundResolver(host, timeout, limit, resolver)
		}

		/** The default implementation of the [ServiceIntentResolver] interface. */
		class BoundResolver(
			val host: ApplicationHost,
			/** @see ServiceIntentResolver.timeout */
			val bindTimeout: Long,
			/** @see ServiceIntentResolver.limit */
			val bindLimit: Int,
			/** @see ServiceIntentResolver.intentMapper */
			val resolver: ComponentResolver<Service>): ServiceIntentResolver
		{
			/** The application of [host], taken at construction. */
			private val application: Application = host.application
			/** The logger of [host], taken at construction. */
			private val log: Logger2 = host.log

			override fun getApplication(): Application = application

			override fun getLog(): Logger2 = log
			/** The [timeout] value for a [BoundResolver]. */
			override val timeout = bindTimeout
			/** The [limit] value for a [BoundResolver]. */
			override val limit = bindLimit
			/** The [intentMapper] for a [BoundResolver]. */
			override val intentMapper = resolver::resolve

			// The members come from the host at construction, so a later change to the host's
			// application or logger is not seen by this resolver.
			override fun toString(): String = describeDefault()
		}
	}
}
