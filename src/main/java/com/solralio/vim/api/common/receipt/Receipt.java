/*
 * Immutable receipt description assembled through its nested Builder. Callers set the document
 * type, the integrated-print and signature-required flags, and a ReceiptContent, then call build,
 * which copies the four builder fields into the final fields of a new Receipt. No field is
 * checked, so references may stay null and both flags may stay false.
 */
package com.solralio.vim.api.common.receipt;

import com.solralio.vim.api.common.DocumentType;

public class Receipt {

    private final DocumentType documentType;
    private final boolean integratedPrint;
    private final boolean signatureRequired;
    private final ReceiptContent content;

    public DocumentType getDocumentType() {
        return documentType;
    }

    public boolean isIntegratedPrint() {
        return integratedPrint;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public ReceiptContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "documentType=" + documentType +
                ", integratedPrint=" + integratedPrint +
                ", signatureRequired=" + signatureRequired +
                ", content=" + content +
                '}';
    }

    /**
     * Private, so a Receipt can only come from Builder.build. Because the fields are copied here,
     * later setter calls on the same builder do not change a Receipt that was already built.
     */
    private Receipt(Builder builder) {
        documentType = builder.documentType;
        integratedPrint = builder.integratedPrint;
        signatureRequired = builder.signatureRequired;
        content = builder.content;
    }

    /**
     * Each setter returns the same builder so calls can be chained in any order. Unset booleans
     * stay false and unset references stay null.
     */
    public static final class Builder {
        private DocumentType documentType;
        private boolean integratedPrint;
        private boolean signatureRequired;
        private ReceiptContent content;

        public Builder() {
        }

        public final Builder documentType(DocumentType documentType) {
            this.documentType = documentType;
            return this;
        }

        public final Builder integratedPrint(boolean val) {
            integratedPrint = val;
            return this;
        }

        public final Builder signatureRequired(boolean val) {
            signatureRequired = val;
            return this;
        }

        public final Builder content(ReceiptContent content) {
            this.content = content;
            return this;
        }

        public final Receipt build() {
            return new Receipt(this);
        }
    }
}
