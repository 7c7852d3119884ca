/*
 * Built through its nested Builder, whose setters fill three independent fields that build copies
 * into a new TrackData without any checks.
 */
package com.solralio.vim.api.common.sensitive_card_data;

/**
 * Immutable description of one card track; all fields are optional and toString masks the track
 * value.
 */
public class TrackData {

    private final Integer trackNumb;
    private final TrackFormatType trackFormat;
    private final String trackValue;

    public Integer getTrackNumb() {
        return trackNumb;
    }

    public TrackFormatType getTrackFormat() {
        return trackFormat;
    }

    public String getTrackValue() {
        return trackValue;
    }

    @Override
    public String toString() {
        return "TrackData{" +
                "trackNumb=" + trackNumb +
                ", trackFormat=" + trackFormat +
                ", trackValue=" + (trackValue == null ? "null" : "'***'") +
                '}';
    }

    private TrackData(Builder builder) {
        trackNumb = builder.trackNumb;
        trackFormat = builder.trackFormat;
        trackValue = builder.trackValue;
    }

    public static final class Builder {
        private Integer trackNumb;
        private TrackFormatType trackFormat;
        private String trackValue;

        public Builder() {
        }

        /**
         * This setter starts with a capital letter, unlike the other setters, so chained calls
         * must use TrackNumb.
         */
        public final Builder TrackNumb(Integer val) {
            trackNumb = val;
            return this;
        }

        public final Builder trackFormat(TrackFormatType val) {
            trackFormat = val;
            return this;
        }

        public final Builder trackValue(String val) {
            trackValue = val;
            return this;
        }

        public final TrackData build() {
            return new TrackData(this);
        }
    }
}
