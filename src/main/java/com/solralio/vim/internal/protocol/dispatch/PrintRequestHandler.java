/*
 * Turns a print request from the terminal into a PrintRequestData value and hands it to the
 * PrintRequestListener taken from the dialogue session. The request is dropped with an error log
 * when the session has no such listener or when a field needed for mapping is missing. Otherwise
 * the document qualifier and output format are mapped to API enums, and the text and predefined
 * content are converted by ProtocolConverter. The listener is then called on a newly started
 * thread, together with the receiver it uses to answer the terminal.
 */
package com.solralio.vim.internal.protocol.dispatch;

import com.solralio.vim.api.common.DocumentType;
import com.solralio.vim.api.device_requests.print.PrintContent;
import com.solralio.vim.api.device_requests.print.PrintFormatType;
import com.solralio.vim.api.device_requests.print.PrintReceiver;
import com.solralio.vim.api.device_requests.print.PrintRequestData;
import com.solralio.vim.api.listeners.PrintRequestListener;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintRequestHandler {

    private static final Logger logger = LoggerFactory.getLogger(PrintRequestHandler.class);

    /**
     * Utility class.
     */
    private PrintRequestHandler() {
        // Throws even when reached through reflection, so the class is only ever used through its
        // static method.
        throw new IllegalStateException("Utility class");
    }

    /**
     * Handle a PrintRequest received from terminal.
     *
     * @param session     current dialogue session
     * @param header      header data of request
     * @param printRequest print request object
     * @param receiver    receiver to use for sending responses back to terminal
     */
    public static void handlePrintRequest(final DialogueSession session,
                                          final MessageHeader header,
                                          final PrintRequest printRequest,
                                          final PrintReceiver receiver
    ) {
        // Without a registered PrintRequestListener there is nothing to pass the request to, so it
        // is only logged and the receiver is never used.
        if (!session.supports(PrintRequestListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, " +
                    "Unable to notify ECR about received PrintRequest. No PrintRequestListener available",
                header.POIID, header.SaleID);
            return;
        }

        final PrintRequestListener listener = session.getService(PrintRequestListener.class);

        // Both switches below read DocumentQualifier and OutputFormat, and a switch over a null
        // enum throws NullPointerException, so all four fields must be present before any mapping
        // starts.
        if (printRequest.PrintOutput == null
            || printRequest.PrintOutput.DocumentQualifier == null
            || printRequest.PrintOutput.OutputContent == null
            || printRequest.PrintOutput.OutputContent.OutputFormat == null) {
            logger.error("TerminalId: {}, EcrId: {}, Invalid PrintRequest received. Discarding message.",
                header.POIID, header.SaleID);
            return;
        }

        PrintOutput pOutput = printRequest.PrintOutput;
        PrintRequestData.Builder builder = new PrintRequestData.Builder();
        builder.ecrId(header.SaleID);
        builder.terminalId(header.POIID);
        DocumentType documentType = null;
        // Maps the protocol qualifier onto the API DocumentType of the same name; for example,
        // CustomerReceipt gives DocumentType.CustomerReceipt. Any other qualifier is logged,
        // documentType stays null, it is still set on the builder, and the request is still
        // delivered.
        switch (pOutput.DocumentQualifier) {
            case CashierReceipt:
                documentType = DocumentType.CashierReceipt;
                break;
            case CustomerReceipt:
                documentType = DocumentType.CustomerReceipt;
                break;
            case Document:
                documentType = DocumentType.Document;
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unsupported DocumentQualifier for PrintRequest: '{}'",
                        header.POIID, header.SaleID, pOutput.DocumentQualifier);
                break;
        }
        builder.documentType(documentType);
        // The flags are nullable Booleans, and an absent flag is passed as false, so a request
        // without IntegratedPrintFlag reads as not integrated.
        builder.integratedPrint(pOutput.IntegratedPrintFlag != null ? pOutput.IntegratedPrintFlag : false);
        builder.signatureRequired(pOutput.RequiredSignatureFlag != null ? pOutput.RequiredSignatureFlag : false);

        OutputContent oContent = pOutput.OutputContent;
        PrintContent.Builder cBuilder = new PrintContent.Builder();
        PrintFormatType pFormatType = null;
        // MessageRef becomes Predefined and Text stays Text. BarCode and XHTML are logged as
        // unsupported, and any other value is logged as illegal; in those cases the format stays
        // null, but the content below is still converted and attached.
        switch (oContent.OutputFormat) {
            case MessageRef:
                pFormatType = PrintFormatType.Predefined;
                break;
            case Text:
                pFormatType = PrintFormatType.Text;
                break;
            case BarCode:
            case XHTML:
                logger.error("TerminalId: {}, EcrId: {}, Unsupported OutputFormat for PrintRequest: '{}'",
                        header.POIID, header.SaleID, oContent.OutputFormat);
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Illegal OutputFormat for PrintRequest: '{}'",
                        header.POIID, header.SaleID, oContent.OutputFormat);
                break;
        }
        cBuilder.format(pFormatType);
        // Text and predefined content are both converted whatever the format, so the listener gets
        // whichever of them the terminal filled in.
        cBuilder.text(ProtocolConverter.convertOutputTexts(oContent.OutputText));
        cBuilder.predefined(ProtocolConverter.convertPredefinedContent(oContent.PredefinedContent));
        builder.content(cBuilder.build());

        final PrintRequestData data = builder.build();
        logger.info("TerminalId: {}, EcrId: {}, PrintRequest: {}", data.getTerminalId(), data.getEcrId(), data);
        // The listener runs on its own new thread, so this method returns without waiting for it,
        // and the answer to the terminal goes later through the receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPrintRequest(data, receiver);
            }
        }).start();
    }

}
