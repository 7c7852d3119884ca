/*
 * Reachability of one acquirer host; the boxed flag stays null when unset.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis;

import java.io.Serializable;

public class HostStatus
        implements Serializable {

    public String AcquirerID;

    public Boolean IsReachableFlag;
}
