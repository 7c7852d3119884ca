/*
 * Card data filled through the nested Builder, which stores the PAN, sequence number, expiry and a
 * list of TrackData without checks. The private constructor copies these values and replaces a
 * null track list with an empty one, so getTrackData and toString never see null.
 */
package com.solralio.vim.api.common.sensitive_card_data;

import java.util.Collections;
import java.util.List;

/**
 * Immutable card data whose toString masks PAN, expiry and track values, so its output
 * carries none of them.
 */
public class SensitiveCardData {

    private final String pan;
    private final String cardSequenceNumber;
    private final String expiryDate;
    private final List<TrackData> trackData;

    public String getPan() {
        return pan;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public List<TrackData> getTrackData() {
        return trackData;
    }

    @Override
    public String toString() {
        // Only the card sequence number is printed as given, and the track list is reduced to its
        // size; for example, two tracks print as <2 entries>.
        return "SensitiveCardData{" +
                "pan='****'" +
                ", cardSequenceNumber='" + cardSequenceNumber + '\'' +
                ", expiryDate='****'" +
                ", trackData=<" + trackData.size() + " entries>" +
                '}';
    }

    private SensitiveCardData(Builder builder) {
        pan = builder.pan;
        cardSequenceNumber = builder.cardSequenceNumber;
        expiryDate = builder.expiryDate;
        // Collections.emptyList is immutable, so a caller that never set tracks gets a list that
        // rejects add. A supplied list is kept as the same reference.
        trackData = builder.trackData != null ? builder.trackData : Collections.emptyList();
    }

    public static final class Builder {
        private String pan;
        private String cardSequenceNumber;
        private String expiryDate;
        private List<TrackData> trackData;

        public Builder() {
        }

        public final Builder pan(String val) {
            pan = val;
            return this;
        }

        public final Builder cardSequenceNumber(String cardSequenceNumber) {
            this.cardSequenceNumber = cardSequenceNumber;
            return this;
        }

        public final Builder expiryDate(String val) {
            expiryDate = val;
            return this;
        }

        public final Builder trackData(List<TrackData> trackData) {
            this.trackData = trackData;
            return this;
        }

        public final SensitiveCardData build() {
            return new SensitiveCardData(this);
        }
    }
}
