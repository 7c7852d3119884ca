package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

/*
 * Solralio extension: POI Proxy application version data
 */

public class _vf_POIProxySoftware implements Serializable {
    /*
     * Version of VIM POIProxy NB: This value must be same as value which is
     * passed from main POIProxy streams. 0.0 is acceptable.
     */
    public String SoftwareVersion;

    /*
     * To identify the application. For example if test application then name of
     * the application would be test.
     */
    public String ApplicationName;

    /*
     * Information if software update has been performed since last report
     */
    public Boolean UpdateFlag;
}
