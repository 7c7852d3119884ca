/*
 * Immutable login request that describes the ECR: its id, serial, language and capabilities, plus
 * its software name, version, manufacturer and certification, printer line length, a
 * merchant-information print flag, and optional proxy software details and gateway credentials.
 * Callers fill the Builder, whose defaults supply the language from the shared settings, "NONE"
 * for certification, 0 for line length and true for the flag. Build runs eight checks in a fixed
 * order and throws on the first failure, and the private constructor then copies every builder
 * field. toString leaves out the two optional parts when they are null.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.LanguageType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.credentials.Credentials;
import com.solralio.vim.internal.core.SettingsHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginParameters {
    private final String ecrId;
    private final String ecrSerial;
    /**
     * Always non-null in a built instance, because build rejects a null language.
     */
    private final LanguageType ecrLanguage;
    /**
     * Holds at least one distinct, non-null capability in a built instance.
     */
    private final List<EcrCapabilitiesType> ecrCapabilities;
    private final String softwareName;
    private final String softwareVersion;
    private final String softwareManufacturer;
    private final String softwareCertification;
    /**
     * Not validated, so the default 0 or any negative value passes through.
     */
    private final int ecrPrinterLineLength;
    private final boolean printMerchantInformationFlag;
    private final ProxySoftwareInformation proxySoftwareInformation;
    private final Credentials gatewayLoginCredentials;

    public String getEcrId() {
        return ecrId;
    }

    public String getEcrSerial() {
        return ecrSerial;
    }

    public LanguageType getEcrLanguage() {
        return ecrLanguage;
    }

    public List<EcrCapabilitiesType> getEcrCapabilities() {
        return Collections.unmodifiableList(ecrCapabilities);
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getSoftwareManufacturer() {
        return softwareManufacturer;
    }

    public String getSoftwareCertification() {
        return softwareCertification;
    }

    public int getEcrPrinterLineLength() {
        return ecrPrinterLineLength;
    }

    /**
     * Named with a get prefix rather than is, even though the value is a boolean.
     */
    public boolean getPrintMerchantInformationFlag() {
        return printMerchantInformationFlag;
    }

    public ProxySoftwareInformation getProxySoftwareInformation() {
        return proxySoftwareInformation;
    }

    public Credentials getGatewayLoginCredentials() {
        return gatewayLoginCredentials;
    }

    @Override
    public String toString() {
        // The proxy and credentials entries are appended only when set, so a request without them
        // has no such keys in its text rather than showing "null".
        String proxySoftwareInformationString = "";
        if (proxySoftwareInformation != null) {
            proxySoftwareInformationString =
                    ", proxySoftwareInformation='" + proxySoftwareInformation + "'";
        }
        String gatewayLoginCredentialsString = "";
        if (gatewayLoginCredentials != null) {
            // When credentials are present, their own toString output is included in this text.
            gatewayLoginCredentialsString = ", gatewayLoginCredentials='" + gatewayLoginCredentials + "'";
        }
        return "LoginParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", ecrSerial='" + ecrSerial + '\'' +
                ", ecrLanguage=" + ecrLanguage +
                ", ecrCapabilities=" + ecrCapabilities +
                ", softwareName='" + softwareName + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", softwareManufacturer='" + softwareManufacturer + '\'' +
                ", softwareCertification='" + softwareCertification + '\'' +
                ", ecrPrinterLineLength=" + ecrPrinterLineLength +
                ", printMerchantInformationFlag=" + printMerchantInformationFlag +
                proxySoftwareInformationString +
                gatewayLoginCredentialsString +
                '}';
    }

    private LoginParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        this.ecrSerial = builder.ecrSerial;
        this.ecrLanguage = builder.ecrLanguage;
        this.ecrCapabilities = (builder.ecrCapabilities != null) ?
                builder.ecrCapabilities : Collections.emptyList();
        this.softwareName = builder.softwareName;
        this.softwareVersion = builder.softwareVersion;
        this.softwareManufacturer = builder.softwareManufacturer;
        this.softwareCertification = builder.softwareCertification;
        this.ecrPrinterLineLength = builder.ecrPrinterLineLength;
        this.printMerchantInformationFlag = builder.printMerchantInformationFlag;
        this.proxySoftwareInformation = builder.proxySoftwareInformation;
        this.gatewayLoginCredentials = builder.gatewayLoginCredentials;
    }

    public static class Builder {
        private final List<EcrCapabilitiesType> ecrCapabilities = new ArrayList<>();
        private String ecrId;
        private String ecrSerial;
        /**
         * Read once, when the Builder is created, from the SettingsHolder singleton's configured
         * default language. If getInstance returns null, the default is null and build fails
         * unless ecrLanguage is set explicitly. Settings changes made after the Builder exists do
         * not affect it.
         */
        private LanguageType ecrLanguage = SettingsHolder.getInstance() != null
                ? SettingsHolder.getInstance().getConfig().getDefaultEcrLanguage() : null;
        private String softwareName;
        private String softwareVersion;
        private String softwareManufacturer;
        /**
         * This default means the certification check passes unless the caller sets it to null or
         * empty.
         */
        private String softwareCertification = "NONE";
        private int ecrPrinterLineLength = 0;
        /**
         * Defaults to true, so merchant information is requested unless the caller turns it off.
         */
        private boolean printMerchantInformationFlag = true;
        private ProxySoftwareInformation proxySoftwareInformation;
        private Credentials gatewayLoginCredentials;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder ecrSerial(String ecrSerial) {
            this.ecrSerial = ecrSerial;
            return this;
        }

        public Builder ecrLanguage(LanguageType ecrLanguage) {
            this.ecrLanguage = ecrLanguage;
            return this;
        }

        /**
         * Null and duplicate capabilities are skipped, and the order of first insertion is kept:
         * adding A, B, A gives [A, B].
         */
        public Builder addEcrCapability(EcrCapabilitiesType ecrCapability) {
            if (ecrCapability != null && !ecrCapabilities.contains(ecrCapability)) {
                ecrCapabilities.add(ecrCapability);
            }
            return this;
        }

        public Builder softwareName(String softwareName) {
            this.softwareName = softwareName;
            return this;
        }

        public Builder softwareVersion(String softwareVersion) {
            this.softwareVersion = softwareVersion;
            return this;
        }

        public Builder softwareManufacturer(String softwareManufacturer) {
            this.softwareManufacturer = softwareManufacturer;
            return this;
        }

        public Builder softwareCertification(String softwareCertification) {
            this.softwareCertification = softwareCertification;
            return this;
        }

        public Builder ecrPrinterLineLength(int ecrPrinterLineLength) {
            this.ecrPrinterLineLength = ecrPrinterLineLength;
            return this;
        }

        public Builder printMerchantInformationFlag(boolean printMerchantInformationFlag) {
            this.printMerchantInformationFlag = printMerchantInformationFlag;
            return this;
        }

        public Builder proxySoftwareInformation(ProxySoftwareInformation proxySoftwareInformation) {
            this.proxySoftwareInformation = proxySoftwareInformation;
            return this;
        }

        public Builder gatewayLoginCredentials(Credentials gatewayLoginCredentials) {
            this.gatewayLoginCredentials = gatewayLoginCredentials;
            return this;
        }

        /**
         * Any failed check throws IllegalArgumentException before the constructor runs, so a
         * partly valid instance never exists.
         */
        public LoginParameters build() {
            validateParameters();
            return new LoginParameters(this);
        }

        /**
         * The order decides which field the exception names. For example, a builder with only
         * ecrId set fails on EcrSerial, and one that also has a serial but no capabilities fails
         * on EcrCapabilities. Line length, the flag, proxy information and credentials are never
         * checked.
         */
        private void validateParameters() {
            validateEcrId();
            validateEcrSerial();
            validateEcrLanguage();
            validateEcrCapabilities();
            validateSoftwareName();
            validateSoftwareVersion();
            validateSoftwareManufacturer();
            validateSoftwareCertification();
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateEcrSerial() {
            if (ecrSerial == null || ecrSerial.isEmpty()) {
                throw new IllegalArgumentException("EcrSerial is required.");
            }
        }

        private void validateEcrLanguage() {
            // This fires only when the settings default was unavailable or the caller passed null
            // explicitly.
            if (ecrLanguage == null) {
                throw new IllegalArgumentException("EcrLanguage is required.");
            }
        }

        private void validateEcrCapabilities() {
            // At least one capability must have been added, because the list itself is never null.
            if (ecrCapabilities.isEmpty()) {
                throw new IllegalArgumentException("EcrCapabilities is required.");
            }
        }

        private void validateSoftwareName() {
            if (softwareName == null || softwareName.isEmpty()) {
                throw new IllegalArgumentException("SoftwareName is required.");
            }
        }

        private void validateSoftwareVersion() {
            if (softwareVersion == null || softwareVersion.isEmpty()) {
                throw new IllegalArgumentException("SoftwareVersion is required.");
            }
        }

        private void validateSoftwareManufacturer() {
            if (softwareManufacturer == null || softwareManufacturer.isEmpty()) {
                throw new IllegalArgumentException("SoftwareManufacturer is required.");
            }
        }

        private void validateSoftwareCertification() {
            // Trips only if the caller overrides the "NONE" default with null or an empty string.
            if (softwareCertification == null || softwareCertification.isEmpty()) {
                throw new IllegalArgumentException("SoftwareCertification is required.");
            }
        }
    }
}
