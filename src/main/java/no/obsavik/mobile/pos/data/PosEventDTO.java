/*
 * Bundles an event with optional order, line, payment, offline and message parts for
 * serialization.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class PosEventDTO implements Serializable {
    PosEvent event;
    PosEventOrder order;
    PosEventOrderLine line;
    PosEventOrderPayment payment;
    PosEventOffline offline;
    PosEventMessage message;

}
