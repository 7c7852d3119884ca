/*
 * Gson-mapped order line whose public fields bind to JSON keys through @SerializedName. Because
 * components is a list of the same type, a line can carry nested sub-lines to any depth.
 */
package no.obsavik.mobile.pos.display.connection.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryItems {
    @SerializedName("text")
    public String m_name;

    @SerializedName("price")
    public float m_price;

    @SerializedName("qty")
    public float m_qty;

    @SerializedName("id")
    public int id;

    @SerializedName("note")
    public String m_note;

    @SerializedName("vat_percent")
    public float m_va_percent;

    @SerializedName("seller_name")
    public String m_sellername;

    /**
     * Gson fills this from a nested JSON array of lines; it stays null when the key is absent.
     */
    @SerializedName("components")
    public List<CategoryItems> m_components;

    @SerializedName("discount_type")
    public int m_discount_type;

    @SerializedName("discount_amount")
    public float m_discount_amount;

    @SerializedName("discount_percent")
    public float m_discount_percent;
}
