/*
 * Gives a client's manager, options and transaction manager through three getters.
 */
package io.renbeza.client;

import io.renbeza.client.transaction.TransactionManager;

public interface Client {

    ClientManager getClientManager();

    ClientOptions getClientOptions();

    TransactionManager getTransactionManager();

}
