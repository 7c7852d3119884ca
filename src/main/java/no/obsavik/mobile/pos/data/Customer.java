/*
 * Serializable customer record with accessors generated by Lombok, plus a display name derived
 * from the name fields.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class Customer implements Serializable {
    private String id;
    private int directoryId;
    private String firstName;
    private String lastName;
    private String email;
    private String address;
    private String city;
    private String zip;
    private String phone;
    private String mobile;
    private String deliveryAddress;
    private String deliveryZip;
    private String deliveryCity;
    private String deliveryPhone;
    private Decimal bonus;
    private String alternativeId;
    private boolean company;

    private String shopId;
    private String category;
    private String orgNo;
    private boolean emailInvoice;
    private boolean groupedInvoice;
    private boolean groupedDetailed;
    private boolean invoiceFromG1;
    /**
     * Defaults to true for new instances.
     */
    private boolean acceptInvoice = true;
    private boolean active;

    /**
     * Companies, and customers with a blank first name, get only the trimmed last name, so a null
     * last name yields an empty string.
     */
    public String getName() {
        if (isCompany() || StringUtils.isBlank(getFirstName())) {
            return StringUtils.trimToEmpty(getLastName());
        } else {
            // Each part is trimmed before joining and the result is trimmed again, so first name
            // "Ann " with a null last name gives "Ann".
            return StringUtils.trimToEmpty(StringUtils.trimToEmpty(getFirstName()) + " " + StringUtils.trimToEmpty(getLastName()));
        }
    }
}
