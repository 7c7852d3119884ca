/*
 * Converts a terminal's login response, in either the EPAS or the Nexo JSON form, into a
 * LoginResult, and a failed login into a LoginFailureResult. Both toLoginResult overloads read the
 * same header and system-data fields and pass nested values through private helpers that translate
 * protocol enums into API enums. Unknown or incomplete values are logged, with the terminal and
 * ECR ids from the header, and left out rather than failing the whole login. Failure results come
 * either from a response's error condition through ProtocolConverter, or from the login parameters
 * plus a caller-given error type when no response header is used. The class holds no state and is
 * only used through its static methods.
 */
package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TerminalEnvironmentType;
import com.solralio.vim.api.common.TerminalGlobalStatusType;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.Printer;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.GlobalStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.POICapabilities;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility functions to convert
 * login-response objects from the EPAS and Nexo protocols to component results.
 */
public class LoginResultMapper {

    /**
     * One logger shared by every static helper; messages carry header.POIID and header.SaleID so
     * entries can be matched to a terminal and ECR.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoginResultMapper.class);

    /**
     * Throws so the class cannot be instantiated, even when the constructor is reached through
     * reflection.
     */
    private LoginResultMapper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds a success result from an EPAS response, taking the ECR and terminal ids from the
     * header. POISystemData and its POISoftware, POITerminalData and POIStatus are dereferenced
     * directly, so a response missing any of them raises NullPointerException. The optional parts
     * (environment, device info, status value, proxy software and capabilities) go through helpers
     * that accept null.
     */
    public static LoginResult toLoginResult(MessageHeader header, EpasLoginResponse response) {

        LoginResult.Builder loginResultBuilder = new LoginResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .timestamp(response.POISystemData.DateTime)
                .terminalSoftwareManufacturer(response.POISystemData.POISoftware.ManufacturerID)
                .terminalSoftwareName(response.POISystemData.POISoftware.ApplicationName)
                .terminalSoftwareVersion(response.POISystemData.POISoftware.SoftwareVersion)
                .terminalSoftwareCertificationCode(response.POISystemData.POISoftware.CertificationCode)
                .terminalEnvironment(toTerminalEnvironmentType(response.POISystemData.POITerminalData.TerminalEnvironment, header))
                .terminalSerialNumber(response.POISystemData.POITerminalData.POISerialNumber)
                .terminalPrinterLineLength(toPrinterLineLength(response.POISystemData.POITerminalData._vf_DeviceInfo))
                .terminalGlobalStatus(toTerminalGlobalStatusType(response.POISystemData.POIStatus.GlobalStatus, header))
                .proxySoftwareInformation(toProxySoftwareInformation(response.POISystemData._vf_POIProxySoftware));
        // Capabilities are added after the fluent chain because the builder takes them one at a
        // time; only values the helper can map are added.
        addTerminalCapabilities(loginResultBuilder, response.POISystemData.POITerminalData.POICapabilities, header);

        return loginResultBuilder.build();
    }

    /**
     * Nexo variant of the EPAS method: it differs in that POISoftware is an array and only its
     * first element is read, with ProviderIdentification used as the manufacturer. An empty array
     * raises ArrayIndexOutOfBoundsException.
     */
    public static LoginResult toLoginResult(MessageHeader header, NexoLoginResponse response) {
        LoginResult.Builder loginResultBuilder = new LoginResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .timestamp(response.POISystemData.DateTime)
                .terminalSoftwareManufacturer(response.POISystemData.POISoftware[0].ProviderIdentification)
                .terminalSoftwareName(response.POISystemData.POISoftware[0].ApplicationName)
                .terminalSoftwareVersion(response.POISystemData.POISoftware[0].SoftwareVersion)
                .terminalSoftwareCertificationCode(response.POISystemData.POISoftware[0].CertificationCode)
                .terminalEnvironment(toTerminalEnvironmentType(response.POISystemData.POITerminalData.TerminalEnvironment, header))
                .terminalSerialNumber(response.POISystemData.POITerminalData.POISerialNumber)
                .terminalPrinterLineLength(toPrinterLineLength(response.POISystemData.POITerminalData._vf_DeviceInfo))
                .terminalGlobalStatus(toTerminalGlobalStatusType(response.POISystemData.POIStatus.GlobalStatus, header))
                .proxySoftwareInformation(toProxySoftwareInformation(response.POISystemData._vf_POIProxySoftware));
        addTerminalCapabilities(loginResultBuilder, response.POISystemData.POITerminalData.POICapabilities, header);

        return loginResultBuilder.build();
    }

    /**
     * Null input gives null without logging, so a response without an environment still produces a
     * result.
     */
    private static TerminalEnvironmentType toTerminalEnvironmentType(
            TerminalEnvironment terminalEnvironment,
            MessageHeader header
    ) {
        if (terminalEnvironment == null) {
            return null;
        }

        switch (terminalEnvironment) {
            case Attended:
                return TerminalEnvironmentType.Attended;

            case SemiAttended:
                return TerminalEnvironmentType.SemiAttended;

            case Unattended:
                return TerminalEnvironmentType.Unattended;

            // Reached only for protocol constants not listed above; the value is logged and null
            // returned, so the login still succeeds without an environment.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unknown TerminalEnvironment: '{}'", header.POIID, header.SaleID, terminalEnvironment);
                return null;
        }
    }

    /**
     * Always yields an int: 0 stands for "unknown" when device info, the printer, or its line
     * length is absent. Example: a Printer with LineLength 42 gives 42; a Printer whose LineLength
     * is null gives 0.
     */
    private static int toPrinterLineLength(_vf_DeviceInfo vfDeviceInfo) {

        if (vfDeviceInfo != null) {
            Printer printer = vfDeviceInfo.Printer;
            if (printer != null && printer.LineLength != null) {
                return printer.LineLength;
            }
        }

        return 0;
    }

    /**
     * Same pattern as the environment mapping: null in gives null silently, and an unlisted status
     * is logged and mapped to null.
     */
    private static TerminalGlobalStatusType toTerminalGlobalStatusType(
            GlobalStatus globalStatus,
            MessageHeader header
    ) {
        if (globalStatus == null) {
            return null;
        }

        switch (globalStatus) {
            case OK:
                return TerminalGlobalStatusType.OK;

            case Busy:
                return TerminalGlobalStatusType.Busy;

            case Maintenance:
                return TerminalGlobalStatusType.Maintenance;

            case Unreachable:
                return TerminalGlobalStatusType.Unreachable;

            default:
                logger.error("TerminalId: {}, EcrId: {}, Unknown GlobalStatus: '{}'", header.POIID, header.SaleID, globalStatus);
                return null;
        }
    }

    /**
     * A missing element gives null silently, while a present element lacking ApplicationName or
     * SoftwareVersion is logged as invalid and also gives null.
     */
    private static ProxySoftwareInformation toProxySoftwareInformation(_vf_POIProxySoftware vfPoiProxySoftware) {
        if (vfPoiProxySoftware == null) {
            return null;
        }

        if (vfPoiProxySoftware.ApplicationName == null || vfPoiProxySoftware.SoftwareVersion == null) {
            logger.warn("Discarding invalid _vf_POIProxySoftware element.");
            return null;
        }

        ProxySoftwareInformation.Builder proxySoftwareInformationBuilder = new ProxySoftwareInformation.Builder()
                .applicationName(vfPoiProxySoftware.ApplicationName)
                .softwareVersion(vfPoiProxySoftware.SoftwareVersion)
                .updateFlag(vfPoiProxySoftware.UpdateFlag != null ? vfPoiProxySoftware.UpdateFlag : false);

        return proxySoftwareInformationBuilder.build();
    }

    /**
     * A null array adds nothing; each entry is mapped separately, so one unknown value does not
     * drop the others. Example: ["ICC", "Foo", "MagStripe"] adds ICC and MagStripe and logs "Foo".
     */
    private static void addTerminalCapabilities(
            LoginResult.Builder loginResultBuilder,
            String[] poiCapabilities,
            MessageHeader header
    ) {
        if (poiCapabilities == null) {
            return;
        }

        for (String capability : poiCapabilities) {
            TerminalCapabilitiesType terminalCapabilitiesType = toTerminalCapabilitiesType(capability, header);
            if (terminalCapabilitiesType != null) {
                loginResultBuilder.addTerminalCapabilities(terminalCapabilitiesType);
            }
        }
    }

    private static TerminalCapabilitiesType toTerminalCapabilitiesType(
            String capability,
            MessageHeader header
    ) {
        // valueOf is case-sensitive and throws IllegalArgumentException for unknown names and
        // NullPointerException for a null entry; the catch below turns both into a logged null.
        try {
            POICapabilities terminalPOICapabilities = POICapabilities.valueOf(capability);

            switch (terminalPOICapabilities) {
                case CashierDisplay:
                    return TerminalCapabilitiesType.CashierDisplay;

                case CashierError:
                    return TerminalCapabilitiesType.CashierError;

                case CashierInput:
                    return TerminalCapabilitiesType.CashierInput;

                case CustomerDisplay:
                    return TerminalCapabilitiesType.CustomerDisplay;

                case CustomerError:
                    return TerminalCapabilitiesType.CustomerError;

                case CustomerInput:
                    return TerminalCapabilitiesType.CustomerInput;

                case PrinterReceipt:
                    return TerminalCapabilitiesType.PrinterReceipt;

                case PrinterDocument:
                    return TerminalCapabilitiesType.PrinterDocument;

                case PrinterVoucher:
                    return TerminalCapabilitiesType.PrinterVoucher;

                case MagStripe:
                    return TerminalCapabilitiesType.MagStripe;

                case ICC:
                    return TerminalCapabilitiesType.ICC;

                case EMVContactless:
                    return TerminalCapabilitiesType.EMVContactless;

                case CashHandling:
                    return TerminalCapabilitiesType.CashHandling;

                case BarcodeScan:
                    return TerminalCapabilitiesType.BarcodeScan;

                case ForceOffline:
                    return TerminalCapabilitiesType.ForceOffline;

                case ChipDecisionOverwrite:
                    return TerminalCapabilitiesType.ChipDecisionOverwrite;

                // Thrown on purpose for protocol constants without an API counterpart, so they
                // take the same log-and-discard path as unknown strings.
                default:
                    throw new IllegalArgumentException("Unknown POICapabilities type");
            }
        } catch (Exception ex) {
            logger.error("TerminalId: {}, EcrId: {}, Discarding unknown POICapabilities value: '{}'", header.POIID, header.SaleID, capability);
            return null;
        }
    }

    /**
     * Builds a failure result from an EPAS response; response.Response must be non-null. The error
     * condition is converted by ProtocolConverter and AdditionalResponse becomes the additional
     * reason.
     */
    public static LoginFailureResult toLoginFailureResult(
            MessageHeader header,
            EpasLoginResponse response
    ) {

        return new LoginFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Nexo counterpart of the EPAS failure mapping, reading the same ErrorCondition and
     * AdditionalResponse fields.
     */
    public static LoginFailureResult toLoginFailureResult(
            MessageHeader header,
            NexoLoginResponse response
    ) {

        return new LoginFailureResult.Builder()
                .ecrId(header.SaleID)
                .terminalId(header.POIID)
                .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, header))
                .additionalReason(response.Response.AdditionalResponse)
                .build();
    }

    /**
     * Builds a failure result without any response: the ECR id comes from the login parameters and
     * the terminal id from posId, since no message header is at hand.
     */
    public static LoginFailureResult createLoginFailureResult(
            LoginParameters loginParameters,
            String posId,
            FailureErrorType errorType,
            String additionalResponse
    ) {
        return new LoginFailureResult.Builder()
                .ecrId(loginParameters.getEcrId())
                .terminalId(posId)
                .error(errorType)
                .additionalReason(additionalResponse)
                .build();
    }
}
