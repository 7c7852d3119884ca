package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Privileges
import io.renbeza.client.meta.Require

/**
 * Result tells whether the launch happened.
 */
@Require(privileges = [Privileges.CONFIG])
interface LaunchRenbeza : ConfigAction<Boolean> {

    val action: String? get() = null

    companion object Caller : Action.Caller
}
