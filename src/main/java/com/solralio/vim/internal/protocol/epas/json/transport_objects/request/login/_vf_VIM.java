/*
 * Holds VimType and VimVersion strings and a VimConfig, carried by EpasLoginRequest.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login;

import java.io.Serializable;

public class _vf_VIM implements Serializable {
    public String VimType;
    public String VimVersion;
    public VimConfig VimConfig;
}
