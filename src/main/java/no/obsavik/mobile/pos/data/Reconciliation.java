package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

/**
 * A card terminal reconciliation report (RECONCILIATION), sent to the back office once.
 */
@Data
public class Reconciliation implements Serializable {
    private String id;
    private String shopId;
    private String content;
    /**
     * saveReconciliation always stores zero here; the report itself is kept in content.
     */
    private Decimal amount;
    private boolean sent;
}
