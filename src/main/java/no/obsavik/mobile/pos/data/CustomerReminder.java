/*
 * Records a dated reminder with a note for one customer in one shop.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class CustomerReminder implements Serializable {
    String shopId;
    String customerId;
    Date reminderDate;
    String note;
}
