/*
 * Computes free quantities for buy-X-pay-Y campaigns on an order. processOrder clears every line's
 * free quantity, groups eligible lines by campaign id while keeping each line's position in the
 * order, then splits each campaign by product. Every full set of X units of one product earns X
 * minus Y free units, taken from that product's earliest lines. Leftover units are pooled across
 * the campaign's products, and each further full set makes the cheapest pooled units free, with
 * later lines winning ties. The number of units picked per line becomes that line's free quantity.
 */
package no.obsavik.mobile.pos.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

public class BuyXPayYProcessor {

    // Process campaigns for an entire order
    public void processOrder(Order order) {
        // A null or empty list returns before the reset, so existing free quantities stay as they
        // are.
        if (order.getLines() == null || order.getLines().isEmpty()) return;

        // 1. Reset all free quantities
        resetFreeQuantities(order);

        // 2. Group items by campaign with line indices
        Map<Long, CampaignGroup> campaignGroups = groupEligibleLines(order);

        // 3. Process each campaign independently
        for (CampaignGroup campaign : campaignGroups.values()) {
            processCampaignGroup(campaign);
        }
    }

    private void resetFreeQuantities(Order order) {
        for (OrderLine line : order.getLines()) {
            line.setFreeQuantity(Decimal.ZERO);
        }
    }

    private Map<Long, CampaignGroup> groupEligibleLines(Order order) {
        Map<Long, CampaignGroup> groups = new HashMap<>();

        for (int i = 0; i < order.getLines().size(); i++) {
            OrderLine line = order.getLines().get(i);
            if (line.isEligibleForBuyXPayY()) {
                // Lines sharing a discount id form one group, configured by the first such line's
                // discount; later lines' X and Y are not read.
                Long campaignId = line.getDiscount().getId();
                CampaignGroup group = groups.computeIfAbsent(campaignId,
                        id -> new CampaignGroup(id, line.getDiscount()));
                group.addLine(line, i); // Store line with its index
            }
        }
        return groups;
    }

    private void processCampaignGroup(CampaignGroup campaign) {
        Discount config = campaign.getDiscountConfig();
        int x = config.getXQuantity();
        int y = config.getYQuantity();

        // Campaigns with non-positive X, or Y not below X, give nothing, e.g. X=3, Y=3 is skipped.
        if (x <= 0 || y >= x) {
            return;
        }

        // E.g. X=3, Y=2 gives one free unit per set.
        int freePerSet = x - y;
        List<ItemForProcessing> freeItems = new ArrayList<>();

        // 1. Group by product
        Map<String, ProductGroup> productGroups = campaign.groupByProduct();

        // 2. Process each product independently
        for (ProductGroup productGroup : productGroups.values()) {
            int totalQuantity = productGroup.getTotalQuantity().toInteger();
            // E.g. 7 units with X=3: 2 sets, so with one free per set 2 units become free and 1 is
            // left over.
            int completeSets = totalQuantity / x;
            int product_remainder = totalQuantity % x;

            // Select free items for complete sets
            freeItems.addAll(productGroup.selectForFree(completeSets * freePerSet));
            productGroup.setRemainder(product_remainder);
        }

        // 3. Handle remainders across products
        int totalRemainder = productGroups.values().stream()
                .mapToInt(ProductGroup::getRemainder)
                .sum();

        // E.g. X=3 with leftovers of 2 for one product and 1 for another pools into one more set.
        if (totalRemainder >= x) {
            int additionalFree = (totalRemainder / x) * freePerSet;
            // Each product contributes its leftover count of units, taken from its last added
            // lines.
            List<ItemForProcessing> remainderItems = collectRemainderItems(productGroups);

            // Sort by price (lowest first) then inverse order of addition
            remainderItems.sort((a, b) -> {
                int priceCompare = a.getLine().getPrice().toBigDecimal()
                        .compareTo(b.getLine().getPrice().toBigDecimal());
                if (priceCompare != 0) return priceCompare;
                // At equal price the later line sorts first, so it is the one made free.
                return Integer.compare(b.getGlobalIndex(), a.getGlobalIndex()); // Reverse order
            });

            // Take the cheapest ones for free
            for (int i = 0; i < additionalFree && i < remainderItems.size(); i++) {
                freeItems.add(remainderItems.get(i));
            }
        }

        // 4. Update free quantities
        distributeFreeQuantities(freeItems);
    }


    private List<ItemForProcessing> collectRemainderItems(Map<String, ProductGroup> productGroups) {
        List<ItemForProcessing> remainderItems = new ArrayList<>();
        for (ProductGroup group : productGroups.values()) {
            if (group.getRemainder() > 0) {
                remainderItems.addAll(group.getRemainderItems());
            }
        }
        return remainderItems;
    }

    /**
     * Each list entry stands for one unit; counts per line add up, so a line picked once in a full
     * set and twice in the pool gets free quantity 3. Lines not listed keep the zero set by the
     * reset.
     */
    private void distributeFreeQuantities(List<ItemForProcessing> freeItems) {
        Map<OrderLine, Integer> freeCounts = new HashMap<>();

        // Aggregate free items by line
        for (ItemForProcessing item : freeItems) {
            freeCounts.merge(item.getLine(), 1, Integer::sum);
        }

        // Update each line
        for (Map.Entry<OrderLine, Integer> entry : freeCounts.entrySet()) {
            OrderLine line = entry.getKey();
            int freeQty = entry.getValue();
            line.setFreeQuantity(Decimal.make(freeQty));
        }
    }

    /**
     * Removes lines that are marked free and carry an X_FOR_Y discount.
     */
    private void cleanupObsoleteFreeLines(Order order) {
        order.getLines().removeIf(line ->
                line.isFreeLine() &&
                        line.getDiscount() != null &&
                        line.getDiscount().getContext() == DiscountContext.X_FOR_Y
        );
    }

    /**
     * New lines are collected first and appended after the loop, because adding to the list while
     * iterating it would throw a ConcurrentModificationException.
     */
    private void createDisplayFreeLines(Order order) {
        List<OrderLine> newFreeLines = new ArrayList<>();

        for (OrderLine line : order.getLines()) {
            if (line.isEligibleForBuyXPayY() && line.getFreeQuantity().isPositive()) {
                OrderLine freeLine = createFreeLine(line, line.getFreeQuantity());
                freeLine.setParent(line); // Link to parent
                newFreeLines.add(freeLine);
            }
        }

        order.getLines().addAll(newFreeLines);
    }

    /**
     * Builds a copy of the line for its free units with a 100 percent discount whose amount is
     * price times free quantity, e.g. price 20 with 2 free gives 40.
     */
    private OrderLine createFreeLine(OrderLine originalLine, Decimal freeQty) {
        OrderLine freeLine = new OrderLine();
        freeLine.setOrderId(originalLine.getOrderId());
        freeLine.setShopId(originalLine.getShopId());
        freeLine.setProduct(originalLine.getProduct());
        freeLine.setText(originalLine.getText() + " (free)");
        freeLine.setPrice(originalLine.getPrice());
        freeLine.setNetPrice(originalLine.getNetPrice());
        freeLine.setVatPercent(originalLine.getVatPercent());
        freeLine.setQuantity(freeQty);
        freeLine.setSource(OrderLine.SOURCE_POS);

        Discount discount = new Discount();
        discount.setId(originalLine.getDiscount().getId());
        discount.setType(Discount.TYPE_PERCENT);
        discount.setPercent(Decimal.HUNDRED);
        Decimal lineAmount = originalLine.getPrice().multiply(freeQty);
        discount.setAmount(lineAmount);
        discount.setContext(DiscountContext.X_FOR_Y);
        discount.setSource(DiscountSource.DISCOUNT);
        discount.setXQuantity(originalLine.getDiscount().getXQuantity());
        discount.setYQuantity(originalLine.getDiscount().getYQuantity());

        freeLine.setDiscount(discount);
        freeLine.recalculate();

        return freeLine;
    }

    // Private inner classes
    @Value
    @NonFinal
    private class CampaignGroup {
        Long campaignId;
        Discount discountConfig;
        /**
         * One entry per eligible line, in the order the lines appear in the order.
         */
        List<ItemForProcessing> lines = new ArrayList<>();

        public void addLine(OrderLine line, int index) {
            lines.add(new ItemForProcessing(line, index));
        }

        /**
         * Keeps, within each product, the order lines were added in, which selectForFree and
         * getRemainderItems rely on.
         */
        public Map<String, ProductGroup> groupByProduct() {
            Map<String, ProductGroup> groups = new HashMap<>();
            for (ItemForProcessing item : lines) {
                String productId = item.getLine().getProduct().getId();
                ProductGroup group = groups.computeIfAbsent(productId,
                        k -> new ProductGroup(productId));
                group.addItem(item);
            }
            return groups;
        }
    }

    @Data
    public class ProductGroup {
        private final String productId;
        private final List<ItemForProcessing> items = new ArrayList<>();
        @Setter
        private int remainder = 0;

        public void addItem(ItemForProcessing item) {
            items.add(item);
        }

        /**
         * Sums whole line quantities, not per-unit entries.
         */
        public Decimal getTotalQuantity() {
            return items.stream()
                    .map(ItemForProcessing::getQuantity)
                    .reduce(Decimal.ZERO, Decimal::add);
        }

        /**
         * Returns one entry per unit, walking lines from first to last and skipping non-positive
         * quantities; if the lines hold fewer units than needed, the list is shorter.
         */
        public List<ItemForProcessing> selectForFree(int quantityNeeded) {
            List<ItemForProcessing> result = new ArrayList<>();
            int remaining = quantityNeeded;

            for (ItemForProcessing item : items) {
                if (!item.getQuantity().isPositive()) continue;

                int available = item.getQuantity().toInteger();
                int toTake = Math.min(remaining, available);

                for (int i = 0; i < toTake; i++) {
                    result.add(item);
                }

                remaining -= toTake;
                if (remaining == 0) break;
            }

            return result;
        }

        /**
         * Returns up to this product's remainder in units, taken from the last added lines backwards,
         * apart from the units selectForFree takes first. These units are candidates for pooled sets.
         */
        public List<ItemForProcessing> getRemainderItems() {
            List<ItemForProcessing> result = new ArrayList<>();
            int remaining = this.remainder; // Use the product's remainder

            // E.g. lines of 2 then 3 units with remainder 4 yield 3 entries of the last line, then
            // 1 of the first.
            for (int idx = items.size() - 1; idx >= 0 && remaining > 0; idx--) {
                ItemForProcessing item = items.get(idx);
                if (!item.getQuantity().isPositive()) continue;

                int available = item.getQuantity().toInteger();
                int toTake = Math.min(remaining, available);

                for (int i = 0; i < toTake; i++) {
                    result.add(item);
                }

                remaining -= toTake;
                if (remaining == 0) break;
            }

            return result;
        }
    }

    @Value
    private final class ItemForProcessing {
        OrderLine line;
        /**
         * Used only to break price ties when sorting pooled units.
         */
        int globalIndex; // Original index in the order lines list

        // Delegates to underlying line
        public Decimal getQuantity() {
            // The whole line's quantity, not a single unit.
            return line.getQuantity();
        }

        public Decimal getPrice() {
            return line.getPrice();
        }
    }
}
