package no.obsavik.mobile.pos.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Version 1 (time-based) UUIDs: 100 ns ticks since 1582-10-15, a random clock sequence and a
 * random multicast node id.
 */
public class UUIDUtil {

    /**
     * Ticks of 100 ns from 1582-10-15 to the Unix epoch, added to the current time.
     */
    private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long NODE = (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
    private static final long CLOCK_SEQ = RANDOM.nextInt(0x4000);
    private static long lastTime;

    public static synchronized UUID getTimeBasedUUID() {
        // One millisecond is 10000 ticks; e.g. millis 1 gives 10000 + GREGORIAN_OFFSET.
        long time = System.currentTimeMillis() * 10000 + GREGORIAN_OFFSET;
        // Two calls in the same millisecond, or a clock set back, still give a larger time,
        // keeping UUIDs from this process distinct.
        if (time <= lastTime) {
            time = lastTime + 1;
        }
        lastTime = time;
        // Low 32 time bits first, then bits 32 to 47, version 1 in bits 12 to 15, then time bits
        // 48 to 59.
        long msb = (time << 32) | ((time >>> 16) & 0xFFFF0000L) | 0x1000L | ((time >>> 48) & 0x0FFFL);
        // Top bits 10 mark the RFC 4122 variant; the 14-bit clock sequence and 48-bit node fill
        // the rest.
        long lsb = 0x8000000000000000L | (CLOCK_SEQ << 48) | NODE;
        return new UUID(msb, lsb);
    }
}
