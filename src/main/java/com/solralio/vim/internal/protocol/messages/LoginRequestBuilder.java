/*
 * Assembles the login request for a payment terminal, in either the epas or the nexo message form,
 * from the terminal information and the caller's login parameters. Both public builders fill the
 * same fields through shared private helpers: a login header with a freshly generated sequence id,
 * sale software details, operator language, the terminal serial number, sale terminal data with
 * device details, a fixed VIM descriptor, optional proxy software and optional gateway
 * credentials. Logger and device details are read from the SettingsHolder singleton while the
 * request is built, so they appear only if its config and system information are already set.
 * Optional parts whose source data is absent are left null instead of being sent as empty objects.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.credentials.Credentials;
import com.solralio.vim.api.common.credentials.UserPassCredentials;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleCapabilities;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleTerminalData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TerminalEnvironment;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common._vf_POIProxySoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials.CredentialsType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials.PlaintextUserPass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials._vf_Credentials;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.CommunicationSupport;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.DeviceOS;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.Memory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.Printer;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info.ScreenResolution;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.device_info._vf_DeviceInfo;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasSaleSoftware;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.VimConfig;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login._vf_VIM;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoSaleSoftware;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginRequestBuilder {

    private static final Logger logger = LoggerFactory.getLogger(LoginRequestBuilder.class);

    /**
     * Throws even when reached by reflection, so the class is only ever used through its static
     * builders.
     */
    private LoginRequestBuilder() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The epas variant takes its protocol version from the terminal and sends the sale software as
     * a single object.
     */
    public static EpasSaleToPOIRequest buildEpasLoginRequest(TerminalInformation ti,
                                                             LoginParameters loginParams) {
        EpasSaleToPOIRequest message = new EpasSaleToPOIRequest();
        message.MessageHeader = buildMessageHeader(ti, loginParams);
        // Runs after the header is built, so the terminal's reported version replaces any version
        // already on the header.
        message.MessageHeader.ProtocolVersion = ti.getProtocolVersion();

        EpasLoginRequest loginReq = new EpasLoginRequest();
        // The timestamp is the moment the request is built, not the moment it is sent.
        loginReq.DateTime = new Date();
        EpasSaleSoftware epasSaleSoftware = new EpasSaleSoftware();
        epasSaleSoftware.ManufacturerID = loginParams.getSoftwareManufacturer();
        epasSaleSoftware.ApplicationName = loginParams.getSoftwareName();
        epasSaleSoftware.SoftwareVersion = loginParams.getSoftwareVersion();
        epasSaleSoftware.CertificationCode = loginParams.getSoftwareCertification();
        loginReq.SaleSoftware = epasSaleSoftware;
        loginReq.OperatorLanguage = buildOperatorLanguage(loginParams);
        loginReq.POISerialNumber = ti.getSerialNumber();
        loginReq.SaleTerminalData = buildSaleTerminalData(loginParams);
        loginReq._vf_VIM = buildVimInfo();
        loginReq._vf_POIProxySoftware = buildProxySoftware(loginParams.getProxySoftwareInformation());
        loginReq._vf_GatewayLoginCredentials = buildCredentials(loginParams.getGatewayLoginCredentials());

        message.LoginRequest = loginReq;

        return message;
    }

    /**
     * The nexo variant differs from the epas one in three ways: a fixed protocol version, sale
     * software wrapped in a one-element array, and the manufacturer stored as
     * ProviderIdentification. The other fields come from the same helpers.
     */
    public static NexoSaleToPOIRequest buildNexoLoginRequest(TerminalInformation ti,
                                                             LoginParameters loginParams) {
        NexoSaleToPOIRequest message = new NexoSaleToPOIRequest();
        message.MessageHeader = buildMessageHeader(ti, loginParams);
        // Fixed for every nexo login, whatever version the terminal information reports.
        message.MessageHeader.ProtocolVersion = "3.1";

        NexoLoginRequest loginReq = new NexoLoginRequest();
        loginReq.DateTime = new Date();
        NexoSaleSoftware[] nexoSaleSoftware = new NexoSaleSoftware[1];
        nexoSaleSoftware[0] = new NexoSaleSoftware();
        nexoSaleSoftware[0].ProviderIdentification = loginParams.getSoftwareManufacturer();
        nexoSaleSoftware[0].ApplicationName = loginParams.getSoftwareName();
        nexoSaleSoftware[0].SoftwareVersion = loginParams.getSoftwareVersion();
        nexoSaleSoftware[0].CertificationCode = loginParams.getSoftwareCertification();
        loginReq.SaleSoftware = nexoSaleSoftware;
        loginReq.OperatorLanguage = buildOperatorLanguage(loginParams);
        loginReq.POISerialNumber = ti.getSerialNumber();
        loginReq.SaleTerminalData = buildSaleTerminalData(loginParams);
        loginReq._vf_VIM = buildVimInfo();
        loginReq._vf_POIProxySoftware = buildProxySoftware(loginParams.getProxySoftwareInformation());
        loginReq._vf_GatewayLoginCredentials = buildCredentials(loginParams.getGatewayLoginCredentials());

        message.LoginRequest = loginReq;

        return message;
    }

    private static MessageHeader buildMessageHeader(TerminalInformation ti,
                                                    LoginParameters loginParams) {
        // The login sequence id comes from the generator, while payment requests take theirs from
        // the caller's parameters.
        String sequenceId = SequenceIdGenerator
                .nextSequence(SequenceKind.KIND_TWO);
        return MessageHeaderFactory.serviceMessageHeader(ti.getTerminalId(),
                loginParams.getEcrId(), sequenceId,
                MessageCategory.Login);
    }

    private static _vf_VIM buildVimInfo() {
        _vf_VIM vimInfo = new _vf_VIM();
        // Type and version are constants, so every login reports the same values whatever the
        // parameters hold.
        vimInfo.VimType = "vim-android";
        vimInfo.VimVersion = "1.1.4";
        vimInfo.VimConfig = buildVimConfig();
        return vimInfo;
    }

    private static VimConfig buildVimConfig() {
        VimConfig vimConfig = new VimConfig();
        vimConfig.Logger = buildLoggerConfig();
        return vimConfig;
    }

    private static com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.Logger buildLoggerConfig() {
        com.solralio.vim.api.configuration.VimConfig config = SettingsHolder.getInstance().getConfig();
        com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.Logger loggerConfig =
                new com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.Logger();
        // When no config is stored, level and location are sent as empty strings instead of being
        // left out.
        loggerConfig.LogLevel = (config != null) ? config.getLogLevel().name() : "";
        loggerConfig.LogLocation = (config != null) ? config.getLogLocation() : "";
        // Reports the runtime class of the bound slf4j logger. Class.toString adds a "class "
        // prefix before the fully qualified name.
        loggerConfig.LogFramework = LoginRequestBuilder.logger.getClass().toString();
        return loggerConfig;
    }

    private static _vf_POIProxySoftware buildProxySoftware(ProxySoftwareInformation proxySoftwareInformation) {
        // With no proxy information the field stays null and is left out of the request.
        if (proxySoftwareInformation == null) {
            return null;
        }
        _vf_POIProxySoftware proxySoftware = new _vf_POIProxySoftware();
        proxySoftware.ApplicationName = proxySoftwareInformation.getApplicationName();
        proxySoftware.SoftwareVersion = proxySoftwareInformation.getSoftwareVersion();
        return proxySoftware;
    }

    private static _vf_Credentials buildCredentials(Credentials credentials) {
        if (credentials == null) {
            return null;
        }
        // Only user/password credentials are converted. Any other type is logged and dropped, and
        // the login is still built, without gateway credentials.
        if (credentials instanceof UserPassCredentials) {
            return buildUserPassCredentials((UserPassCredentials) credentials);
        } else {
            // Only the type is logged so that credential contents never reach the log
            logger.error("Unknown credentials type: {}", credentials.getClass().getName());
            return null;
        }
    }

    private static _vf_Credentials buildUserPassCredentials(UserPassCredentials credentials) {
        _vf_Credentials protocolCredentials = new _vf_Credentials();
        // The type marker is set together with its matching sub-object. The user id and password
        // are copied exactly as the caller gave them.
        protocolCredentials.CredentialsType = CredentialsType.PlaintextUserPass;
        protocolCredentials.PlaintextUserPass = new PlaintextUserPass();
        protocolCredentials.PlaintextUserPass.UserID = credentials.getUserId();
        protocolCredentials.PlaintextUserPass.PlaintextPassword = credentials.getPassword();
        return protocolCredentials;
    }

    private static String buildOperatorLanguage(LoginParameters loginParams) {
        // Sends the two-letter ISO 639-1 code of the ECR language.
        return loginParams.getEcrLanguage().getISO639_1_Language();
    }

    private static SaleTerminalData buildSaleTerminalData(LoginParameters loginParams) {
        SaleTerminalData terminalData = new SaleTerminalData();
        // Every login declares an attended environment. No parameter can change it.
        terminalData.TerminalEnvironment = TerminalEnvironment.Attended;
        terminalData.SaleCapabilities = buildSaleCapabilities(loginParams.getEcrCapabilities());
        terminalData._vf_DeviceInfo = buildDeviceInfo(loginParams);
        terminalData._vf_SaleTerminalSerialNumber = loginParams.getEcrSerial();
        return terminalData;
    }

    private static _vf_DeviceInfo buildDeviceInfo(LoginParameters loginParams) {
        SystemInformation sysInfo = SettingsHolder.getInstance().getSystemInformation();
        _vf_DeviceInfo deviceInfo = null;
        // Without system information the whole device info is null, printer settings included,
        // even when the caller set a line length or the merchant-information flag.
        if (sysInfo != null) {
            deviceInfo = new _vf_DeviceInfo();
            deviceInfo.DeviceManufacturer = sysInfo.getDeviceManufacturer();
            deviceInfo.DeviceModel = sysInfo.getDeviceModel();
            deviceInfo.DeviceOS = buildDeviceOS(sysInfo);
            deviceInfo.Memory = buildMemory(sysInfo);
            deviceInfo.ScreenResolution = buildScreenResolution(sysInfo);
            deviceInfo.CommunicationSupport = buildCommunicationSupport(sysInfo);
            deviceInfo.Printer = buildPrinter(loginParams);
        }
        return deviceInfo;
    }

    private static DeviceOS buildDeviceOS(SystemInformation sysInfo) {
        DeviceOS os = null;
        // Built when either value is known, and a missing one stays null. Memory uses the same
        // either-or rule.
        if (sysInfo.getOsName() != null || sysInfo.getOsVersion() != null) {
            os = new DeviceOS();
            os.OSName = sysInfo.getOsName();
            os.OSVersion = sysInfo.getOsVersion();
        }
        return os;
    }

    private static Memory buildMemory(SystemInformation sysInfo) {
        Memory mem = null;
        if (sysInfo.getTotalMemory() != null || sysInfo.getFreeMemory() != null) {
            mem = new Memory();
            mem.TotalMemory = sysInfo.getTotalMemory();
            mem.FreeMemory = sysInfo.getFreeMemory();
        }
        return mem;
    }

    private static ScreenResolution buildScreenResolution(SystemInformation sysInfo) {
        ScreenResolution screenRes = null;
        // Unlike OS and memory, this needs both width and height, so a width without a height
        // sends no resolution at all.
        if (sysInfo.getScreenSizeWidth() != null && sysInfo.getScreenSizeHeight() != null) {
            screenRes = new ScreenResolution();
            screenRes.ScreenWidth = sysInfo.getScreenSizeWidth();
            screenRes.ScreenHeight = sysInfo.getScreenSizeHeight();
        }
        return screenRes;
    }

    private static CommunicationSupport buildCommunicationSupport(SystemInformation sysInfo) {
        CommunicationSupport communicationSupport = null;
        // The only communication detail sent is Bluetooth support, and it is omitted when unknown.
        if (sysInfo.getBluetoothSupport() != null) {
            communicationSupport = new CommunicationSupport();
            communicationSupport.BluetoothSupport = sysInfo.getBluetoothSupport();
        }
        return communicationSupport;
    }

    private static Printer buildPrinter(LoginParameters loginParams) {
        // Returns null only for the default case. Example: line length 0 with the flag true gives
        // null. Length 48 with the flag true gives a printer with only LineLength 48. Length 0
        // with the flag false gives a printer with only the flag set to FALSE.
        if (loginParams.getEcrPrinterLineLength() == 0 && loginParams.getPrintMerchantInformationFlag()) {
            return null;
        }
        Printer printer = new Printer();
        // A zero or negative length leaves LineLength unset.
        if (loginParams.getEcrPrinterLineLength() > 0) {
            printer.LineLength = loginParams.getEcrPrinterLineLength();
        }
        // The flag is sent only as FALSE. A true value is left out.
        if (!loginParams.getPrintMerchantInformationFlag()) {
            printer.PrintMerchantInformationFlag = Boolean.FALSE;
        }
        return printer;
    }

    private static SaleCapabilities[] buildSaleCapabilities(List<EcrCapabilitiesType> ecrCaps) {
        SaleCapabilities[] result = null;
        // An empty list yields a null array, so the field is omitted instead of being sent as an
        // empty array.
        if (!ecrCaps.isEmpty()) {
            result = new SaleCapabilities[ecrCaps.size()];
            int index = 0;
            for (EcrCapabilitiesType ecrCap : ecrCaps) {
                // An unknown capability puts null at that index, so the array keeps the list's
                // length and order.
                result[index++] = toSaleCapability(ecrCap);
            }
        }
        return result;
    }

    private static SaleCapabilities toSaleCapability(EcrCapabilitiesType ecrCap) {
        switch (ecrCap) {
            case CashierDisplay:
                return SaleCapabilities.CashierDisplay;
            case CashierError:
                return SaleCapabilities.CashierError;
            case CashierStatus:
                return SaleCapabilities.CashierStatus;
            case CustomerDisplay:
                return SaleCapabilities.CustomerDisplay;
            case CustomerError:
                return SaleCapabilities.CustomerError;
            case CashierInput:
                return SaleCapabilities.CashierInput;
            case CustomerInput:
                return SaleCapabilities.CustomerInput;
            case PrinterReceipt:
                return SaleCapabilities.PrinterReceipt;
            case PrinterDocument:
                return SaleCapabilities.PrinterDocument;
            case SignatureCapture:
                return SaleCapabilities.SignatureCapture;
            case SignatureVerification:
                return SaleCapabilities.SignatureVerification;
            // Maps to the protocol's POIReplication, the only entry whose name differs between the
            // two enums.
            case TerminalReplication:
                return SaleCapabilities.POIReplication;
            default:
                logger.error("Unknown sale capability: '{}'", ecrCap);
                return null;
        }
    }

}
