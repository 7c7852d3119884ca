/*
 * Immutable print request: an ECR id plus an ordered list of print elements. The Builder accepts
 * elements either directly or as plain text wrapped into TextPrintElement instances. Build
 * requires an id and at least one element, and the private constructor takes its own copy of the
 * builder's list.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintParameters {
    private final String ecrId;
    private final List<PrintElement> printElements;

    public String getEcrId() {
        return ecrId;
    }

    public List<PrintElement> getPrintElements() {
        // Read-only view over the copied list, so callers can neither add to it nor remove from
        // it.
        return Collections.unmodifiableList(printElements);
    }

    @Override
    public String toString() {
        return "PrintParameters{" +
                "ecrId='" + ecrId + '\'' +
                ", printElements=" + printElements +
                '}';
    }

    private PrintParameters(Builder builder) {
        this.ecrId = builder.ecrId;
        // The builder's list is copied, so further adds on the same builder do not change
        // this instance's elements.
        this.printElements = new ArrayList<>(builder.printElements);
    }

    public static class Builder {
        private final List<PrintElement> printElements = new ArrayList<>();
        private String ecrId;

        public Builder ecrId(String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Only null is skipped, and unlike the other builders here duplicates are kept. Adding the
         * same element twice prints it twice, in the order added.
         */
        public Builder addPrintElement(PrintElement printElement) {
            if (printElement != null) {
                printElements.add(printElement);
            }
            return this;
        }

        /**
         * Convenience overload that wraps the text in a TextPrintElement built through that
         * class's own builder. Null text is skipped, and an empty string is still passed on to
         * that builder.
         */
        public Builder addPrintElement(String text) {
            if (text != null) {
                printElements.add(new TextPrintElement.Builder().text(text).build());
            }
            return this;
        }

        /**
         * The id is checked before the element list, so a builder with neither set reports EcrId
         * first.
         */
        public PrintParameters build() {
            validateEcrId();
            validatePrintElements();
            return new PrintParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validatePrintElements() {
            // A builder that only received null arguments is still empty here. For example,
            // addPrintElement((String) null) followed by build fails with "No print elements
            // added."
            if (printElements.isEmpty()) {
                throw new IllegalArgumentException("No print elements added.");
            }
        }
    }
}
