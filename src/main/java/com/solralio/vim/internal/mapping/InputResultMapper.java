package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.Barcode;
import com.solralio.vim.api.common.BarcodeType;
import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.Input;
import com.solralio.vim.api.common.InputType;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.Device;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps input responses and barcode data from the terminal to the API results.
 */
public final class InputResultMapper {

    private static final Logger logger = LoggerFactory.getLogger(InputResultMapper.class);

    private InputResultMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Needs a non-null header and response.InputResult. When the result has no Input, the API
     * input stays null instead of holding an empty Input.
     */
    public static InputResult mapInputResult(MessageHeader header, InputResponse response) {
        com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResult inputResult =
                response.InputResult;
        Input input = null;
        if (inputResult.Input != null) {
            // inputType is Barcode only when an OutputBarcode is present; otherwise both inputType
            // and barcode are null.
            input = new Input.Builder()
                    .inputType(inputResult.Input.OutputBarcode != null ? InputType.Barcode : null)
                    .barcode(mapBarcode(inputResult.Input.OutputBarcode, header))
                    .build();
        }
        return new InputResult.Builder()
                .ercId(header.SaleID)
                .terminalId(header.POIID)
                .device(mapDevice(inputResult.Device))
                .input(input)
                .build();
    }

    /**
     * The request may be null. inputType is Barcode only when the request asked the BarcodeScanner
     * device, and null otherwise. response.InputResult.Response must be non-null because its
     * fields are read directly.
     */
    public static InputFailureResult buildInputFailure(InputRequest request, MessageHeader header,
                                                       InputResponse response) {
        return new InputFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolConverter.convertFailureError(response.InputResult.Response.ErrorCondition, header))
                .additionalReason(response.InputResult.Response.AdditionalResponse)
                .inputType(request != null && request.InputData != null
                        && request.InputData.Device == Device.BarcodeScanner ? InputType.Barcode : null)
                .build();
    }

    /**
     * Builds a failure that needs no terminal message. Every field comes from the caller, and
     * inputType is copied from the parameters.
     */
    public static InputFailureResult inputFailureFromParameters(InputParameters parameters, String terminalId,
                                                                FailureErrorType error, String additionalReason) {
        return new InputFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(additionalReason)
                .inputType(parameters.getInputType())
                .build();
    }

    /**
     * Barcode types the API does not know become Unknown; a missing barcode gives null.
     */
    public static Barcode mapBarcode(OutputBarcode outputBarcode, MessageHeader header) {
        if (outputBarcode == null) {
            return null;
        }
        BarcodeType barcodeType = BarcodeType.Unknown;
        if (outputBarcode.BarcodeType != null) {
            try {
                // The match is by constant name, so the protocol and API enums must spell shared
                // types identically. A name the API lacks is logged and leaves the type as
                // Unknown.
                barcodeType = BarcodeType.valueOf(outputBarcode.BarcodeType.name());
            } catch (IllegalArgumentException e) {
                logger.warn("TerminalId: {}, EcrId: {}, Unhandled barcode type: {}",
                        header.POIID, header.SaleID, outputBarcode.BarcodeType);
            }
        }
        return new Barcode.Builder()
                .barcodeType(barcodeType)
                .barcodeValue(outputBarcode.BarcodeValue)
                .build();
    }

    /**
     * Null gives null. A device with no case below is logged as an error and also gives null, so a
     * new Device constant needs its own case.
     */
    private static DeviceType mapDevice(Device device) {
        if (device == null) {
            return null;
        }
        switch (device) {
            case CashierDisplay:
                return DeviceType.CashierDisplay;
            case CustomerDisplay:
                return DeviceType.CustomerDisplay;
            case CashierInput:
                return DeviceType.CashierInput;
            case CustomerInput:
                return DeviceType.CustomerInput;
            case BarcodeScanner:
                return DeviceType.BarcodeScanner;
            default:
                logger.error("Unhandled input device: {}", device);
                return null;
        }
    }
}
