package io.renbeza.client

import app.dispatch.ClientRegistry
import java.util.concurrent.Callable

object Renbeza {
	@JvmStatic
	fun clientOrNew(n: Callable<ClientOptions>): Client = clientOrNew(function = { n.call() })

	fun clientOrNew(function: () -> ClientOptions): Client = ClientRegistry.getOrCreate(function)

	@JvmStatic
	fun clientWithOptionsOrNew(options: ClientOptions): Client = ClientRegistry.getOrCreate { options }

	@JvmStatic
	fun newClient(options: ClientOptions): Client = ClientRegistry.createClient(options)

	@JvmStatic
	fun clientOrNull(): Client? = ClientRegistry.getCurrentOrNull()

	@JvmStatic
	fun client(): Client = clientOrNull() ?: throw IllegalStateException("No Renbeza client")
}
