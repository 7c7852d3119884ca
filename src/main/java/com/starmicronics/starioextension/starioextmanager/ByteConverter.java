package com.starmicronics.starioextension.starioextmanager;

class ByteConverter {
    static int toUnsignedInt(byte value) {
        // Masks to 0..255. For example, the byte 0xF0 (-16) gives 240.
        return value & 0xff;
    }
}
