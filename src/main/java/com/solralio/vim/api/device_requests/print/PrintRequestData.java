/*
 * Immutable request for a terminal to print one PrintContent as a given document type, with flags
 * for integrated printing and for a required signature. The nested Builder collects the values,
 * and build copies them into final fields without validating any of them.
 */
package com.solralio.vim.api.device_requests.print;

import com.solralio.vim.api.common.DocumentType;

/**
 * Represents a request to print content in a before specified format.
 */
public class PrintRequestData {

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * A primitive flag that is false when the builder never called integratedPrint, because
     * boolean builder fields default to false.
     */
    public boolean isIntegratedPrint() {
        return integratedPrint;
    }

    /**
     * Also false unless set on the builder; unlike the boxed limits of the input request, unset
     * cannot be told apart from false.
     */
    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public PrintContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        // The content is rendered through PrintContent.toString, which shows only the payload for
        // its format, so the output may end with multi-line text.
        return "PrintRequestData{"
                + "ecrId='" + ecrId + '\''
                + ", terminalId='" + terminalId + '\''
                + ", documentType=" + documentType
                + ", integratedPrint=" + integratedPrint
                + ", signatureRequired=" + signatureRequired
                + ", content=" + content
                + '}';
    }

    private final String ecrId;
    private final String terminalId;
    private final DocumentType documentType;
    private final boolean integratedPrint;
    private final boolean signatureRequired;
    private final PrintContent content;

    private PrintRequestData(Builder b) {
        this.ecrId = b.ecrId;
        this.terminalId = b.terminalId;
        this.documentType = b.documentType;
        this.integratedPrint = b.integratedPrint;
        this.signatureRequired = b.signatureRequired;
        this.content = b.content;
    }

    /**
     * Builder used to simplify creation of {@link PrintRequestData} object.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private DocumentType documentType;
        /**
         * Defaults to false, so a builder that sets only the identifiers and content yields a
         * non-integrated print with no signature required.
         */
        private boolean integratedPrint;
        private boolean signatureRequired;
        private PrintContent content;

        public Builder() {
        }

        public final Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder documentType(DocumentType documentType) {
            this.documentType = documentType;
            return this;
        }

        public final Builder integratedPrint(boolean integratedPrint) {
            this.integratedPrint = integratedPrint;
            return this;
        }

        public final Builder signatureRequired(boolean signatureRequired) {
            this.signatureRequired = signatureRequired;
            return this;
        }

        public final Builder content(PrintContent content) {
            this.content = content;
            return this;
        }

        public final PrintRequestData build() {
            return new PrintRequestData(this);
        }
    }
}
