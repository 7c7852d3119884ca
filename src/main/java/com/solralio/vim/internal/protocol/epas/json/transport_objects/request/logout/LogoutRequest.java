/*
 * Logout request with no fields, so it carries no data of its own.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout;

import java.io.Serializable;

public class LogoutRequest implements Serializable {
}
