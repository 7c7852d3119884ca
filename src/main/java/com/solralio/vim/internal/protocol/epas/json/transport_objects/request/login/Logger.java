/*
 * Log settings reachable from a login request: level, framework and location, each as a free
 * string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class Logger implements Serializable {
    public String LogLevel;
    public String LogFramework;
    public String LogLocation;
}
