package io.renbeza.client

import io.renbeza.client.config.ConfigManager
import io.renbeza.client.transaction.TransactionManager

/**
 * Entry point giving access to client manager, options and transaction manager.
 */
interface Client {

    val clientManager: ClientManager

    val clientOptions: ClientOptions

    val transactionManager: TransactionManager

    val configManager: ConfigManager

    /**
     * Request.log writes through this logger.
     */
    val log: Logger
}
