package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;
import no.obsavik.mobile.pos.data.ruter.RuterCheckout;
import no.obsavik.mobile.pos.json.Json;

@Data
public class Order implements Serializable {

    public static final int STATE_OPEN = 0;
    public static final int STATE_COMPLETED = 1;

    private long id;
    private String shopId;
    private String type;
    private String posId;
    private Date date;
    private String salesPersonId;
    private String salesPersonName;
    private Customer customer;
    private int area;
    private int table;
    private String note;
    private boolean useAlternative;
    private Date pickupDate;
    private long remoteId;
    private long parkedId;
    private String alternativeId;
    private boolean sent;
    private String reconciliationId;
    private Decimal roundedAmount;
    private Date depositDue;
    private DeliveryInfo deliveryInfo;
    private long projectId;
    private int queueNumber;
    private int cleaningNumber;
    private String uuid;
    private String customerFirstName;
    private String customerLastName;
    private String customerEmail;
    private String customerMobile;
    private String customerRef;
    private int state;
    /**
     * Status is a string code that starts at "0".
     */
    private String status = "0";
    private String ourRef;
    private String theirRef;
    private Date dueDate;
    private String room;
    private int guestNumber;
    private boolean readonly;
    private int source = OrderLine.SOURCE_POS;
    private int orderType;
    private int fillSeq;
    private String lockedBy;
    private Decimal change;
    private Decimal payableAmount;
    private String ruterType;
    private RuterCheckout ruterCheckout;
    private List<OrderLine> lines = new ArrayList<>();
    private List<Payment> payments = new ArrayList<>();
    private List<Receipt> receipts = new ArrayList<>();

    /**
     * The JSON round trip builds new objects, so changing the copy does not touch the original.
     */
    public static Order copy(Order order) {
        // Id and uuid carry over, so the copy still names the same order.
        return Json.fromJson(Json.toJson(order), Order.class);
    }

    public OrderLine addOrderLine(Product product, boolean useAlternative) {
        OrderLine line = new OrderLine();
        // The line takes the order's id, shop and salesperson, and starts at quantity 1.
        line.setOrderId(id);
        line.setShopId(shopId);
        line.setProduct(product);
        line.setText(product.getName());
        line.setPrice(product.getPrice());
        line.setVatPercent(Decimal.make(product.getVat()));
        line.setQuantity(Decimal.ONE);
        line.setSalesPersonId(salesPersonId);
        line.setUseAlternative(useAlternative);
        if (product.getDiscount() != null) {
            line.setDiscount(product.getDiscount());
        }
        // Recalculated before it is added, so the new line's totals are current at once.
        line.recalculate();
        lines.add(line);
        return line;
    }

    /**
     * Taken as is; no recalculation happens here.
     */
    public OrderLine addOrderLine(OrderLine line) {
        lines.add(line);
        return line;
    }

    public void addReceipt(Receipt receipt) {
        receipts.add(receipt);
    }

    public void removeOrderLine(OrderLine line) {
        lines.remove(line);
    }

    /**
     * Recalculates every line and its components, then the buy X pay Y free quantities.
     */
    public void recalculate() {
        for (OrderLine line : lines) {
            if (line.getComponents() != null) {
                for (OrderLine component : line.getComponents()) {
                    // Components are recalculated before their parent line. Buy X pay Y runs only
                    // after every line is done.
                    component.recalculate();
                }
            }
            line.recalculate();
        }
        new BuyXPayYProcessor().processOrder(this);
    }

    public boolean hasLines() {
        return lines != null && !lines.isEmpty();
    }

    public boolean hasNote() {
        return note != null && !note.trim().isEmpty();
    }

    public boolean hasReturnLines() {
        for (OrderLine line : lines) {
            // A negative quantity marks a return line.
            if (line.getQuantity().isNegative()) {
                return true;
            }
        }
        return false;
    }

    public Decimal getAmount() {
        return getAmount(true);
    }

    /**
     * The sum of the line totals less the buy X pay Y free units; with rounding the order's rounded
     * amount is added.
     */
    public Decimal getAmount(boolean includeRounding) {
        Decimal amount = Decimal.ZERO;
        if (lines != null) {
            for (OrderLine line : lines) {
                amount = amount.add(line.getTotalAmount());
                if (line.getFreeQuantity() != null && line.getFreeQuantity().isPositive()) {
                    // Line total 30 with sale price 10 and one free unit gives 20.
                    amount = amount.subtract(line.getSalePrice().multiply(line.getFreeQuantity()));
                }
            }
        }
        if (includeRounding && roundedAmount != null) {
            amount = amount.add(roundedAmount);
        }
        return amount;
    }

    public Decimal getDiscountAmount() {
        Decimal amount = Decimal.ZERO;
        // Unlike getAmount, component discounts are added as well.
        for (OrderLine line : lines) {
            amount = amount.add(line.getDiscountAmount());
            if (line.getComponents() != null) {
                for (OrderLine component : line.getComponents()) {
                    amount = amount.add(component.getDiscountAmount());
                }
            }
        }
        return amount;
    }

    public Decimal getPaidAmount() {
        Decimal paid = Decimal.ZERO;
        if (payments != null) {
            for (Payment payment : payments) {
                paid = paid.add(payment.getAmount());
            }
        }
        return paid;
    }

    /**
     * What is left to pay: the amount less the payments made.
     */
    public Decimal getBalance() {
        // Rounding is left out: amount 99.60, paid 50 gives 49.60 whatever the rounded amount is.
        return getAmount(false).subtract(getPaidAmount());
    }

    public Decimal getNumberOfItems() {
        Decimal items = Decimal.ZERO;
        for (OrderLine line : lines) {
            // Plain sum of quantities, so returns lower the count and weighed lines add fractions.
            items = items.add(line.getQuantity());
        }
        return items;
    }
}
