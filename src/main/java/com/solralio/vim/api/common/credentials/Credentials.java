package com.solralio.vim.api.common.credentials;

/**
 * Base class for credentials used during authentication.
 *
 */

public abstract class Credentials {
}
