/*
 * Holds one discount rule: its name, active flag, date window, discount kind, up to two amounts,
 * and lists of customer and product filters. Lombok generates the accessors, equals, hashCode and
 * toString.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.json.Json;

@Data
public class DiscountFilter implements Serializable {

    public static final int TYPE_DISCOUNT = 0;
    public static final int TYPE_BONUS = 1;
    public static final int TYPE_X_FOR_Y = 2;

    private Long id;
    private Boolean isActive;
    private String discountName;
    private Date startDate;
    private Date endDate;
    /**
     * discountType stores one of the TYPE_ constants as a plain int and starts as TYPE_DISCOUNT.
     * valueType starts at 0.
     */
    private int discountType = TYPE_DISCOUNT;
    private Decimal value;
    private Decimal value2;
    private int valueType = 0;

    private List<DiscountCustomer> customerFilters;
    private List<DiscountProduct> productFilters;

    public DiscountFilter() {
    }

    public static DiscountFilter copy(DiscountFilter filter) {
        // Builds the copy by writing the filter to JSON text and parsing that text back into a new
        // DiscountFilter.
        return Json.fromJson(Json.toJson(filter), DiscountFilter.class);
    }

}
