/*
 * Carries the ECR's print outcome back for one device print request by passing the stored header
 * and request to the responder's success or failure send. Unlike the input handler, it has no
 * timeout flag and does not set the dialogue type, so each call is forwarded at once.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PrintReceiverHandler implementation for returning results to the original print request.
 */
public class PrintReceiverHandler implements PrintReceiver {

    private static final Logger logger = LoggerFactory.getLogger(PrintReceiverHandler.class);

    private final EcrResponder responder;
    private final MessageHeader header;
    private final PrintRequest request;

    public PrintReceiverHandler(final EcrResponder responder,
            final MessageHeader header,
            final PrintRequest request) {
        this.responder = responder;
        this.header = header;
        this.request = request;
    }

    @Override
    public void printSuccess() {
        // The header's POIID and SaleID are read for logging first, so a null header throws before
        // the responder is reached.
        logger.info("TerminalId: {}, EcrId: {}, ECR successfully completed print.", header.POIID, header.SaleID);
        responder.sendPrintSuccess(header, request);
    }

    @Override
    public void printFailure() {
        logger.warn("TerminalId: {}, EcrId: {}, ECR failed to complete print.", header.POIID, header.SaleID);
        responder.sendPrintFailure(header, request);
    }

}
