package no.obsavik.mobile.pos.ui.fragment.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import no.obsavik.mobile.pos.data.Decimal;

/**
 * One denomination in a cash count: the note or coin value and how many were counted.
 */
@Data
@AllArgsConstructor
public class CashcountCashItem {
    /**
     * The all-args constructor takes type first, then qty, in field order.
     */
    private Integer type;
    private Decimal qty;
}
