package com.alnolix.pclservice;

/**
 * Only a namespace for the nested log class.
 */
public class PclService {
    /**
     * The PCL log, under the name the service classes use.
     */
    public static class PclLog extends com.alnolix.pclutilities.PclLog {
    }
}
