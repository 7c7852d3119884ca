/*
 * Holds one order line: unit price, net price, VAT percent, quantity, an optional discount and the
 * amounts derived from them, plus an optional list of component lines one level deep. Most inputs
 * are set through the Lombok-generated setters, and recalculate then turns them into salePrice,
 * vatAmount, roundedAmount and lineTotal. getTotalAmount and getSummaryDiscount read those stored
 * results from the line and its components, so components must be recalculated first. Both
 * reassignDiscountAmount overloads spread a percent discount over the line and its components and
 * push any rounding gap onto a single line. setUseAlternative swaps prices and VAT but leaves the
 * derived amounts to a later recalculate.
 */
package no.obsavik.mobile.pos.data;

import static java.math.BigDecimal.valueOf;
import static java.math.RoundingMode.FLOOR;
import static java.math.RoundingMode.HALF_UP;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import no.obsavik.mobile.pos.data.ruter.RuterCardData;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.json.Json;

@Data
@EqualsAndHashCode
@ToString
public class OrderLine implements Serializable {
    /**
     * Values for priceReference: with REF_NETPRICE, recalculate treats netPrice as the base and
     * derives the gross price; with any other value it derives the net price from the gross price.
     */
    public static final int REF_RETAILPRICE = 0;
    public static final int REF_NETPRICE = 1;
    /**
     * Values for source; recalculate recomputes derived amounts only for SOURCE_POS and
     * SOURCE_BOOKING lines.
     */
    public static final int SOURCE_G1 = 1;
    public static final int SOURCE_SK = 2;
    public static final int SOURCE_POS = 3;
    public static final int SOURCE_WEBSHOP = 4;
    public static final int SOURCE_BOOKING = 5;
    private long lineId;
    private long orderId;
    private String shopId;
    private Product product;
    private int priceReference;
    private Discount discount;
    private String text;
    private Decimal price;
    private Decimal netPrice;
    private Decimal salePrice = Decimal.ZERO;
    private Decimal quantity = Decimal.ZERO;
    /**
     * The starting VAT percent; setUseAlternative replaces it from the product.
     */
    private Decimal vatPercent = Decimal.make(25.0);
    private Decimal vatAmount = Decimal.ZERO;
    private Decimal roundedAmount = Decimal.ZERO;
    private Decimal lineTotal = Decimal.ZERO;
    private Decimal producedQty = Decimal.ZERO;
    private Decimal deliveredQty = Decimal.ZERO;
    private String note;
    private String salesPersonId;
    private Serving serving;
    private long refLineId;
    private boolean useAlternative;
    private OrderLine parent;
    private List<OrderLine> components;
    private Set<String> serialNumbers;
    private boolean manualPrice;

    private String processCode;
    private String status = "0";
    private int source = SOURCE_POS;
    /**
     * Counter rather than flag: isLocked treats any value above zero as locked, and recalculate
     * then leaves the derived amounts untouched.
     */
    private int locked;
    private Decimal parcel;
    private String productionDate;
    private boolean printable = true;
    private Decimal freeQuantity = Decimal.ZERO;
    private String ruterType;
    private RuterCardData ruterCardData;
    private RuterOrder ruterOrder;
    private RuterCheckout ruterCheckout;

    /**
     * Copies by writing the line to JSON and reading it back, so the result holds only what
     * survives that round trip.
     */
    public static OrderLine copy(OrderLine inOrigin) {
        return Json.fromJson(Json.toJson(inOrigin), OrderLine.class);
    }

    /**
     * Adds only the direct components' lineTotal values to this line's, so each must already be
     * recalculated. Components of components are not summed.
     */
    public Decimal getTotalAmount() {
        Decimal lineTotal = getLineTotal();
        if (getComponents() != null) {
            for (OrderLine componentLine : getComponents()) {
                lineTotal = lineTotal.add(componentLine.getLineTotal());
            }
        }
        return lineTotal;
    }

    /**
     * Gross amount before discount, using price as stored. recalculate replaces a null price with
     * zero.
     */
    public Decimal getAmountWithoutDiscount() {
        return getPrice().multiply(getQuantity());
    }

    public Decimal getDiscountAmount() {
        Decimal discount = Decimal.ZERO;
        if (getDiscount() != null) {
            discount = getDiscount().getAmount();
        }
        return discount;
    }

    /**
     * Same one-level sum as getTotalAmount but on undiscounted amounts. It is the gross that both
     * reassignDiscountAmount overloads and getSummaryDiscount compare against.
     */
    private Decimal getTotalAmountWithoutDiscount() {
        Decimal totalAmount = Decimal.ZERO.add(getAmountWithoutDiscount());
        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                totalAmount = totalAmount.add(component.getAmountWithoutDiscount());
            }
        }
        return totalAmount;
    }

    /**
     * Converts the incoming percent into a fixed amount on this line and on each component, using
     * each line's own price and quantity, then corrects rounding. The incoming amount is the
     * target sum of all discounts.
     */
    public void reassignDiscountAmount(Discount incomingDiscount) {
        Decimal discountAmount = Discount.calculateDiscount(getPrice(), incomingDiscount.getPercent(),
                getQuantity());

        // Every line gets an amount-type discount that keeps the percent. Because percent is
        // non-null, recalculate will not overwrite it with a derived one.
        Discount discount = new Discount();
        discount.setReason(DiscountReason.builder().id(0).build());
        discount.setType(Discount.TYPE_AMOUNT);
        discount.setPercent(incomingDiscount.getPercent());
        discount.setAmount(discountAmount);
        setDiscount(discount);

        // Components are recalculated before this line so that getTotalAmount below reads fresh
        // component totals.
        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                Decimal cDiscAmount = Discount.calculateDiscount(component.getPrice(),
                        incomingDiscount.getPercent(), component.getQuantity());

                Discount cDiscount = new Discount();
                cDiscount.setReason(DiscountReason.builder().id(0).build());
                cDiscount.setType(Discount.TYPE_AMOUNT);
                cDiscount.setPercent(incomingDiscount.getPercent());
                cDiscount.setAmount(cDiscAmount);
                component.setDiscount(cDiscount);
                component.recalculate();
            }
        }
        recalculate();

        Decimal totalWithoutDiscount = getTotalAmountWithoutDiscount();
        Decimal total = getTotalAmount();
        // Discounted total plus the intended discount should equal the gross. For example, gross
        // 200 and target 30 with line discounts summing to 29.99 give total 170.01, totalDiscount
        // 200.01 and finalDiff -0.01.
        Decimal totalDiscount = total.add(incomingDiscount.getAmount());

        // Put the rounding difference on the first line large enough to absorb it
        Decimal finalDiff = totalWithoutDiscount.subtract(totalDiscount);
        if (!finalDiff.equals(Decimal.ZERO)) {
            OrderLine discountableLine = null;
            // Prefers this line, then the first component whose absolute lineTotal is strictly
            // greater than the gap. If none is, the gap stays.
            if (getLineTotal().abs().isGreater(finalDiff.abs())) {
                discountableLine = this;
            } else if (getComponents() != null) {
                for (OrderLine component : getComponents()) {
                    if (component.getLineTotal().abs().isGreater(finalDiff.abs())) {
                        discountableLine = component;
                        break;
                    }
                }
            }

            if (discountableLine != null) {
                Decimal lineDiscount = discountableLine.getDiscount().getAmount();
                Discount adjustedDiscount = new Discount();
                adjustedDiscount.setType(Discount.TYPE_AMOUNT);
                adjustedDiscount.setReason(DiscountReason.builder().id(0).build());
                adjustedDiscount.setPercent(incomingDiscount.getPercent());
                // Subtracting a negative gap raises the discount. In the example, one line's
                // discount grows by 0.01 and the total becomes 170.00.
                adjustedDiscount.setAmount(lineDiscount.subtract(finalDiff));
                discountableLine.setDiscount(adjustedDiscount);
                discountableLine.recalculate();
            }
        }
    }

    /**
     * Applies the same spreading after the line moves to a new quantity. The target amount is
     * scaled by quantity: 30 for 3 units gives 10 per unit, so a next quantity of 2 targets 20.
     */
    public void reassignDiscountAmount(Discount incomingDiscount, Decimal incomingLineQty, Decimal nextLineQty) {
        Decimal unitDiscAmount = Decimal.ZERO;
        // A zero incoming quantity leaves the per-unit amount at zero, so the target becomes the
        // bare discounted total.
        if (!incomingLineQty.isZero()) {
            unitDiscAmount = incomingDiscount.getAmount().divide(incomingLineQty);
        }
        setQuantity(nextLineQty);
        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                // Components take the same quantity as the line, not a proportional one.
                component.setQuantity(nextLineQty);
            }
        }

        // At zero quantity all discounts are dropped and the amounts recalculated, and no
        // spreading is done.
        if (nextLineQty.isZero()) {
            if (getComponents() != null) {
                for (OrderLine component : getComponents()) {
                    component.setDiscount(null);
                    component.recalculate();
                }
            }

            setDiscount(null);
            recalculate();
            return;
        }

        Decimal discountAmount = Discount.calculateDiscount(getPrice(), incomingDiscount.getPercent(),
                getQuantity());

        Discount discount = new Discount();
        discount.setReason(DiscountReason.builder().id(0).build());
        discount.setType(Discount.TYPE_AMOUNT);
        discount.setPercent(incomingDiscount.getPercent());
        discount.setAmount(discountAmount);
        setDiscount(discount);

        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                Decimal cDiscAmount = Discount.calculateDiscount(component.getPrice(),
                        incomingDiscount.getPercent(), component.getQuantity());

                Discount cDiscount = new Discount();
                cDiscount.setReason(DiscountReason.builder().id(0).build());
                cDiscount.setType(Discount.TYPE_AMOUNT);
                cDiscount.setPercent(incomingDiscount.getPercent());
                cDiscount.setAmount(cDiscAmount);
                component.setDiscount(cDiscount);
                component.recalculate();
            }
        }
        // Components are already recalculated above, so the totals read below are current.
        recalculate();

        Decimal totalWithoutDiscount = getTotalAmountWithoutDiscount();
        Decimal total = getTotalAmount();
        Decimal totalDiscount = total.add(unitDiscAmount.multiply(nextLineQty));

        // Put the rounding difference on the first line large enough to absorb it
        Decimal finalDiff = totalWithoutDiscount.subtract(totalDiscount);
        if (!finalDiff.equals(Decimal.ZERO)) {
            OrderLine discountableLine = null;
            if (getLineTotal().abs().isGreater(finalDiff.abs())) {
                discountableLine = this;
            } else if (getComponents() != null) {
                for (OrderLine component : getComponents()) {
                    if (component.getLineTotal().abs().isGreater(finalDiff.abs())) {
                        discountableLine = component;
                        break;
                    }
                }
            }

            if (discountableLine != null) {
                Decimal lineDiscount = discountableLine.getDiscount().getAmount();
                Discount adjustedDiscount = new Discount();
                adjustedDiscount.setType(Discount.TYPE_AMOUNT);
                adjustedDiscount.setReason(DiscountReason.builder().id(0).build());
                adjustedDiscount.setPercent(incomingDiscount.getPercent());
                adjustedDiscount.setAmount(lineDiscount.subtract(finalDiff));
                discountableLine.setDiscount(adjustedDiscount);
                discountableLine.recalculate();
            }
        }
    }

    /**
     * Miscellaneous products keep their current price here and get their own VAT back when the
     * alternative is switched off. For them, recalculate applies the alternative VAT instead.
     */
    public void setUseAlternative(boolean useAlternative) {
        // Lombok does not generate this setter because it is written here. It changes prices and
        // VAT only; salePrice and lineTotal keep their old values until recalculate runs.
        this.useAlternative = useAlternative;
        if (getProduct() != null) {
            // A non-miscellaneous product without an alternative, or with the flag off, falls to
            // the next branch and gets the product's regular price and VAT. That replaces any
            // price already on the line.
            if (!getProduct().isMiscellaneous() && getProduct().isUseAlternative() && useAlternative) {
                setPrice(getProduct().getAlternativePrice());
                setVatPercent(Decimal.make(getProduct().getAlternativeVat()));
            } else if (!getProduct().isMiscellaneous()) {
                setPrice(getProduct().getPrice());
                setVatPercent(Decimal.make(getProduct().getVat()));
            } else if (!useAlternative) {
                setVatPercent(Decimal.make(getProduct().getVat()));
                setNetPrice(null);
            }
        }

        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                // Assigns the field directly instead of calling this setter, so nested components
                // below the first level are not visited.
                component.useAlternative = useAlternative;
                if (component.getProduct() != null) {
                    if (!component.getProduct().isMiscellaneous() && component.getProduct().isUseAlternative() && useAlternative) {
                        component.setPrice(component.getProduct().getAlternativePrice());
                        component.setVatPercent(Decimal.make(component.getProduct().getAlternativeVat()));
                    } else if (!component.getProduct().isMiscellaneous()) {
                        component.setPrice(component.getProduct().getPrice());
                        component.setVatPercent(Decimal.make(component.getProduct().getVat()));
                    } else if (!useAlternative) {
                        component.setVatPercent(Decimal.make(component.getProduct().getVat()));
                        component.setNetPrice(null);
                    }
                }
            }
        }
    }

    /**
     * Fills in whichever of price and netPrice is missing from the other, then derives the
     * discounted unit price and the line amounts.
     */
    public void recalculate() {
        if (netPrice == null && price != null) {
            // Net from gross: with VAT 25, a price of 100 becomes 100 / 1.25 = 80.
            netPrice = price.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
        }
        if (price == null && netPrice != null) {
            price = netPrice.add(netPrice.multiply(vatPercent).divide(Decimal.HUNDRED));
        }
        // With both unset, both become zero, so the code below never sees null prices.
        if (netPrice == null) {
            netPrice = Decimal.ZERO;
        }
        if (price == null) {
            price = Decimal.ZERO;
        }

        // && binds tighter than ||, so this returns for any source other than POS and BOOKING, and
        // for every locked line. In that case only the null filling above has run.
        if (source != SOURCE_POS && source != SOURCE_BOOKING || isLocked()) {
            return;
        }

        Decimal lNetPrice = netPrice;
        Decimal lPrice = price;

        // Miscellaneous products keep their price and take the alternative VAT, and the net price
        // is stored back to the field. A non-miscellaneous alternative price, in the next branch,
        // is used only locally unless the price was set by hand.
        if (useAlternative && product != null && product.isUseAlternative() && product.isMiscellaneous()) {
            vatPercent = Decimal.make(product.getAlternativeVat());

            lNetPrice = lPrice.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
            netPrice = lNetPrice;
        } else if (!manualPrice && useAlternative && product != null && product.isUseAlternative() && product.getAlternativePrice() != null) {
            vatPercent = Decimal.make(product.getAlternativeVat());

            lNetPrice = product.getAlternativePrice().divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
            lPrice = product.getAlternativePrice();
        } else if (priceReference == REF_NETPRICE) {
            lPrice = lNetPrice.add(lNetPrice.multiply(vatPercent).divide(Decimal.HUNDRED));
        } else {
            lNetPrice = lPrice.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
        }

        Decimal discountAmount = Decimal.ZERO;
        Decimal oldNetPrice = lNetPrice;
        Decimal oldPrice = lPrice;

        if (discount != null) {
            if (discount.getType() == Discount.TYPE_PERCENT) {
                // Percent discounts reduce both unit prices. The stored amount is recomputed from
                // the undiscounted unit price chosen by priceReference, times quantity.
                lNetPrice = oldNetPrice.subtract(Discount.calculateDiscount(oldNetPrice, discount.getPercent()));
                lPrice = oldPrice.subtract(Discount.calculateDiscount(oldPrice, discount.getPercent()));
                if (priceReference == REF_NETPRICE) {
                    discount.setAmount(Discount.calculateDiscount(oldNetPrice, discount.getPercent(), quantity));
                } else {
                    discount.setAmount(Discount.calculateDiscount(oldPrice, discount.getPercent(), quantity));
                }
            } else if (discount.getType() == Discount.TYPE_AMOUNT && discount.getAmount() != null) {
                if (priceReference == REF_NETPRICE) {
                    if (!quantity.isZero()) {
                        // The fixed amount is turned into a per-unit reduction. discountAmount
                        // keeps the residue of dividing and multiplying back; it is added to
                        // lineTotal so the total matches gross minus the exact amount.
                        Decimal unitDiscount = discount.getAmount().divide(quantity);
                        discountAmount = (unitDiscount.multiply(quantity)).subtract(discount.getAmount());
                        lNetPrice = oldNetPrice.subtract(unitDiscount);
                    } else {
                        // With zero quantity the whole amount comes off the unit price. The line
                        // amounts then come out as zero anyway.
                        lNetPrice = oldNetPrice.subtract(discount.getAmount());
                    }
                    lPrice = lNetPrice.add(lNetPrice.multiply(vatPercent).divide(Decimal.HUNDRED));
                } else {
                    if (!quantity.isZero()) {
                        Decimal unitDiscount = discount.getAmount().divide(quantity);
                        discountAmount = (unitDiscount.multiply(quantity)).subtract(discount.getAmount());
                        lPrice = oldPrice.subtract(unitDiscount);
                    } else {
                        lPrice = oldPrice.subtract(discount.getAmount());
                    }
                    lNetPrice = lPrice.divide(vatPercent.divide(Decimal.HUNDRED).add(Decimal.ONE));
                }
            }
        }

        Decimal netLineAmount = lNetPrice.multiply(quantity);
        Decimal lineAmount = lPrice.multiply(quantity);

        salePrice = lPrice;
        // Gap between the gross line amount and net plus VAT computed from net. With no discount,
        // price 100, VAT 25 and quantity 2, this gives 200 - (160 + 40) = 0, apart from any
        // rounding in Decimal.
        roundedAmount = lineAmount.subtract(netLineAmount.add(netLineAmount.multiply(vatPercent).divide(Decimal.HUNDRED)));
        vatAmount = netLineAmount.multiply(vatPercent).divide(Decimal.HUNDRED);
        // For a 10 amount over 3 units at price 100, if Decimal rounds the unit discount to 3.33,
        // lineAmount is 290.01 and the residue is -0.01, giving 290.00.
        lineTotal = lineAmount.add(discountAmount);

        // Derives the percent only when none is set, so it is worked out once. For example, an
        // amount of 10 on 100 × 2 gives 5. A zero base gives 0 rather than dividing by zero.
        if (discount != null && discount.getType() == Discount.TYPE_AMOUNT && discount.getAmount() != null && discount.getPercent() == null) {
            Decimal thisPrice;
            if (priceReference == REF_NETPRICE) {
                thisPrice = oldNetPrice.multiply(quantity);
            } else {
                thisPrice = oldPrice.multiply(quantity);
            }

            Decimal percent = thisPrice.isZero() ? Decimal.ZERO
                    : Decimal.make((discount.getAmount().toDouble() / thisPrice.toDouble()) * 100d);
            discount.setPercent(percent);
        }
    }

    // Splits the total into the given number of parts, in whole cents, so that the parts add up to the total
    public static Decimal[] splitIntoParts(Decimal total, int parts) {
        // Works in whole cents. Each step takes the ceiling of the cents left over divided by the
        // parts left, so larger parts come first. For example, 10.00 in 3 parts: 1002/3 = 334,
        // then 667/2 = 333, then 333, giving 3.34, 3.33 and 3.33. Zero parts give an empty array.
        BigDecimal leftOver = valueOf(total.toDouble()).multiply(valueOf(100)).setScale(0, HALF_UP);
        Decimal[] result = new Decimal[parts];
        for (int i = 0; i < parts; i++) {
            BigDecimal fraction = (leftOver.add(valueOf(parts)).subtract(valueOf(i)).subtract(valueOf(1)))
                    .divide(valueOf(parts - i), 0, FLOOR);
            result[i] = Decimal.make(new BigDecimal(fraction.intValue()).divide(valueOf(100), 2, HALF_UP));
            leftOver = leftOver.subtract(fraction);
        }
        return result;
    }

    /**
     * Combines the discounts of this line and its direct components into one discount, or returns
     * null when none has a discount.
     */
    public Discount getSummaryDiscount() {
        Discount summaryDisc = null;
        Decimal baseDiscPercent = null;
        int discType = Discount.TYPE_PERCENT;
        boolean hasDiscount = false;
        Decimal totalDiscount = Decimal.ZERO;

        if (getDiscount() != null) {
            hasDiscount = true;
            // The result stays percent-type only if every discounted line is percent-type with the
            // same percent as this line. An undiscounted main line with discounted components
            // forces amount type.
            if (getDiscount().getType() == Discount.TYPE_AMOUNT) {
                discType = Discount.TYPE_AMOUNT;
            }
            baseDiscPercent = getDiscount().getPercent();
            totalDiscount = totalDiscount.add(getDiscountAmount());
        }

        if (getComponents() != null) {
            for (OrderLine component : getComponents()) {
                if (component.getDiscount() != null) {
                    hasDiscount = true;
                    if (component.getDiscount().getType() == Discount.TYPE_AMOUNT) {
                        discType = Discount.TYPE_AMOUNT;
                    } else {
                        if (baseDiscPercent != null) {
                            if (!component.getDiscount().getPercent().isEqual(baseDiscPercent)) {
                                discType = Discount.TYPE_AMOUNT;
                            }
                        } else {
                            discType = Discount.TYPE_AMOUNT;
                        }
                    }
                    totalDiscount = totalDiscount.add(component.getDiscountAmount());
                }
            }
        }

        if (hasDiscount) {
            Decimal totalAmountWithoutDisc = getTotalAmountWithoutDiscount();

            summaryDisc = new Discount();
            summaryDisc.setType(discType);
            summaryDisc.setReason(DiscountReason.builder().id(0).build());
            // For amount type, the percent is the summed discount over the gross. If line
            // discounts of 50, 25 and 10 sit on a gross of 200, that gives 42.5.
            summaryDisc.setPercent(discType == Discount.TYPE_AMOUNT && !totalAmountWithoutDisc.isZero() ?
                    Decimal.make((totalDiscount.toDouble() / totalAmountWithoutDisc.toDouble()) * 100d)
                    : baseDiscPercent);
            summaryDisc.setAmount(totalDiscount);
        }

        return summaryDisc;
    }

    /**
     * A buy X pay Y line: a campaign discount on a plain product (no bundle, not weighed) that is
     * neither a component nor a generated free line.
     */
    public boolean isEligibleForBuyXPayY() {
        // Ordered so that the null checks on discount and product run before their getters.
        return discount != null && discount.getContext() == DiscountContext.X_FOR_Y
                && product != null && !product.isBundle() && !product.isWeighted()
                && parent == null && !isFreeLine();
    }

    /**
     * Has a parent and an X_FOR_Y discount. isEligibleForBuyXPayY excludes these lines.
     */
    public boolean isFreeLine() {
        return parent != null && discount != null && discount.getContext() == DiscountContext.X_FOR_Y;
    }

    public boolean isLocked() {
        return locked > 0;
    }

    /**
     * Builds a 100 line with two 50 components, each with a 50 percent discount. It recalculates
     * the components before the main line and prints the summed discount amount.
     */
    public static void main(String[] args) {
        Discount.calculateDiscount(Decimal.make(98.63), Decimal.make(15.0), Decimal.make(4.0)).multiply(Decimal.make(4.0));

        OrderLine mainLine = new OrderLine();
        mainLine.setPrice(Decimal.make(100.0));
        mainLine.setVatPercent(Decimal.make(25.0));
        mainLine.setQuantity(Decimal.make(1.0));

        OrderLine line1 = new OrderLine();
        line1.setPrice(Decimal.make(50.0));
        line1.setVatPercent(Decimal.make(25.0));
        line1.setQuantity(Decimal.make(1.0));
        OrderLine line2 = new OrderLine();
        line2.setPrice(Decimal.make(50.0));
        line2.setVatPercent(Decimal.make(25.0));
        line2.setQuantity(Decimal.make(1.0));

        List<OrderLine> components = new ArrayList<OrderLine>();
        components.add(line1);
        components.add(line2);
        mainLine.setComponents(components);

        Discount discount = new Discount();
        discount.setType(Discount.TYPE_PERCENT);
        discount.setPercent(Decimal.make(50.0));
        Discount discount1 = new Discount();
        discount1.setType(Discount.TYPE_PERCENT);
        discount1.setPercent(Decimal.make(50.0));
        Discount discount2 = new Discount();
        discount2.setType(Discount.TYPE_PERCENT);
        discount2.setPercent(Decimal.make(50.0));
        mainLine.setDiscount(discount);
        line1.setDiscount(discount1);
        line2.setDiscount(discount2);

        line1.recalculate();
        line2.recalculate();
        mainLine.recalculate();

        Discount summaryDiscount = mainLine.getSummaryDiscount();
        System.out.println("summaryDiscount = " + summaryDiscount.getAmount());
    }
}
