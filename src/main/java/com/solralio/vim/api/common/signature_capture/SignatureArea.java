package com.solralio.vim.api.common.signature_capture;

public class SignatureArea {

    private final int width;
    private final int height;

    public SignatureArea(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "SignatureArea{" + "width=" + width + ", height=" + height + '}';
    }
}
