/*
 * Serializable SMS payload with sender, recipient number, message text and boxed, nullable
 * relative and absolute validity times.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class SmsMessage implements Serializable {
    private String from, toPhoneNumber;
    private Long relativeValidityTime, absoluteValidityTime;
    private String message;
}
