package no.obsavik.mobile.pos.hardware.terminal;

import java.util.Date;

import lombok.Data;

/**
 * One row of the ORDER_TERMINAL table: a terminal request made for an order, and how it ended
 * (status 0 open, 1 done, 2 rejected).
 */
@Data
public class CardTerminalOrder {
    private String requestUuid;
    private String orderUuid;
    private String terminalUuid;
    private Date date;
    /**
     * A plain int, so a new row starts at 0, which is open.
     */
    private int status;
    private String message;
}
