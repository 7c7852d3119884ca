/*
 * Single callback receiving the DisplayRequestData to show during a request.
 */
package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.display.DisplayRequestData;

public interface DisplayRequestListener {
    void onDisplayRequest(DisplayRequestData data);
}
