/*
 * Serializable key of five fields, with Lombok generating accessors, a builder, and no-argument
 * and all-argument constructors. Its compareTo orders keys field by field.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TurnoverPaymentKey implements Serializable, Comparable {

    String paymentType;
    Integer customPaymentType;
    Integer pcmId;
    String currency;
    String salesperson;

    @Override
    public int compareTo(Object o) {
        int result;
        // A null argument or an object of another class makes this key sort first, because -1 is
        // returned.
        if (! (o instanceof TurnoverPaymentKey)) {
            return -1;
        }
        TurnoverPaymentKey other = (TurnoverPaymentKey) o;
        // Fields are compared in declaration order, so salesperson decides only when all four
        // earlier fields tie.
        if ((result = paymentType.compareTo(other.paymentType)) != 0) {
            return result;
        }
        if ((result = customPaymentType.compareTo(other.customPaymentType)) != 0) {
            return result;
        }
        // Integer.compare unboxes both pcmId values, so a null on either side throws
        // NullPointerException.
        if ((result = Integer.compare(pcmId, other.pcmId)) != 0) {
            return result;
        }
        if ((result = currency.compareTo(other.currency)) != 0) {
            return result;
        }
        return salesperson.compareTo(other.salesperson);
    }
}
