package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info;

import java.io.Serializable;

/**
 * Screen size in pixels, sent as strings such as "640" by "480". Parse them before doing
 * arithmetic.
 */
public class ScreenResolution implements Serializable {
    /*
     * Height of POI screen, example: "640", "320" etc.
     */
    public String ScreenHeight;

    /*
     * Width of POI screen, example: "480", "800" etc.
     */
    public String ScreenWidth;
}
