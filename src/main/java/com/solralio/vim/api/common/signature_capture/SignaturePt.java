package com.solralio.vim.api.common.signature_capture;

public class SignaturePt {

    private final int x;
    private final int y;

    public SignaturePt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "SignaturePt{" + "x=" + x + ", y=" + y + '}';
    }
}
