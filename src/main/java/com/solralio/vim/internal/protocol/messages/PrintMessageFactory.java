package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.print.AztecCodePrintElement;
import com.solralio.vim.api.common.print.LinearBarcodePrintElement;
import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.QrCodeErrorCorrectionType;
import com.solralio.vim.api.common.print.QrCodePrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.common.text_formatting.TextAlignment;
import com.solralio.vim.api.common.text_formatting.TextHeight;
import com.solralio.vim.api.common.text_formatting.TextStyle;
import com.solralio.vim.api.common.text_formatting.TextWidth;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Alignment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.BarcodeType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.QRCodeEncodingMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.QRCodeErrorCorrection;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterHeight;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterStyle;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.CharacterWidth;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputFormat;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputText;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class supporting building print request protocol messages
 */
public class PrintMessageFactory {
    private static final Logger log = LoggerFactory.getLogger(PrintMessageFactory.class);

    /**
     * Private constructor. Utility class.
     */
    private PrintMessageFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Build EPAS sale to POI print request
     * @param terminalInformation current active terminal info
     * @param ecrId ECR identifier
     * @param elements print elements that will be translated to OutputText or OutputBarcode
     * @return built EpasSaleToPOIRequest
     */
    public static EpasSaleToPOIRequest buildEpasPrintRequest(final TerminalInformation terminalInformation,
                                                             final String ecrId,
                                                             final List<PrintElement> elements) {
        // Each call draws a new message ID from the sequence generator, so building a request
        // consumes an ID even if the request is never sent.
        final EpasSaleToPOIRequest epasSaleToPOIRequest = new EpasSaleToPOIRequest();
        epasSaleToPOIRequest.MessageHeader = buildHeader(terminalInformation, ecrId);
        epasSaleToPOIRequest.PrintRequest = buildPrintRequest(elements);

        return epasSaleToPOIRequest;
    }

    /**
     * Build NEXO sale to POI print request
     * @param terminalInformation current active terminal info
     * @param ecrId ECR identifier
     * @param elements print elements that will be translated to OutputText or OutputBarcode
     * @return built NexoSaleToPOIRequest
     */
    public static NexoSaleToPOIRequest buildNexoPrintRequest(final TerminalInformation terminalInformation,
                                                             final String ecrId,
                                                             final List<PrintElement> elements) {
        // Same content as the EPAS variant; only the outer request type differs, and a new message
        // ID is drawn here as well.
        final NexoSaleToPOIRequest nexoSaleToPOIRequest = new NexoSaleToPOIRequest();
        nexoSaleToPOIRequest.MessageHeader = buildHeader(terminalInformation, ecrId);
        nexoSaleToPOIRequest.PrintRequest = buildPrintRequest(elements);

        return nexoSaleToPOIRequest;
    }

    /**
     * Build message header
     *
     * @param terminalInformation terminal info providing the terminal ID
     * @param ecrId ECR identifier
     * @return built MessageHeader
     */
    private static MessageHeader buildHeader(final TerminalInformation terminalInformation,
                                             final String ecrId) {
        // Print requests take their IDs from the KIND_THREE sequence, which is separate from the
        // KIND_TWO sequence used by the reconciliation and transaction status requests.
        final String messageId = SequenceIdGenerator.nextSequence(SequenceKind.KIND_THREE);
        // Print uses a device header, whereas reconciliation and transaction status use a service
        // header.
        final MessageHeader messageHeader =
                MessageHeaderFactory.deviceMessageHeader(terminalInformation.getTerminalId(), ecrId, messageId, MessageCategory.Print);

        return messageHeader;
    }

    /**
     * Build PrintRequest protocol element
     *
     * @param elements print elements that will be translated to OutputText or OutputBarcode
     * @return built PrintRequest
     */
    private static PrintRequest buildPrintRequest(final List<PrintElement> elements) {
        final PrintRequest printRequest = new PrintRequest();
        final PrintOutput printOutput = new PrintOutput();
        printRequest.PrintOutput = printOutput;
        // The request is always sent as a Document with the PrintEnd response mode; the caller
        // cannot choose either value.
        printOutput.DocumentQualifier = DocumentQualifier.Document;
        printOutput.ResponseMode = ResponseMode.PrintEnd;
        printOutput.OutputContent = buildOutputContent(elements);

        return printRequest;
    }

    /**
     * Builds PrintOutput.OutputContent from print elements; the first element decides the output format
     * @param elements input list of print elements
     * @return built OutputContent
     */
    private static OutputContent buildOutputContent(final List<PrintElement> elements) {
        final OutputContent outputContent = new OutputContent();
        // The first element alone decides the format for the whole request. An empty list throws
        // IndexOutOfBoundsException here, and a null first element throws NullPointerException in
        // toOutputFormat when it logs.
        final OutputFormat outputFormat = toOutputFormat(elements.get(0));
        outputContent.OutputFormat = outputFormat;

        // If the first element is of an unknown type, the format is null and neither branch runs,
        // so the content carries no text and no barcode.
        if (outputFormat == OutputFormat.Text) {
            outputContent.OutputText = buildOutputTexts(elements);
        }
        else if (outputFormat == OutputFormat.BarCode) {
            // In barcode mode only the first element is printed, and any further elements are
            // dropped without a log entry.
            outputContent.OutputBarcode = buildBarcode(elements.get(0));
        }

        return outputContent;
    }

    /**
     * Build array of OutputText protocol elements from list of print elements
     *
     * @param elements input elements
     * @return built array of OutputText
     */
    private static OutputText[] buildOutputTexts(final List<PrintElement> elements) {
        final List<OutputText> outputTexts = new ArrayList<>();

        // Text elements are converted in order until the first element that is not text; that
        // element is logged, and it and everything after it are dropped.
        for (PrintElement printElement : elements) {
            if (printElement instanceof TextPrintElement) {
                outputTexts.add(buildOutputText((TextPrintElement)printElement));
            }
            else {
                log.error("Trying to add print element of type '{}' to OutputText",
                        printElement.getClass().getSimpleName());
                break;
            }
        }

        // The result is an empty array only when the loop stops at the very first element, which
        // cannot happen when the first element is text.
        return outputTexts.toArray(new OutputText[0]);
    }

    /**
     * Build OutputText protocol element from single TextPrintElement
     *
     * @param element input element
     * @return built OutputText
     */
    private static OutputText buildOutputText(final TextPrintElement element) {
        final OutputText outputText = new OutputText();
        outputText.Text = element.getText();
        outputText.CharacterStyle = toCharacterStyle(element.getTextStyle());
        outputText.CharacterHeight = toCharacterHeight(element.getTextHeight());
        outputText.CharacterWidth = toCharacterWidth(element.getTextWidth());
        outputText.Alignment = toAlignment(element.getTextAlignment());

        // The flag is set only when it is false, so a true end-of-line flag leaves the field at
        // its default value.
        if (!element.getEndOfLineFlag()) {
            outputText.EndOfLineFlag = false;
        }

        return outputText;
    }

    /**
     * Convert TextStyle to matching CharacterStyle protocol element
     * @param style input TextStyle
     * @return matching ECR specific CharacterStyle
     */
    private static CharacterStyle toCharacterStyle(final TextStyle style) {
        // Null and the protocol default both map to null so that the field can be left out. Only
        // non-default values (Bold, DoubleHeight, DoubleWidth, Centered, Right) produce a value.
        if (style == null) {
            return null;
        }

        CharacterStyle characterStyle = null;

        switch(style) {
            case Bold:
                characterStyle = CharacterStyle.Bold;
                break;
            // Normal is the default style and is sent as null rather than as an explicit value.
            case Normal:
                break;
            default:
                log.warn("Discarding unknown TextStyle: {}", style);
                break;
        }

        return characterStyle;
    }

    /**
     * Convert TextHeight to matching CharacterHeight protocol element
     * @param height input TextHeight
     * @return matching ECR specific CharacterHeight
     */
    private static CharacterHeight toCharacterHeight(final TextHeight height) {
        if (height == null) {
            return null;
        }

        CharacterHeight characterHeight = null;

        switch(height) {
            case DoubleHeight:
                characterHeight = CharacterHeight.DoubleHeight;
                break;
            // SingleHeight is the default and is sent as null.
            case SingleHeight:
                break;
            default:
                log.warn("Discarding unknown TextHeight: {}", height);
                break;
        }

        return characterHeight;
    }

    /**
     * Convert TextWidth to matching CharacterWidth protocol element
     * @param width input TextWidth
     * @return matching ECR specific CharacterWidth
     */
    private static CharacterWidth toCharacterWidth(final TextWidth width) {
        if (width == null) {
            return null;
        }

        CharacterWidth characterWidth = null;

        switch(width) {
            case DoubleWidth:
                characterWidth = CharacterWidth.DoubleWidth;
                break;
            // SingleWidth is the default and is sent as null.
            case SingleWidth:
                break;
            default:
                log.warn("Discarding unknown TextWidth: {}", width);
                break;
        }

        return characterWidth;
    }

    /**
     * Convert TextAlignment to matching Alignment protocol element
     * @param textAlignment input TextAlignment
     * @return matching ECR specific Alignment
     */
    private static Alignment toAlignment(final TextAlignment textAlignment) {
        if (textAlignment == null) {
            return null;
        }

        Alignment alignment = null;

        switch(textAlignment) {
            // Left is the default alignment and is sent as null.
            case Left:
                break;
            case Centered:
                // The API spells this value "Centered", while the protocol constant is spelled
                // "Centred".
                alignment = Alignment.Centred;
                break;
            case Right:
                alignment = Alignment.Right;
                break;
            default:
                log.warn("Discarding unknown TextAlignment: {}", textAlignment);
                break;
        }

        return alignment;
    }

    /**
     * Build OutputBarcode protocol element from PrintElement
     *
     * @param element input element
     * @return built OutputBarcode
     */
    private static OutputBarcode buildBarcode(final PrintElement element) {
        final OutputBarcode outputBarcode;

        if (element instanceof LinearBarcodePrintElement) {
            outputBarcode = buildLinearBarcode((LinearBarcodePrintElement)element);
        }
        else if (element instanceof QrCodePrintElement) {
            outputBarcode = buildQrCodeBarcode((QrCodePrintElement)element);
        }
        else if (element instanceof AztecCodePrintElement) {
            outputBarcode = buildAztecBarcode((AztecCodePrintElement)element);
        }
        else {
            // An element type that is not a barcode yields a null barcode in the output content
            // instead of an exception.
            log.error("Unhandled barcode print element: {}", element.getClass().getSimpleName());
            outputBarcode = null;
        }

        return outputBarcode;
    }

    /**
     * Build OutputBarcode protocol element from LinearBarcodePrintElement
     *
     * @param element input element
     * @return built OutputBarcode
     */
    private static OutputBarcode buildLinearBarcode(final LinearBarcodePrintElement element) {
        final OutputBarcode outputBarcode = new OutputBarcode();
        outputBarcode.BarcodeType = toBarcodeType(element.getType());
        outputBarcode.BarcodeValue = element.getValue();
        // Height and width are copied into vendor-specific fields, as the "_vf_" prefix marks
        // them, for every barcode kind.
        outputBarcode._vf_BarcodeHeight = element.getHeight();
        outputBarcode._vf_BarcodeWidth = element.getWidth();

        return outputBarcode;
    }

    /**
     * Convert input barcode type to ECR specific type
     *
     * @param type general barcode type
     * @return ECR specific barcode type
     */
    private static BarcodeType toBarcodeType(final com.solralio.vim.api.common.BarcodeType type) {
        BarcodeType barcodeType = null;

        // A null type throws NullPointerException at this switch, because it has no null guard
        // unlike the text converters. Unmapped types give null.
        switch(type) {
            case UPCE:
                barcodeType = BarcodeType.UPCE;
                break;
            case UPCA:
                barcodeType = BarcodeType.UPCA;
                break;
            case EAN8:
                barcodeType = BarcodeType.EAN8;
                break;
            case EAN13:
                barcodeType = BarcodeType.EAN13;
                break;
            case Code25:
                barcodeType = BarcodeType.Code25;
                break;
            case Code128:
                barcodeType = BarcodeType.Code128;
                break;
            case PDF417:
                barcodeType = BarcodeType.PDF417;
                break;
            default:
                log.error("Unhandled barcode type: {}", type);
                break;
        }

        return barcodeType;
    }

    /**
     * Build OutputBarcode protocol element from QrCodePrintElement
     *
     * @param element input element
     * @return built OutputBarcode
     */
    private static OutputBarcode buildQrCodeBarcode(final QrCodePrintElement element) {
        final OutputBarcode outputBarcode = new OutputBarcode();
        outputBarcode.BarcodeType = BarcodeType.QRCode;
        outputBarcode.BarcodeValue = element.getValue();
        // Alphanumeric mode holds only digits, upper-case letters and space $%*+-./: so any other
        // value (lower case, a web address) is encoded in Binary (byte) mode.
        outputBarcode.QRCodeEncodingMode = element.getValue().matches("[0-9A-Z $%*+./:-]*")
                ? QRCodeEncodingMode.Alphanumeric : QRCodeEncodingMode.Binary;
        outputBarcode.QRCodeErrorCorrection = toQrErrorCorrection(element.getErrorCorrection());
        outputBarcode._vf_BarcodeHeight = element.getHeight();
        outputBarcode._vf_BarcodeWidth = element.getWidth();

        return outputBarcode;
    }

    /**
     * Convert input QR code error correction type to ECR specific type
     *
     * @param errorCorrection input QR code error correction type
     * @return ECR specific QR code error correction type
     */
    private static QRCodeErrorCorrection toQrErrorCorrection(final QrCodeErrorCorrectionType errorCorrection) {
        QRCodeErrorCorrection errorCorrectionOut = null;

        // A null error correction type throws NullPointerException here.
        switch(errorCorrection) {
            case Low:
                errorCorrectionOut = QRCodeErrorCorrection.L;
                break;
            case Medium:
                errorCorrectionOut = QRCodeErrorCorrection.M;
                break;
            case Quartile:
                errorCorrectionOut = QRCodeErrorCorrection.Q;
                break;
            case High:
                errorCorrectionOut = QRCodeErrorCorrection.H;
                break;
            default:
                log.error("Unknown QR code error correction type: {}", errorCorrection);
                break;
        }

        return errorCorrectionOut;
    }

    /**
     * Build OutputBarcode protocol element from AztecCodePrintElement
     *
     * @param element input element
     * @return built OutputBarcode
     */
    private static OutputBarcode buildAztecBarcode(final AztecCodePrintElement element) {
        final OutputBarcode result = new OutputBarcode();
        result.BarcodeType = BarcodeType.Aztec;
        result.BarcodeValue = element.getValue();
        result._vf_BarcodeHeight = element.getHeight();
        result._vf_BarcodeWidth = element.getWidth();

        return result;
    }

    /**
     * Convert PrintElement to matching OutputFormat protocol element
     * @param element input print element
     * @return matching ECR specific OutputFormat
     */
    private static OutputFormat toOutputFormat(final PrintElement element) {
        // Only this mapping decides between text and barcode, so any new barcode element class
        // must be added both here and in buildBarcode.
        if (element instanceof TextPrintElement) {
            return OutputFormat.Text;
        }
        else if ((element instanceof LinearBarcodePrintElement) ||
                 (element instanceof QrCodePrintElement) ||
                 (element instanceof AztecCodePrintElement)) {
            return OutputFormat.BarCode;
        }

        log.error("Unknown print element: {}", element.getClass().getSimpleName());

        return null;
    }
}
