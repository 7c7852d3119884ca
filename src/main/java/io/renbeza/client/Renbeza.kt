package io.renbeza.client

import app.dispatch.ClientRegistry
import java.util.concurrent.Callable

object Renbeza {
	@JvmStatic
	fun clientOrNew(n: Callable<ClientOptions>): Client = clientOrNew(function = { n.call() })

	fun clientOrNew(function: () -> ClientOptions): Client = ClientRegistry.getOrCreate(function)
}
