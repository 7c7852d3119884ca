/*
 * A console harness, run from main, for buy-X-pay-Y order discounts, where buying X units of a
 * product pays for Y. Seventeen scenario methods run in a fixed order. Each builds a fresh Order
 * from the createProduct and createDiscount helpers, sets line quantities and discounts, calls
 * order.recalculate(), and checks the free quantity each line ends up with. Each scenario appends
 * one TestResult to the shared static results list, and its constructor prints PASS or FAIL at
 * once. printSummary must run last because it counts that list and prints the stored order of each
 * failed scenario through visualizeOrder.
 */
package no.obsavik.mobile.pos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comprehensive test suite for X For Y discount logic.
 * Tests all major scenarios including edge cases, line editing, mixed products, and multiple campaigns.
 */
public class BuyXPayYTestSuite {

    /**
     * Shared by every scenario: each one adds exactly one entry, and printSummary reads them all
     * afterwards. Because the list is static, calling main twice in one JVM would add to the
     * earlier results instead of starting empty.
     */
    private static final List<TestResult> results = new ArrayList<>();
    private static BuyXPayYProcessor processor = new BuyXPayYProcessor();

    public static void main(String[] args) {
        System.out.println("==========================================");
        System.out.println("  Buy X Pay Y Test Suite");
        System.out.println("==========================================" + "\n");


        // Each scenario builds its own Order and discount objects, so none depends on another's
        // state. The call order only fixes the order of console output and of the results list.
        testCase1_SingleProductFullSet();
        testCase2_EditQuantityDecrease();
        testCase3_EditQuantityIncrease();
        testCase4_RemoveLineWithFreeItems();
        testCase5_MixedProductsSamePrice();
        testCase6_MixedProductsDifferentPrice();
        testCase7_PartialSetsNoFreeItems();
        testCase8_IgnoreBundle();
        testCase9_IgnoreWeightedProduct();
        testCase10_IgnoreComponents();
        testCase11_ZeroQuantity();
        testCase12_NegativeQuantityReturn();
        testCase13_MultipleCampaigns();
        testCase14_IncrementalQuantityChanges();
        testCase15_PartialReturnWithFreeItems();
        testCase16_MultipleLinesWithSameProductsAndPartialReturn();
        testCase17_ReturnLastLine();

        // Must come after every scenario call, because the summary is computed from whatever
        // results holds at this point.
        printSummary();
    }

    /**
     * CASE 1: Базовый тест - 3 колы, 1 бесплатная
     */
    private static void testCase1_SingleProductFullSet() {
        // Setup
        Order order = new Order();
        // Price 20, not a bundle and not weighed, so the line should qualify. With X=3 and Y=2,
        // three units make one full set and one unit free.
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 3 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(3.0));
        // The discount is attached to the line before order.recalculate(), which is what assigns
        // the free quantity checked below.
        line1.setDiscount(discount);

        // Recalculate
        order.recalculate();

        // Validate
        boolean passed = validateFreeQuantity(line1, Decimal.ONE, "3 колы → 1 бесплатная");
        // The order is kept in the result so printSummary can print its lines if this scenario
        // failed.
        results.add(new TestResult("TC1: Single product full set (3→1)", passed, order));
    }

    /**
     * CASE 2: Тест - уменьшаем количество с 3 до 1
     */
    private static void testCase2_EditQuantityDecrease() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 3 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(3.0));
        line1.setDiscount(discount);
        // The first recalculation gives the line one free unit. Recalculating after the edit must
        // clear it: 1 unit divided by X=3 is 0 full sets, so the check expects 0 rather than the
        // earlier value.
        order.recalculate();

        // Change quantity to 1
        line1.setQuantity(Decimal.ONE);
        order.recalculate();

        // Validate - no free items
        boolean passed = validateFreeQuantity(line1, Decimal.ZERO, "Изменение 3→1: freeQty=0");
        results.add(new TestResult("TC2: Edit quantity decrease (3→1)", passed, order));
    }
    
    /** 
     * CASE 3: Тест - увеличиваем количество с 1 до 5. Новый товар должен попасть в акцию
     */
    private static void testCase3_EditQuantityIncrease() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 1 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        // addOrderLine is given false and no quantity is set, so the line keeps the quantity
        // addOrderLine gave it. The next check expects that to produce no free units.
        line1.setDiscount(discount);
        order.recalculate();
        // The boolean returned here is discarded. A mismatch at this step only prints a FAIL
        // message and does not affect this scenario's result.
        validateFreeQuantity(line1, Decimal.ZERO, "Начало: 1 кола → 0 бесплатных");

        // Change quantity to 5
        line1.setQuantity(Decimal.make(5.0));
        // 5 units divided by X=3 is 1 full set, and 1 × (3 − 2) = 1 free unit. The two leftover
        // units do not form a set.
        order.recalculate();

        // Validate - 1 free item (5÷3=1)
        boolean passed = validateFreeQuantity(line1, Decimal.ONE, "Увеличение до 5 → 1 бесплатная");
        results.add(new TestResult("TC3: Edit quantity increase (1→5)", passed, order));
    }
    /**
     * CASE 4: Тест -  удаляем линию с бесплатными товарами
     */
    private static void testCase4_RemoveLineWithFreeItems() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 3 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(3.0));
        line1.setDiscount(discount);
        order.recalculate();

        // Remove the line
        order.removeOrderLine(line1);
        order.recalculate();

        // Validate - no discount lines remain
        boolean passed = order.getLines().isEmpty() ||
                order.getLines().stream().noneMatch(OrderLine::isEligibleForBuyXPayY);
        results.add(new TestResult("TC4: Remove line with free items", passed, order));
    }

    /**
     * CASE 5: Тест - разные продукты с одинаковой ценой
     */
    private static void testCase5_MixedProductsSamePrice() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Product sprite = createProduct("sprite", "Sprite", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 5 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(5.0));
        line1.setDiscount(discount);

        // Add 4 sprite
        OrderLine line2 = order.addOrderLine(sprite, false);
        line2.setQuantity(Decimal.make(4.0));
        // Both lines share the same Discount object, so one recalculation pools them: 5 + 4 = 9
        // units, which is 3 full sets and 3 free units in total.
        line2.setDiscount(discount);

        order.recalculate();

        // Validate - Cola: 1 free, Sprite: 2 free (LIFO)
        boolean passed = validateFreeQuantity(line1, Decimal.ONE, "Кола: 1 бесплатная") &&
                validateFreeQuantity(line2, Decimal.TWO, "Спрайт: 2 бесплатных (LIFO)");

        results.add(new TestResult("TC5: Mixed products same price (5+4)", passed, order));
    }

    /**
     * CASE 6: Тест - разные продукты с разной ценой.
     */
    private static void testCase6_MixedProductsDifferentPrice() {
        // Setup
        Order order = new Order();
        // Cola is cheaper here (15 against 20). The pool is again 9 units, giving 3 free units.
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(15.0), false, false);
        Product sprite = createProduct("sprite", "Sprite", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 5 cola (cheaper)
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(5.0));
        line1.setDiscount(discount);

        // Add 4 sprite
        OrderLine line2 = order.addOrderLine(sprite, false);
        line2.setQuantity(Decimal.make(4.0));
        line2.setDiscount(discount);

        order.recalculate();

        // Validate - Cola (cheaper): 5 items → 2 free, Sprite: 4 items → 1 free
        boolean passed = validateFreeQuantity(line1, Decimal.TWO, "Кола: 2 бесплатных (дешевле)") &&
                validateFreeQuantity(line2, Decimal.ONE, "Спрайт: 1 бесплатный");

        results.add(new TestResult("TC6: Mixed products different price (5+4)", passed, order));
    }

    /**
     * CASE 7: Тест - частичные сеты без бесплатных товаров.
     */
    private static void testCase7_PartialSetsNoFreeItems() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 2 cola (not a full set)
        OrderLine line1 = order.addOrderLine(cola, false);
        // 2 units are below X=3, so there is no complete set and no free unit.
        line1.setQuantity(Decimal.TWO);
        line1.setDiscount(discount);
        order.recalculate();

        // Validate - no free items
        boolean passed = validateFreeQuantity(line1, Decimal.ZERO, "2 колы → 0 бесплатных");
        results.add(new TestResult("TC7: Partial sets (2 items)", passed, order));
    }

    /**
     * CASE 8: Тест - бандл - комбо - товар, должен просто игнорироваться.
     */
    private static void testCase8_IgnoreBundle() {
        // Setup
        Order order = new Order();
        // Passing true makes createProduct set the product type to "7". The scenario expects that
        // type to keep the line out of the discount even though 3 units would form a full set.
        Product bundle = createProduct("bundle", "Meal Bundle", Decimal.make(50.0), true, false); // isBundle=true
        Discount discount = createDiscount3for2();

        // Add 3 bundles
        OrderLine line1 = order.addOrderLine(bundle, false);
        line1.setQuantity(Decimal.make(3.0));
        line1.setDiscount(discount);
        order.recalculate();

        // Validate - bundle should be ignored
        boolean passed = validateFreeQuantity(line1, Decimal.ZERO, "Бандл игнорируется");
        results.add(new TestResult("TC8: Ignore bundle product", passed, order));
    }

    /**
     * CASE 9: Тест - весовой продукт
     */
    private static void testCase9_IgnoreWeightedProduct() {
        // Setup
        Order order = new Order();
        // Passing true makes createProduct set abcCode to "W". The fractional quantity 2.7 below
        // is what a weighed line carries, and the scenario expects no free units for it.
        Product cheese = createProduct("cheese", "Cheese", Decimal.make(100.0), false, true); // isWeigh=true
        Discount discount = createDiscount3for2();

        // Add 2.7 kg of cheese
        OrderLine line1 = order.addOrderLine(cheese, false);
        line1.setQuantity(Decimal.make(2.7));
        line1.setDiscount(discount);
        order.recalculate();

        // Validate - weighted products should be ignored
        boolean passed = validateFreeQuantity(line1, Decimal.ZERO, "Весовой товар игнорируется");
        results.add(new TestResult("TC9: Ignore weighted product", passed, order));
    }

    /**
     * CASE 10: Тест - компоненты (детали, составные части) должны просто игнорироваться.
     */
    private static void testCase10_IgnoreComponents() {
        // Setup
        Order order = new Order();
        Product parentProduct = createProduct("parent", "Parent", Decimal.make(30.0), false, false);
        Product componentProduct = createProduct("comp", "Component", Decimal.make(10.0), false, false);
        Discount discount = createDiscount3for2();

        // Create line with components
        OrderLine parentLine = new OrderLine();
        parentLine.setProduct(parentProduct);
        parentLine.setQuantity(Decimal.make(3.0));
        parentLine.setPrice(Decimal.make(30.0));
        parentLine.setDiscount(discount);

        OrderLine componentLine = new OrderLine();
        componentLine.setProduct(componentProduct);
        componentLine.setQuantity(Decimal.make(3.0));
        componentLine.setPrice(Decimal.make(10.0));
        // The component line exists only in the parent's component list. It is never added to
        // order.getLines(), and it has no discount of its own.
        parentLine.setComponents(Arrays.asList(componentLine));

        // Only the parent goes into the order's line list. The expected result is 3 units / X=3 =
        // 1 free unit on the parent and 0 on the component.
        order.getLines().add(parentLine);
        order.recalculate();

        // Validate - parent gets free items, components are ignored
        boolean passed = validateFreeQuantity(parentLine, Decimal.ONE, "Родитель: 1 бесплатная") &&
                validateFreeQuantity(componentLine, Decimal.ZERO, "Компонент: игнорируется");
        results.add(new TestResult("TC10: Ignore components", passed, order));
    }

    /**
     * CASE 11: Тест - нулевое количество.
     */
    private static void testCase11_ZeroQuantity() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add line with zero quantity
        OrderLine line1 = order.addOrderLine(cola, false);
        // Zero units can form no set, so the expected free quantity is 0.
        line1.setQuantity(Decimal.ZERO);
        line1.setDiscount(discount);
        order.recalculate();

        // Validate - no items, no free items
        boolean passed = validateFreeQuantity(line1, Decimal.ZERO, "quantity=0 → freeQty=0");
        results.add(new TestResult("TC11: Zero quantity", passed, order));
    }

    /**
     * CASE 12: Тест - отрицательное количество.
     */
    private static void testCase12_NegativeQuantityReturn() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 3 cola
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(3.0));
        line1.setDiscount(discount);
        order.recalculate();

        // Return 2 cola (create new line with negative quantity)
        OrderLine returnLine = new OrderLine();
        returnLine.setProduct(cola);
        returnLine.setQuantity(Decimal.make(-2.0)); // negative
        returnLine.setPrice(Decimal.make(20.0));
        returnLine.setDiscount(discount);
        order.getLines().add(returnLine);

        // After this recalculation the pooled net quantity is 3 − 2 = 1, below X=3, so the free
        // unit from the first recalculation must be taken away.
        order.recalculate();

        // Validate - no free items for negative quantities
        boolean passed = line1.getFreeQuantity().isEqual(Decimal.ZERO) &&
                returnLine.getFreeQuantity().isEqual(Decimal.ZERO);
        results.add(new TestResult("TC12: Negative quantity (return)", passed, order));
    }

    /**
     * CASE 13: Тест - несколько акций.
     */
    private static void testCase13_MultipleCampaigns() {
        // Setup
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Product chips = createProduct("chips", "Chips", Decimal.make(15.0), false, false);
        // The two discounts have different ids and different Y values, so each line's units are
        // counted only against its own campaign.
        Discount discount1 = createDiscount(1L, 3, 2); // 3x2
        Discount discount2 = createDiscount(2L, 3, 1); // 3x1

        // Add 4 cola with campaign 1
        OrderLine line1 = order.addOrderLine(cola, false);
        line1.setQuantity(Decimal.make(4.0));
        line1.setDiscount(discount1);

        // Add 3 chips with campaign 2
        OrderLine line2 = order.addOrderLine(chips, false);
        line2.setQuantity(Decimal.make(3.0));
        line2.setDiscount(discount2);

        order.recalculate();

        // Validate - each campaign processed independently
        boolean passed = validateFreeQuantity(line1, Decimal.ONE, "Кола (кампания 1): 1 бесплатная") &&
                validateFreeQuantity(line2, Decimal.TWO, "Чипсы (кампания 2): 2 бесплатных");
        results.add(new TestResult("TC13: Multiple independent campaigns", passed, order));
    }

    /**
     * CASE 14: Тест - инкрементальные изменения количества.
     */
    private static void testCase14_IncrementalQuantityChanges() {
        System.out.println("\n--- TC14: Incremental quantity changes (step-by-step adding) ---");

        // Create order with Y=2
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Step 1: Add 1 colas
        OrderLine line1 = order.addOrderLine(cola, true);
        line1.setDiscount(discount);
        order.recalculate();

        // Step 1: Add 1 colas
        OrderLine line2 = order.addOrderLine(cola, true);
        line2.setDiscount(discount);
        order.recalculate();

        // Step 1: Add 1 colas
        OrderLine line3 = order.addOrderLine(cola, true);
        line3.setDiscount(discount);
        order.recalculate();


        // Free quantities are summed across all three lines because the expectation covers only
        // the total, not which line holds it. toInteger turns each Decimal into an int before
        // adding.
        boolean step1Passed = line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger() == 1; // Freqty=1, total-1
        System.out.println("  Step 1 (3 lines × qty=1): " + (step1Passed ? "✓ PASS" : "✗ FAIL") +
                " | Total free: " + (line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger()));

        // The total becomes 1 + 2 + 1 = 4 units, still 1 full set, so the expected total stays at
        // 1.
        line2.setQuantity(Decimal.TWO);
        order.recalculate();
        boolean step2Passed = line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger() == 1; // Freqty=1, total-1
        System.out.println("  Step 2 (qty 1→2 on line2): " + (step2Passed ? "✓ PASS" : "✗ FAIL") +
                " | Total free: " + (line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger()));


        // The total becomes 5 units: 1 full set with 2 left over, so the expected total is still
        // 1.
        line2.setQuantity(Decimal.make(3.0));
        order.recalculate();

        boolean step3Passed = line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger() == 1; // Freqty=1, total-1
        System.out.println("  Step 3 (qty 2→3 on line2): " + (step3Passed ? "✓ PASS" : "✗ FAIL") +
                " | Total free: " + (line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger()));

        // The total becomes 6 units, exactly 2 full sets, so the expected free total rises to 2.
        line2.setQuantity(Decimal.make(4.0));
        order.recalculate();

        boolean step4Passed = line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger() == 2; // total free = 2
        System.out.println("  Step 4 (qty 3→4 on line2): " + (step4Passed ? "✓ PASS" : "✗ FAIL") +
                " | Total free: " + (line1.getFreeQuantity().toInteger() + line2.getFreeQuantity().toInteger() + line3.getFreeQuantity().toInteger()));


        // print all order lines
        System.out.println("Printing all lines which order now have:");
        // One-based line counter used only in the printout below.
        int x = 1;
        for (OrderLine orderLine : order.getLines()) {
            // Component lines print their parent's hash code and other lines print their own, so
            // lines that belong together show the same number.
            int orderLineParent = orderLine.getParent() != null ? orderLine.getParent().hashCode() : orderLine.hashCode();
            System.out.println("    Line " + x + " = " + orderLine.getText() + " qty = " + orderLine.getQuantity() + "  freeQty = "  + orderLine.getFreeQuantity() + " isFree = " + orderLine.isFreeLine() + "  parent = " + orderLineParent);
            x++;
        }

        boolean passed = step1Passed && step2Passed && step3Passed && step4Passed;
        results.add(new TestResult("TC14: Incremental quantity changes", passed, order));
    }

    /**
     * TC15: Partial return with free items
     * Buy 6 colas (X=3, Y=2), pay for 4, get 2 free
     * Then return 2 colas
     */
    private static void testCase15_PartialReturnWithFreeItems() {
        System.out.println("\n--- TC15: Partial return with free items ---");

        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        OrderLine line1 = order.addOrderLine(cola, true);
        line1.setQuantity(Decimal.make(6.0));
        line1.setDiscount(discount);
        // line1 is recalculated on its own before the order-wide pass, which then assigns the free
        // quantity checked below.
        line1.recalculate();
        order.recalculate();

        System.out.println("  After adding 6 colas: freeQty=" + line1.getFreeQuantity());
        // 6 units / X=3 = 2 full sets, which gives 2 free units on the single line.
        boolean step1 = line1.getFreeQuantity().isEqual(Decimal.TWO); // 6/3 = 2 free

        OrderLine line2 = new OrderLine();
        line2.setProduct(cola);
        line2.setQuantity(Decimal.make(-2.0)); // return 2
        line2.setPrice(Decimal.make(20.0));
        line2.setDiscount(discount);
        // The return line is recalculated before it is added to the order. The order-wide
        // recalculation after it redistributes the free units.
        line2.recalculate();
        order.getLines().add(line2);
        order.recalculate();

        // Now 4 colas: 1 free (4/3=1)
        int totalFree = order.getLines().stream()
                .mapToInt(l -> l.getFreeQuantity().toInteger())
                .sum();
        System.out.println("  After returning 2 colas: total freeQty=" + totalFree);
        boolean step2 = totalFree == 1; // 4/3=1

        boolean passed = step1 && step2;
        results.add(new TestResult("TC15: Partial return with free items", passed, order));
    }

    /**
     * TC16: Multiple lines with same products and partial return
     * Buy: 1 cola + 1 cola + 1 cola (X=3, Y=2)
     * Then turn the first line into a return of 1 cola
     */
    private static void testCase16_MultipleLinesWithSameProductsAndPartialReturn() {
        System.out.println("\n--- TC16: Multiple lines with same products and partial return ---");

        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 3 colas
        OrderLine line1 = order.addOrderLine(cola, true);
        line1.setQuantity(Decimal.make(1.0));
        line1.setDiscount(discount);
        order.recalculate();

        OrderLine line2 = order.addOrderLine(cola, true);
        line2.setQuantity(Decimal.make(1.0));
        line2.setDiscount(discount);
        order.recalculate();

        OrderLine line3 = order.addOrderLine(cola, true);
        line3.setQuantity(Decimal.make(1.0));
        line3.setDiscount(discount);
        order.recalculate();

        System.out.println("  After adding 3 colas: freeQty=" + line1.getFreeQuantity());
        // After three one-unit lines there is one full set, and the expectation places that single
        // free unit on the first line added.
        boolean step1 = line1.getFreeQuantity().isEqual(Decimal.ONE); // 3/3 = 1 free

        // Whatever line sits at index 0 of the line list after the recalculations is turned into a
        // one-unit return. The net is −1 + 1 + 1 = 1 unit, below X=3.
        order.getLines().get(0).setQuantity(Decimal.make(-1.0)); // return
        order.recalculate();
        // Summed across all lines, so a free unit left behind on any line makes the check fail.
        int totalFree = order.getLines().stream()
                .mapToInt(l -> l.getFreeQuantity().toInteger())
                .sum();
        System.out.println("  After returning 1 colas: total freeQty=" + totalFree);
        boolean step2 = totalFree == 0; // no full set left

        boolean passed = step1 && step2;
        results.add(new TestResult("TC16: Multiple lines with same products and partial return", passed, order));
    }

    /**
     * TC17: Return last line after reaching threshold
     * Buy 4 lines of the same product
     * Return last line
     */
    private static void testCase17_ReturnLastLine() {
        Order order = new Order();
        Product cola = createProduct("coke", "Coca-Cola", Decimal.make(20.0), false, false);
        Discount discount = createDiscount3for2();

        // Add 4 colas
        for (int i = 0; i < 4; i++) {
            OrderLine line = order.addOrderLine(cola, true);
            line.setDiscount(discount);
            order.recalculate();
        }

        int totalFree = order.getLines().stream()
                .mapToInt(l -> l.getFreeQuantity().toInteger())
                .sum();
        System.out.println("  After 4 lines: total freeQty=" + totalFree);
        // One unit per line gives 4 units, which is 1 full set with 1 unit left over, so 1 free
        // unit is expected.
        boolean step1 = totalFree == 1; // 4 colas = 1 free

        // Return last line
        order.getLines().get(3).setQuantity(Decimal.make(-1.0));
        order.recalculate();

        int totalFreeAfter = order.getLines().stream()
                .mapToInt(l -> l.getFreeQuantity().toInteger())
                .sum();
        System.out.println("  After return last line: total freeQty=" + totalFreeAfter);
        boolean step2 = totalFreeAfter == 0;

        boolean passed = step1 && step2;
        results.add(new TestResult("TC17: Return last line after 4 additions", passed, order));
    }
    /**
     * Validates that a line has the expected free quantity.
     */
    private static boolean validateFreeQuantity(OrderLine line, Decimal expected, String testMessage) {
        Decimal actual = line.getFreeQuantity();
        // A null free quantity counts as a failure instead of throwing. isEqual then compares the
        // Decimal values.
        boolean passed = actual != null && actual.isEqual(expected);

        // Diagnostics are printed only on failure, so passing checks add no output beyond the PASS
        // line printed by TestResult.
        if (!passed) {
            System.out.println("  ✗ FAIL: " + testMessage);
            System.out.println("    Expected: " + expected + ", Actual: " + actual);
            System.out.println("    Line: qty=" + line.getQuantity() +
                    ", product=" + (line.getProduct() != null ? line.getProduct().getId() : "N/A"));
        }

        return passed;
    }

    /**
     * Creates a test product.
     */
    private static Product createProduct(String id, String name, Decimal price, boolean isBundle, boolean isWeigh) {
        // The id is reused as the barcode, and the alternative price is set to the same value as
        // the price.
        Product product = new Product();
        product.setId(id);
        product.setBarcode(id);
        product.setName(name);
        product.setPrice(price);
        product.setAlternativePrice(price);
        product.setVat(25.0);
        // The bundle flag is carried only as type "7", and any other product gets type "0". The
        // bundle scenario relies on this value.
        product.setType(isBundle ? "7" : "0");
        // The weighed flag is carried only as abcCode "W", and an empty code otherwise. The
        // weighed-product scenario relies on this value.
        product.setAbcCode(isWeigh ? "W" : "");
        return product;
    }

    /**
     * Creates a standard X=3, Y=2 discount.
     */
    private static Discount createDiscount3for2() {
        // Id 100 keeps this shared 3-for-2 discount apart from ids 1 and 2 used in the
        // multiple-campaign scenario.
        return createDiscount(100L, 3, 2);
    }

    /**
     * Creates a discount with specified X and Y.
     */
    private static Discount createDiscount(long id, int x, int y) {
        Discount discount = new Discount();
        discount.setId(id);
        // The X_FOR_Y context, together with the X and Y quantities, marks this discount as
        // buy-X-pay-Y. Percent and amount are zeroed, and the scenarios check only free
        // quantities.
        discount.setContext(DiscountContext.X_FOR_Y);
        discount.setType(Discount.TYPE_PERCENT);
        discount.setSource(DiscountSource.DISCOUNT);
        discount.setXQuantity(x);
        discount.setYQuantity(y);
        discount.setPercent(Decimal.ZERO);
        discount.setAmount(Decimal.ZERO);
        return discount;
    }

    /**
     * Prints test summary.
     */
    private static void printSummary() {
        System.out.println("\n==========================================");
        System.out.println("  TEST SUMMARY");
        System.out.println("==========================================");

        // Stream count returns a long, so it is cast to int. Failures are then derived as the list
        // size minus the passes.
        int passed = (int) results.stream().filter(TestResult::isPassed).count();
        int failed = results.size() - passed;

        System.out.println("Total tests: " + results.size());
        System.out.println("Passed:      " + passed + " ✅");
        System.out.println("Failed:      " + failed + " ❌");
        System.out.println();

        // Only failed scenarios get their stored order printed, to keep the summary short when
        // most pass.
        if (failed > 0) {
            System.out.println("FAILED TESTS:");
            System.out.println("------------------------------------------");
            for (TestResult result : results) {
                if (!result.passed) {
                    System.out.println("  ❌ " + result.testName);
                    System.out.println("     Order state:");
                    visualizeOrder(result.order);
                }
            }
        } else {
            System.out.println("🎉 ALL TESTS PASSED! 🎉");
        }

        System.out.println("\n==========================================");
    }

    /**
     * Visualizes an order for debugging.
     */
    private static void visualizeOrder(Order order) {
        // A null or empty line list prints a placeholder and returns before the loop.
        if (order.getLines() == null || order.getLines().isEmpty()) {
            System.out.println("     [empty order]");
            return;
        }

        int count = 0;
        for (OrderLine line : order.getLines()) {
            // The post-increment lets entries 0 to 9 print. The eleventh entry prints the "more
            // lines" marker and ends the loop, so at most 10 lines are shown.
            if (count++ >= 10) {
                System.out.println("     ... (more lines)");
                break;
            }

            String productId = line.getProduct() != null ? line.getProduct().getId() : "N/A";
            // Free info appears only when the free quantity is positive, so zero-free lines print
            // just product and quantity.
            boolean hasFree = line.getFreeQuantity().isPositive();
            String freeInfo = hasFree ? " [FREE=" + line.getFreeQuantity() + "]" : "";
            String lineInfo = "";
            // A line with a parent is labelled a component first, so the free-line label only
            // applies to top-level lines.
            if (line.getParent() != null) {
                lineInfo = " (component)";
            } else if (line.isFreeLine()) {
                lineInfo = " (FREE LINE)";
            }

            System.out.println(String.format("     • %s: qty=%s%s%s",
                    productId,
                    line.getQuantity(),
                    freeInfo,
                    lineInfo));
        }
    }

    /**
     * Test result wrapper.
     */
    private static class TestResult {
        final String testName;
        final boolean passed;
        final Order order;

        TestResult(String testName, boolean passed, Order order) {
            this.testName = testName;
            this.passed = passed;
            this.order = order;

            // The outcome is printed as soon as the result is created, so each PASS or FAIL line
            // appears right after that scenario's own diagnostics.
            System.out.println("  " + (passed ? "✓ PASS" : "✗ FAIL") + ": " + testName);
        }

        boolean isPassed() {
            return passed;
        }
    }
}
