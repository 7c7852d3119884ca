/*
 * Immutable TCP endpoint settings for a terminal, created only through the nested Builder. build()
 * rejects a missing address or enum value, an unresolved address and port 0 before the private
 * constructor copies the fields, so a built instance always has a resolved address with a non-zero
 * port and both enum values set.
 */
package com.solralio.vim.api.terminal_information.terminal_connection;

import java.net.InetSocketAddress;

public class TcpTerminalConnection extends TerminalConnection {

    /**
     * Already resolved when built, so the host has an IP address attached.
     */
    private final InetSocketAddress socketAddress;
    
    private final ConnectionInitiationType connectionInitiationType;
    
    private final ConnectionManagementType connectionManagementType;

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public ConnectionInitiationType getConnectionInitiationType() {
        return connectionInitiationType;
    }

    public ConnectionManagementType getConnectionManagementType() {
        return connectionManagementType;
    }

    @Override
    public String toString() {
        return "TcpTerminalConnection{" +
                "socketAddress=" + socketAddress +
                ", connectionInitiationType=" + connectionInitiationType +
                ", connectionManagementType=" + connectionManagementType +
                '}';
    }

    /**
     * Only called from build() after validation, so no field is null.
     */
    private TcpTerminalConnection(Builder builder) {
        this.socketAddress = builder.socketAddress;
        this.connectionInitiationType = builder.connectionInitiationType;
        this.connectionManagementType = builder.connectionManagementType;
    }

    /**
     * Has no defaults: all three setters must be called before build() succeeds.
     */
    public static class Builder {

        private InetSocketAddress socketAddress;

        private ConnectionInitiationType connectionInitiationType;

        private ConnectionManagementType connectionManagementType;

        public Builder socketAddress(InetSocketAddress socketAddress) {
            this.socketAddress = socketAddress;
            return this;
        }

        public Builder connectionInitiationType(ConnectionInitiationType connectionInitiationType) {
            this.connectionInitiationType = connectionInitiationType;
            return this;
        }

        public Builder connectionManagementType(ConnectionManagementType connectionManagementType) {
            this.connectionManagementType = connectionManagementType;
            return this;
        }

        public TcpTerminalConnection build() {
            validateParameters();
            return new TcpTerminalConnection(this);
        }

        /**
         * Each check throws IllegalArgumentException, and the first one to fail stops the rest.
         */
        private void validateParameters() {
            validateSocketAddress();
            validateConnectionInitiationType();
            validateConnectionManagementType();
        }

        /**
         * The null test comes first so the calls below it cannot throw NullPointerException.
         */
        private void validateSocketAddress() {
            if (this.socketAddress == null) {
                throw new IllegalArgumentException("SocketAddress is mandatory");
            }
            // True when the name lookup failed at creation or the address was made with
            // InetSocketAddress.createUnresolved. In either case no IP is available, so it is
            // rejected here rather than when connecting.
            if (this.socketAddress.isUnresolved()){
                throw new IllegalArgumentException("SocketAddress is unresolved");
            }
            // InetSocketAddress accepts port 0, but an address created with port 0 fails here.
            // Ports above 65535 never reach this point, because the InetSocketAddress constructor
            // already throws for them.
            if (this.socketAddress.getPort() == 0){
                throw new IllegalArgumentException("SocketAddress port cannot be 0");
            }
        }

        private void validateConnectionInitiationType() {
            if (this.connectionInitiationType == null) {
                throw new IllegalArgumentException("ConnectionInitiationType is mandatory");
            }
        }

        private void validateConnectionManagementType() {
            if (this.connectionManagementType == null) {
                throw new IllegalArgumentException("ConnectionManagementType is mandatory");
            }
        }
    }
}
