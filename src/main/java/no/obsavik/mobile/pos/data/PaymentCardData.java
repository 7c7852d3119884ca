/*
 * Serializable record of one card payment result, holding identifiers, authorization code, amount,
 * masked card number and entry details, with Lombok-generated accessors, toString and equality.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PaymentCardData implements Serializable {

    private String terminalId;

    private String merchantId;

    private String transactionId;

    private String authorizationCode;

    private String timeStamp;

    /**
     * Boxed Integer, so null means no amount has been set.
     */
    private Integer amount;

    private String paymentBrand;

    private String maskedPan;

    private String ref;

    private String entryMode;

    private String cardCountryCode;

    private String serviceId;

    private String userReference;

    /**
     * Every field stays null until set through the generated setters.
     */
    public PaymentCardData() {
    }

}
