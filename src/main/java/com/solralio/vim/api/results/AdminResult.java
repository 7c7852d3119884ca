/*
 * Carries a successful administrative request as the ECR id, the terminal id and the service
 * identification type. The Builder collects these, and build copies them through the private
 * constructor into final fields without checking them, so any may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ServiceIdentificationType;

public class AdminResult {

    private final String ecrId;
    private final String terminalId;
    private final ServiceIdentificationType serviceIdentification;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        // The ids print in quotes and serviceIdentification without them, so an unset terminal id
        // shows as 'null' while an unset type shows as a bare null.
        return "AdminResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", serviceIdentification=" + serviceIdentification + '}';
    }

    private AdminResult(AdminResult.Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceIdentification = builder.serviceIdentification;
    }

    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private ServiceIdentificationType serviceIdentification;

        public Builder() {
        }

        public AdminResult.Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public AdminResult.Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public AdminResult.Builder serviceIdentification(ServiceIdentificationType val) {
            serviceIdentification = val;
            return this;
        }

        /**
         * Each call makes a new result from the builder's current values.
         */
        public AdminResult build() {
            return new AdminResult(this);
        }
    }
}
