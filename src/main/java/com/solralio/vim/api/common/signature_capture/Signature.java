/*
 * Captured signature built through the nested Builder, where callers may supply image bytes with
 * their format, an array of SignaturePt points, a SignatureArea and a verified flag. build first
 * checks the image size against the class-wide limit and only then creates the Signature, so no
 * Signature holds more image bytes than that limit. The other fields are passed through without
 * checks, and arrays are stored as the references given.
 */
package com.solralio.vim.api.common.signature_capture;

import java.util.Arrays;

public class Signature {

    /**
     * Upper bound on imageData.length, read through getMaxImageSizeInBytes in the builder check.
     */
    private static final long MAX_IMAGE_SIGNATURE_LENGTH = 22500L;

    private final ImageFormatType imageFormat;
    private final byte[] imageData;
    private final SignaturePt[] points;
    private final SignatureArea area;
    private final boolean verified;

    public ImageFormatType getImageFormat() {
        return imageFormat;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public SignaturePt[] getPoints() {
        return points;
    }

    public SignatureArea getArea() {
        return area;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * toString reports imageData as null when no image was set.
     */
    @Override
    public String toString() {
        return "Signature{" +
                "imageFormat=" + imageFormat +
                ", imageData=" + (imageData == null ? "null" : imageData.length + " bytes") +
                ", points=" + Arrays.toString(points) +
                ", area=" + area +
                ", verified=" + verified +
                '}';
    }

    private Signature(Builder builder) {
        imageFormat = builder.imageFormat;
        imageData = builder.imageData;
        points = builder.points;
        area = builder.area;
        verified = builder.verified;
    }

    /**
     * Static, so it can be called without a Signature or builder instance.
     */
    public static long getMaxImageSizeInBytes() {
        return MAX_IMAGE_SIGNATURE_LENGTH;
    }

    public static final class Builder {
        private ImageFormatType imageFormat;
        private byte[] imageData;
        private SignaturePt[] points;
        private SignatureArea area;
        /**
         * Stays false unless verified is called.
         */
        private boolean verified = false;

        public Builder() {
        }

        public final Builder imageFormat(ImageFormatType imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        public final Builder imageData(byte[] imageData) {
            this.imageData = imageData;
            return this;
        }

        public final Builder points(SignaturePt[] points) {
            this.points = points;
            return this;
        }

        public final Builder area(SignatureArea area) {
            this.area = area;
            return this;
        }

        public final Builder verified(boolean verified) {
            this.verified = verified;
            return this;
        }

        public final Signature build() {
            // Runs before construction, so an oversized image throws IllegalArgumentException and
            // no Signature is created.
            validateImageDataSize();
            return new Signature(this);
        }

        private void validateImageDataSize() {
            if (imageData == null) {
                return;
            }
            // The comparison is strict: 22500 bytes pass and 22501 bytes throw. A missing image
            // skips the check entirely.
            if (imageData.length > getMaxImageSizeInBytes()) {
                throw new IllegalArgumentException("Image data size is too big. Must be less than " +
                        getMaxImageSizeInBytes() + " bytes");
            }
        }
    }
}
