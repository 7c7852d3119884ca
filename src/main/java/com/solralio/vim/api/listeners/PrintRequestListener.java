package com.solralio.vim.api.listeners;

import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;

/**
 * PrintRequestListener handles print requests.
 *
 * <p>
 *     {@link PrintRequestListener#onPrintRequest(PrintRequestData, PrintReceiver)} receives data regarding what
 *     should be printed. The second argument is the receiver through which the print outcome is reported.
 * </p>
 */
public interface PrintRequestListener {
    /**
     * The print outcome goes back through printReceiver.
     */
    void onPrintRequest(PrintRequestData data, PrintReceiver printReceiver);
}
