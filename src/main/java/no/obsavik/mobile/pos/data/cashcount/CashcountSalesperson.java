/*
 * Serializable bean tying a salesperson id and name to a list of CashcountType entries.
 */
package no.obsavik.mobile.pos.data.cashcount;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CashcountSalesperson implements Serializable {

    String id;
    String name;
    List<CashcountType> types;
}
