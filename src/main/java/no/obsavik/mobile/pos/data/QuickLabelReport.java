/*
 * Serializable Lombok holder for one label report: shop, date, chain name, vendor, category,
 * product strings and an epl string.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class QuickLabelReport implements Serializable {
    Shop shop;
    Date date;
    String chainName;
    Vendor vendor;
    ProductCategory category;
    List<String> products;
    String epl;
}
