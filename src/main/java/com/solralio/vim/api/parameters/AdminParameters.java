/*
 * Immutable admin request pairing an ECR id with a service identification value. The Builder
 * collects both, and build refuses to construct the object unless both are present.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.ServiceIdentificationType;

public class AdminParameters {
    private final String ecrId;
    private final ServiceIdentificationType serviceIdentification;

    public String getEcrId() {
        return ecrId;
    }

    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        return "AdminParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", serviceIdentification=" + serviceIdentification +
                '}';
    }

    private AdminParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.serviceIdentification = builder.serviceIdentification;
    }

    public static class Builder {
        private String ecrId;
        private ServiceIdentificationType serviceIdentification;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Stored as given. A null value is caught only when build is called, not here.
         */
        public Builder serviceIdentification(ServiceIdentificationType serviceIdentification) {
            this.serviceIdentification = serviceIdentification;
            return this;
        }

        /**
         * The checks run in order, id first, so when both values are missing the exception names
         * EcrId. The ServiceIdentification message appears only after a valid id is set.
         */
        public AdminParameters build() {
            validateEcrId();
            validateServiceIdentification();
            return new AdminParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateServiceIdentification() {
            // Any non-null enum or value is accepted, so no specific service identification is
            // required.
            if (serviceIdentification == null) {
                throw new IllegalArgumentException("ServiceIdentification is required.");
            }
        }
    }
}
