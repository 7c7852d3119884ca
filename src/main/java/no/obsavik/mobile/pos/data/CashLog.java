/*
 * Cash log entry with date, POS id, user id and amount, all given Lombok-generated accessors.
 */
package no.obsavik.mobile.pos.data;

import lombok.Data;

@Data
public class CashLog {
    String date, posId, userId;
    Decimal amount;
}
