/*
 * Health flags for the terminal's parts, plus cash devices and a GlobalStatus. These flags are
 * boxed Booleans and can be null when unset, unlike the primitive CashHandlingOKFlag in
 * CashHandlingDevice.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import java.io.Serializable;

public class POIStatus
        implements Serializable {

    public Boolean SecurityOKFlag;

    public Boolean CommunicationOKFlag;

    public Boolean FraudPreventionFlag;

    public Boolean PEDOKFlag;

    public Boolean PrinterOKFlag;

    public Boolean CardReaderOKFlag;

    public CashHandlingDevice[] CashHandlingDevice;

    public GlobalStatus GlobalStatus;
}
