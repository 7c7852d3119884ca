/*
 * Describes the proxy software reported at initialization: an application name, a software version
 * and an update flag, all fixed once built. Values reach the object only through the Builder,
 * whose build method checks that the name and the version are each non-null and non-empty. Only
 * then does it pass itself to the private constructor, which copies the three fields. The update
 * flag is never checked and stays false unless set.
 */
package com.solralio.vim.api.common;

/**
 * contains required proxy Software Information for initialization event.
 */
public class ProxySoftwareInformation {

    private final String applicationName;
    private final String softwareVersion;
    private final boolean updateFlag;

    /**
     * get application name.
     *
     * @return application name
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * get software version .
     *
     * @return software version
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * get boolean value update flag.
     *
     * @return boolean value update flag
     */
    public boolean getUpdateFlag() {
        return updateFlag;
    }

    @Override
    public String toString() {
        return "ProxySoftwareInformation{"
                + "applicationName='" + applicationName + '\''
                + ", softwareVersion='" + softwareVersion + '\''
                + ", updateFlag=" + updateFlag
                + '}';
    }

    private ProxySoftwareInformation(final Builder builder) {
        this.applicationName = builder.applicationName;
        this.softwareVersion = builder.softwareVersion;
        this.updateFlag = builder.updateFlag;
    }

    /**
     * builder for application name, software version and update flag.
     */
    public static final class Builder {

        private String applicationName;
        private String softwareVersion;
        /**
         * A primitive boolean, so a flag that is never set builds as false rather than null.
         */
        private boolean updateFlag;

        public final Builder applicationName(final String applicationNameValue) {
            this.applicationName = applicationNameValue;
            return this;
        }

        public final Builder softwareVersion(final String softwareVersionValue) {
            this.softwareVersion = softwareVersionValue;
            return this;
        }

        public final Builder updateFlag(final boolean updateFlagValue) {
            this.updateFlag = updateFlagValue;
            return this;
        }

        /**
         * Validation runs before construction, so a failing check throws IllegalArgumentException
         * and no object is created. A string of only spaces passes, since isEmpty tests only for
         * zero length.
         */
        public final ProxySoftwareInformation build() {
            validateParameters();
            return new ProxySoftwareInformation(this);
        }

        /**
         * The name is checked before the version, so when both are missing the message names the
         * application name.
         */
        private void validateParameters() {
            validateApplicationName();
            validateSoftwareVersion();
        }

        private void validateApplicationName() {
            if (applicationName == null || applicationName.isEmpty()) {
                throw new IllegalArgumentException("applicationName is required.");
            }
        }

        private void validateSoftwareVersion() {
            if (softwareVersion == null || softwareVersion.isEmpty()) {
                throw new IllegalArgumentException("softwareVersion is required.");
            }
        }
    }
}
