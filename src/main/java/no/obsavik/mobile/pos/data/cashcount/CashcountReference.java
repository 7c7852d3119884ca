/*
 * Serializable bean pairing a list of payment cards with a default reserve amount.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.PaymentCard;

@Data
public class CashcountReference implements Serializable {

    List<PaymentCard> cards;
    double defaultReserve;
}
