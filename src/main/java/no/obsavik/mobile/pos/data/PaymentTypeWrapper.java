package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A payment button: a payment type, or a custom payment type by id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PaymentTypeWrapper implements Serializable {
    private Payment.PaymentType type;
    /**
     * Stays 0 when the one-argument constructor is used for a built-in type.
     */
    private int customTypeId;

    public PaymentTypeWrapper(Payment.PaymentType type) {
        this.type = type;
    }
}
