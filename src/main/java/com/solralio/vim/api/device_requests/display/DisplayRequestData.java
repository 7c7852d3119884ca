/*
 * Immutable request carrying the ECR and terminal identifiers and the list of outputs to show,
 * assembled through the nested Builder. The list is set with the builder's display method and is
 * never null after build.
 */
package com.solralio.vim.api.device_requests.display;

import java.util.Collections;
import java.util.List;

/**
 * Data sent to a terminal to be displayed on particular devices.
 */
public class DisplayRequestData {

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public List<DisplayOutput> getDisplayOutput() {
        return displayOutput;
    }

    @Override
    public String toString() {
        // The list is rendered through its own toString, so each DisplayOutput and its
        // DisplayContent add their text. The string identifiers are wrapped in single quotes, and
        // a null identifier prints as 'null'.
        return "DisplayRequestData{"
                + "ecrId='" + ecrId + '\''
                + ", terminalId='" + terminalId + '\''
                + ", displayOutput=" + displayOutput
                + '}';
    }

    private final String ecrId;
    private final String terminalId;
    private final List<DisplayOutput> displayOutput;

    private DisplayRequestData(Builder b) {
        this.ecrId = b.ecrId;
        this.terminalId = b.terminalId;
        // A missing list becomes an empty immutable list, so callers can iterate getDisplayOutput
        // without a null check. A non-null list is stored by reference, so later changes the
        // caller makes to it show through.
        this.displayOutput = b.displayOutput != null ? b.displayOutput : Collections.<DisplayOutput>emptyList();
    }

    /**
     * Builder used to simplify creation of {@link DisplayRequestData} object.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private List<DisplayOutput> displayOutput;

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

        public final Builder display(List<DisplayOutput> displayOutput) {
            this.displayOutput = displayOutput;
            return this;
        }

        public final DisplayRequestData build() {
            return new DisplayRequestData(this);
        }
    }
}
