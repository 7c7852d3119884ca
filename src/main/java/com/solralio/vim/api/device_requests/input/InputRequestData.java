/*
 * Immutable request asking a terminal to collect input of a given type on a given device, with an
 * optional DisplayOutput prompt. All nine values come from the nested Builder and are copied into
 * final fields by the private constructor, which build calls. No field is required and no relation
 * between values is enforced. The numeric limits are boxed Integers, so an unset value stays null
 * rather than defaulting to zero, and readers must check for null before unboxing.
 */
package com.solralio.vim.api.device_requests.input;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.device_requests.display.DisplayOutput;

/**
 * Represents a request sent to a terminal to fill some kind of input.
 */
public class InputRequestData {

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public InputRequestType getInputType() {
        return inputType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DisplayOutput getDisplayOutput() {
        return displayOutput;
    }

    /**
     * Null when the builder never set a timeout; unboxing it straight into an int throws
     * NullPointerException.
     */
    public Integer getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    /**
     * Nothing here ensures minLength is non-negative or at most maxLength; for example, min 8 and
     * max 4 build without error.
     */
    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Returned as given; it is not checked against minLength or maxLength.
     */
    public String getDefaultInputString() {
        return defaultInputString;
    }

    @Override
    public String toString() {
        // Strings are quoted, and null ones print as 'null', while the boxed limits print as null
        // without quotes. The DisplayOutput comes last, and a text prompt inside it adds a line
        // break before its plain text.
        return "InputRequestData{"
                + "ecrId='" + ecrId + '\''
                + ", terminalId='" + terminalId + '\''
                + ", inputType=" + inputType
                + ", deviceType=" + deviceType
                + ", timeoutInSeconds=" + timeoutInSeconds
                + ", minLength=" + minLength
                + ", maxLength=" + maxLength
                + ", defaultInputString='" + defaultInputString + '\''
                + ", displayOutput=" + displayOutput
                + '}';
    }

    private final String ecrId;
    private final String terminalId;
    private final InputRequestType inputType;
    private final DeviceType deviceType;
    private final DisplayOutput displayOutput;
    private final Integer timeoutInSeconds;
    private final Integer minLength;
    private final Integer maxLength;
    private final String defaultInputString;

    /**
     * Every builder value is copied once here, so later builder changes leave this instance
     * untouched.
     */
    private InputRequestData(Builder b) {
        this.ecrId = b.ecrId;
        this.terminalId = b.terminalId;
        this.inputType = b.inputType;
        this.deviceType = b.deviceType;
        this.displayOutput = b.displayOutput;
        this.timeoutInSeconds = b.timeoutInSeconds;
        this.minLength = b.minLength;
        this.maxLength = b.maxLength;
        this.defaultInputString = b.defaultInputString;
    }

    /**
     * Builder used to simplify creation of {@link InputRequestData} object.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private InputRequestType inputType;
        private DeviceType deviceType;
        private DisplayOutput displayOutput;
        private Integer timeoutInSeconds;
        private Integer minLength;
        private Integer maxLength;
        private String defaultInputString;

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

        public final Builder inputType(InputRequestType inputType) {
            this.inputType = inputType;
            return this;
        }

        public final Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public final Builder displayOutput(DisplayOutput displayOutput) {
            this.displayOutput = displayOutput;
            return this;
        }

        public final Builder timeoutInSeconds(Integer timeoutInSeconds) {
            this.timeoutInSeconds = timeoutInSeconds;
            return this;
        }

        public final Builder minLength(Integer minLength) {
            this.minLength = minLength;
            return this;
        }

        public final Builder maxLength(Integer maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public final Builder defaultInputString(String defaultInputString) {
            this.defaultInputString = defaultInputString;
            return this;
        }

        public final InputRequestData build() {
            return new InputRequestData(this);
        }
    }
}
