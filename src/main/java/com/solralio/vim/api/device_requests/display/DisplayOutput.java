package com.solralio.vim.api.device_requests.display;

import com.solralio.vim.api.common.DeviceType;

/**
 * A collection of data required to display a single piece of content on a specified device.
 */
public class DisplayOutput {

    /**
     * Object specifying the desired peripheral.
     *
     * @return peripheral.
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Object containing the content itself.
     *
     * @return content itself.
     */
    public DisplayContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        // The content is printed through its own toString, which only shows the field that matches
        // its format.
        return "DisplayOutput{"
                + "deviceType=" + deviceType
                + ", content=" + content
                + '}';
    }

    private final DeviceType deviceType;
    private final DisplayContent content;

    /**
     * Both fields are copied as given with no check, so either may be null.
     */
    private DisplayOutput(Builder b) {
        this.deviceType = b.deviceType;
        this.content = b.content;
    }

    /**
     * Builder used to simplify creation of {@link DisplayOutput} object.
     */
    public static final class Builder {
        private DeviceType deviceType;
        private DisplayContent content;

        public Builder() {
        }

        public final Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public final Builder content(DisplayContent content) {
            this.content = content;
            return this;
        }

        /**
         * Each call builds a new object from the builder's current values, so one builder can be
         * reused for several outputs.
         */
        public final DisplayOutput build() {
            return new DisplayOutput(this);
        }
    }
}
