package no.obsavik.mobile.pos.ui.fragment.utils;

import lombok.Data;
import no.obsavik.mobile.pos.data.Decimal;

/**
 * One line of the various payments in a cash count: the payment type's name and its amount.
 */
@Data
public class CashcountItem {
    private String type;
    private Decimal amount;
}
