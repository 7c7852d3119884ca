package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

/**
 * Result is a list of strings; needs CONFIG.
 */
@Require(privileges = [Privileges.CONFIG])
interface GetRuntime : ConfigAction<List<String>> {

    companion object Caller : Action.Caller
}
