/*
 * Carries a failed administrative request: the ECR and terminal ids, the error type, an optional
 * text reason and the service identification type the request concerned. Values are set on the
 * nested Builder, whose build passes it to the private constructor to copy into final fields. No
 * field is checked, so any of them may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ServiceIdentificationType;

public class AdminFailureResult {
    private final String ecrId;
    private final String terminalId;
    private final FailureErrorType error;
    private final String additionalReason;
    private final ServiceIdentificationType serviceIdentification;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        // The ids and the reason are printed in single quotes; error and serviceIdentification use
        // their own toString, or print as a bare null when unset.
        return "AdminFailureResult{" + "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", error=" + error + ", additionalReason='" + additionalReason + '\'' +
            ", serviceIdentification=" + serviceIdentification + '}';
    }

    /**
     * Reads the builder's current values once; later setter calls on the builder leave this object
     * unchanged.
     */
    private AdminFailureResult(AdminFailureResult.Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        error = builder.error;
        additionalReason = builder.additionalReason;
        serviceIdentification = builder.serviceIdentification;
    }

    /**
     * Setters overwrite earlier values, accept null and return the same builder, which can be
     * reused to build further results.
     */
    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private ServiceIdentificationType serviceIdentification;

        public Builder() {
        }

        public AdminFailureResult.Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public AdminFailureResult.Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public AdminFailureResult.Builder error(FailureErrorType val) {
            error = val;
            return this;
        }

        public AdminFailureResult.Builder additionalReason(String val) {
            additionalReason = val;
            return this;
        }

        public AdminFailureResult.Builder serviceIdentification(ServiceIdentificationType val) {
            serviceIdentification = val;
            return this;
        }

        public AdminFailureResult build() {
            return new AdminFailureResult(this);
        }
    }
}
