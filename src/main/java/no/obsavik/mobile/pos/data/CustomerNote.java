/*
 * Serializable customer note linked by customerId, with package-private fields and accessors
 * generated by Lombok.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class CustomerNote implements Serializable {
    String id;
    String customerId;
    String type;
    String title;
    String text;
    Date created;
    Date updated;
}
