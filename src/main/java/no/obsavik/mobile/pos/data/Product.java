package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.json.Json;

@Data
public class Product implements Serializable {

    /**
     * Types are string codes; "7" marks a bundle.
     */
    public static final String TYPE_BUNDLE = "7";
    /**
     * An ABC code of "W" marks a weighed product.
     */
    public static final String ABC_WEIGHED = "W";

    private String id;
    private String name;
    private String barcode;
    private String description;
    /**
     * The defaults make isBundle and isWeighted false without any null checks.
     */
    private String type = "0";
    private Decimal cost;
    private Decimal price;
    private Decimal netPrice;
    private Decimal stockQty = Decimal.ZERO;
    private String abcCode = "";
    /**
     * Percent as a double, 25 by default; addOrderLine turns it into a Decimal.
     */
    private double vat = 25.0;
    private boolean useAlternative;
    private Decimal alternativePrice;
    private double alternativeVat;
    private int tare;
    private boolean miscellaneous;
    private String processLocation;
    private Serving serving;
    private boolean inversePrint;
    private boolean splitPrint;
    private String categoryId1;
    private String categoryId2;
    private String categoryId3;
    private String categoryId4;
    private String categoryId5;
    private String categoryName1;
    private String vendorId;
    private Boolean exportToWebshop;
    private boolean giftCard;
    private boolean serial;
    private Discount discount;
    private List<Allergen> allergens;
    private List<String> barcodes;

    /**
     * The JSON round trip builds new objects, so changing the copy does not touch the original.
     */
    public static Product copy(Product product) {
        // Nested objects such as the discount and allergens are rebuilt too, not shared.
        return Json.fromJson(Json.toJson(product), Product.class);
    }

    public boolean isBundle() {
        return TYPE_BUNDLE.equals(type);
    }

    public boolean isWeighted() {
        // Putting the constant first means a null ABC code gives false instead of throwing.
        return ABC_WEIGHED.equals(abcCode);
    }
}
