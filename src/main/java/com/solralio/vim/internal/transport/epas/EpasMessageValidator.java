/*
 * Checks that a buffer holds at least one complete frame: a 4-byte prefix, followed by at least as
 * many bytes as MessageHeaderFactory.readLength reports. Extra trailing bytes are allowed. Each
 * failed check is logged and makes isValid return false.
 */
package com.solralio.vim.internal.transport.epas;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.solralio.vim.internal.core.MessageHeaderFactory;

public class EpasMessageValidator {

    private static final Logger logger = LoggerFactory.getLogger(EpasMessageValidator.class);

    private EpasMessageValidator() {
        throw new IllegalStateException("Utility class");
    }


    public static boolean isValid(byte[] data) {
        boolean valid = true;
        if (data == null) {
            logger.error("EPAS message validation failed: Empty EPAS message received");
            valid = false;
        } else if (data.length < 4) {
            logger.error("EPAS message validation failed: EPAS message is incomplete (less than minimum length)");
            valid = false;
        } else if (MessageHeaderFactory.readLength(data) > (data.length - 4)) {
            logger.error("EPAS message validation failed: EPAS message is incomplete");
            valid = false;
        } else if ((ByteBuffer.wrap(data, 0, 4).getInt() & 0xFFFFFFFFL) > Integer.MAX_VALUE) {
            logger.error("EPAS message validation failed: EPAS message too long. Maximum length is Integer value");
            valid = false;
        }
        return valid;
    }
}
