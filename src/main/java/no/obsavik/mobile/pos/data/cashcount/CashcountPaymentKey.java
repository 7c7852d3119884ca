/*
 * Serializable key that groups payments by type, custom type, pcm id, currency and salesperson.
 * Lombok supplies the builder, constructors, equals and hashCode, and compareTo orders keys field
 * by field.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CashcountPaymentKey implements Serializable, Comparable {

    String paymentType;
    Integer customPaymentType;
    Integer pcmId;
    String currency;
    String salesperson;

    /**
     * Compares fields in declaration order and returns the first nonzero result, so keys sort by
     * payment type, then custom type, and on down to salesperson.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof CashcountPaymentKey) {
            CashcountPaymentKey item = (CashcountPaymentKey) o;
            int x = this.paymentType.compareTo(item.paymentType);
            if (x != 0) return x;
            x = this.customPaymentType.compareTo(item.customPaymentType);
            if (x != 0) return x;
            x = Integer.compare(this.pcmId, item.pcmId);
            if (x != 0) return x;
            x = this.currency.compareTo(item.currency);
            if (x != 0) return x;
            return this.salesperson.compareTo(item.salesperson);
        }
        // An argument of any other type always counts as greater than this key.
        return -1;
    }
}
