/*
 * Holds one discount, given as a percent or an amount, with its context, source, reason and x and
 * y quantities. Static helpers copy a discount and compute a percentage discount.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;
import no.obsavik.mobile.pos.json.Json;

/**
 *	Concrete discount given to some sales.
 */
@Data
public class Discount implements Serializable {

	public static final int TYPE_PERCENT = 0;
	public static final int TYPE_AMOUNT = 1;

	private long id;
	private DiscountContext context = DiscountContext.DISCOUNT;
	private DiscountSource source = DiscountSource.MANUAL;
	private int xQuantity;
	private int yQuantity;
	private DiscountReason reason;
	private Decimal percent;
	private Decimal amount;
	private int type = TYPE_PERCENT;	// 0 - percent, 1 - amount
	
	/**
	 * Makes a deep copy by turning the discount into JSON and reading it back.
	 */
	public static Discount copy(Discount discount) {
		return Json.fromJson(Json.toJson(discount), Discount.class);
	}


	public static Decimal calculateDiscount(Decimal value, Decimal discountPercent) {
		return calculateDiscount(value, discountPercent, null);
	}

	/**
	 * Computes value times percent/100 times factor in double arithmetic. A null factor counts as
	 * one, and a null, zero or negative percent gives zero. For example, value 200 with percent 15
	 * and no factor gives 30.
	 */
	public static Decimal calculateDiscount(Decimal value, Decimal discountPercent, Decimal factor) {
		if (factor == null) factor = Decimal.ONE;
		if (discountPercent != null && discountPercent.isPositive()) {
			return Decimal.make(value.toDouble() * (discountPercent.toDouble()/100)).multiply(factor);
		}
		return Decimal.ZERO;
	}

}
