package io.renbeza.client

import android.content.Context
import android.content.pm.PackageManager
import app.dispatch.ClientRegistry
import app.dispatch.DetailedFailure
import java.util.concurrent.Callable

object Renbeza {
	@JvmStatic
	fun clientOrNew(n: Callable<ClientOptions>): Client = clientOrNew(function = { n.call() })

	fun clientOrNew(function: () -> ClientOptions): Client = ClientRegistry.getOrCreate(function)

	@JvmStatic
	fun clientWithOptionsOrNew(options: ClientOptions?): Client = ClientRegistry.getOrCreate { requireNotNull(options) { "No client options" } }

	fun clientWithOptionsOrNew(options: () -> ClientOptions): Client = ClientRegistry.getOrCreate(options)

	/**
	 * Disposes the current client, if any.
	 */
	@JvmStatic
	fun disposeClient() {
		clientOrNull()?.clientManager?.dispose()
	}

	@JvmStatic
	fun newClient(options: ClientOptions): Client = ClientRegistry.createClient(options)

	@JvmStatic
	fun clientOrNull(): Client? = ClientRegistry.getCurrentOrNull()

	@JvmStatic
	fun client(): Client = clientOrNull() ?: throw IllegalStateException("No Renbeza client")

	/**
	 * Lets [handler] choose the client options among the Renbeza.IO targets installed on the
	 * device; [callback] gets the client, null if none was chosen, or the failure.
	 */
	@JvmStatic
	fun clientForTarget(context: Context, handler: RenbezaOnTargets, callback: CallerCallback<Client?>) =
		handler.onTargets(context, installedTargets(context).toRenbezaTargets()) { options -> clientFor(options, callback) }

	/**
	 * As [clientForTarget] for the installed Renbeza.IO apps, chosen by [handler].
	 */
	@JvmStatic
	fun clientForTarget(context: Context, handler: RenbezaOnTargetApps, callback: CallerCallback<Client?>) =
		clientForTarget(context, renbezaIoApps(), handler, callback)

	/**
	 * As [clientForTarget] for the installed apps named [appName], chosen by [handler].
	 */
	@JvmStatic
	fun clientForTarget(context: Context, appName: String, handler: RenbezaOnTargetApps, callback: CallerCallback<Client?>) =
		clientForTarget(context, listOf(RenbezaTargetApp.of(appName, RenbezaTarget.PRODUCTION),
			RenbezaTargetApp.of(appName, "sandbox", RenbezaTarget.SANDBOX)), handler, callback)

	/**
	 * As [clientForTarget] for those of [apps] that are installed, in their order, chosen by
	 * [handler].
	 */
	@JvmStatic
	fun clientForTarget(context: Context, apps: Collection<RenbezaTargetApp>, handler: RenbezaOnTargetApps, callback: CallerCallback<Client?>) =
		handler.onTargets(context, installed(context, apps)) { options -> clientFor(options, callback) }

	/**
	 * The Renbeza.IO apps installed on the device, production first.
	 */
	internal fun installedTargets(context: Context): Set<RenbezaTargetApp> = installed(context, renbezaIoApps())

	private fun renbezaIoApps() = listOfNotNull(renbezaIoAppOf(RenbezaTarget.PRODUCTION), renbezaIoAppOf(RenbezaTarget.SANDBOX))

	private fun installed(context: Context, apps: Collection<RenbezaTargetApp>): Set<RenbezaTargetApp> =
		apps.filterTo(LinkedHashSet()) { app ->
			try {
				context.packageManager.getPackageInfo(app.packageName, 0)
				true
			} catch (e: PackageManager.NameNotFoundException) {
				false
			}
		}

	private fun clientFor(options: ClientOptions?, callback: CallerCallback<Client?>) {
		if (options == null) {
			callback(null, null)
			return
		}
		val client = try {
			clientWithOptionsOrNew(options)
		} catch (e: Exception) {
			callback(null, DetailedFailure.create(e))
			return
		}
		callback(client, null)
	}
}
