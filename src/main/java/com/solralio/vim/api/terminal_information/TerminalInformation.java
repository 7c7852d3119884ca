/*
 * Describes a terminal as an immutable value that can only be made through the nested Builder.
 * Callers set fields on the builder, and build() checks that the serial number, protocol name,
 * protocol version and connection are present before the private constructor copies them across.
 * The protocol fields start from ProtocolVersions.EPAS_VERSION, so they only need setting to
 * override it. Two fields fill their own gaps: the terminal id falls back to the serial number,
 * and a missing sub-device list becomes an empty one.
 */
package com.solralio.vim.api.terminal_information;

import com.solralio.vim.api.terminal_information.terminal_connection.TerminalConnection;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.core.ProtocolVersions;

import java.util.Collections;
import java.util.List;

public class TerminalInformation {

    private final String serialNumber;
    
    private final String terminalId;
    
    private final String protocolName;
    
    private final String protocolVersion;
    
    private final List<TerminalSubDevice> subDevices;
    
    private final TerminalConnection terminalConnection;

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Never null or empty after build(), because an absent id is replaced by the serial number,
     * which validation has already required to be non-empty.
     */
    public String getTerminalId() {
        return terminalId;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Returns the same list object that was passed to the builder, so later changes a caller makes
     * to that list show up here; when none was given it is an empty list that cannot be modified.
     */
    public List<TerminalSubDevice> getSubDevices() {
        return subDevices;
    }

    public TerminalConnection getTerminalConnection() {
        return terminalConnection;
    }

    @Override
    public String toString() {
        return "TerminalInformation{" +
                "serialNumber='" + serialNumber + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", protocolName='" + protocolName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", subDevices=" + subDevices +
                ", terminalConnection=" + terminalConnection +
                '}';
    }

    /**
     * Only reached from build() after validateParameters(), so serialNumber is non-empty here. For
     * example, with terminalId "" and serialNumber "SN1", both terminalId and serialNumber end up
     * as "SN1".
     */
    private TerminalInformation(Builder builder) {
        this.serialNumber = builder.serialNumber;
        // Without a terminal id the serial number is used instead
        this.terminalId = (builder.terminalId != null && !builder.terminalId.isEmpty()) ? builder.terminalId : builder.serialNumber;
        this.protocolName = builder.protocolName;
        this.protocolVersion = builder.protocolVersion;
        // A null list becomes Collections.emptyList(), so callers can iterate without a null
        // check.
        this.subDevices = builder.subDevices != null ? builder.subDevices : Collections.emptyList();
        this.terminalConnection = builder.terminalConnection;
    }

    /**
     * Mutable and chainable, since each setter returns this. build() can be called more than once,
     * and every instance it yields shares the builder's subDevices list reference.
     */
    public static class Builder {

        private String serialNumber;
        private String terminalId;
        private String protocolName;
        private String protocolVersion;
        private List<TerminalSubDevice> subDevices;
        private TerminalConnection terminalConnection;

        public Builder() {
            // Protocol name and version default to the library's own protocol
            MessageHeaderFactory protocol = ProtocolVersions.EPAS_VERSION;
            this.protocolName = protocol.getProtocolName();
            this.protocolVersion = protocol.getProtocolVersion();
        }

        public Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        /**
         * Overrides the EPAS default; passing null or "" here makes build() throw.
         */
        public Builder protocolName(String protocolName) {
            this.protocolName = protocolName;
            return this;
        }

        public Builder protocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        public Builder subDevices(List<TerminalSubDevice> subDevices) {
            this.subDevices = subDevices;
            return this;
        }

        public Builder terminalConnection(TerminalConnection terminalConnection) {
            this.terminalConnection = terminalConnection;
            return this;
        }

        /**
         * Either throws IllegalArgumentException for the first missing field or returns a new
         * instance, so no half-filled TerminalInformation can exist.
         */
        public TerminalInformation build() {
            validateParameters();
            return new TerminalInformation(this);
        }

        /**
         * Checks run in this order and the first failure stops the rest, so when several fields
         * are missing only the serial number error is reported. terminalId and subDevices are
         * optional and are not checked.
         */
        private void validateParameters() {
            validateSerialNumber();
            validateProtocolName();
            validateProtocolVersion();
            validateTerminalConnection();
        }

        private void validateSerialNumber() {
            if (this.serialNumber == null || this.serialNumber.isEmpty()) {
                throw new IllegalArgumentException("SerialNumber is mandatory");
            }
        }

        private void validateProtocolName() {
            if (this.protocolName == null || this.protocolName.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolName is mandatory");
            }
        }

        private void validateProtocolVersion() {
            if (this.protocolVersion == null || this.protocolVersion.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolVersion is mandatory");
            }
        }

        private void validateTerminalConnection() {
            if (this.terminalConnection == null) {
                throw new IllegalArgumentException("TerminalConnection is mandatory");
            }
        }
    }
}
