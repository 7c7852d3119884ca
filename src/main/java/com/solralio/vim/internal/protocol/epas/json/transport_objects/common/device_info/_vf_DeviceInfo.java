package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Device information reported inside SaleTerminalData. Each nested part is optional and may be
 * null, so check each one separately before reading its fields.
 */
public class _vf_DeviceInfo implements Serializable {
    /*
     * Model of the device
     */
    public String DeviceModel;

    /*
     * POI manufacturer. Example: Solralio, Ingenico etc.
     */
    public String DeviceManufacturer;

    /*
     * System OS details
     */
    public DeviceOS DeviceOS;

    /*
     * Amount of memory available
     */
    public Memory Memory;

    /*
     * POI screen resolution.
     */
    public ScreenResolution ScreenResolution;

    /*
     * Communication Support of the POI Proxy Application.
     */
    public CommunicationSupport CommunicationSupport;

    /*
     * POI receipt printer details
     */
    public Printer Printer;
}
