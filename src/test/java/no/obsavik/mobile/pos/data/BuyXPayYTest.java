package no.obsavik.mobile.pos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BuyXPayYTest {

    private static Product product(String id, double price) {
        Product product = new Product();
        product.setId(id);
        product.setName(id);
        product.setPrice(Decimal.make(price));
        product.setVat(25.0);
        return product;
    }

    private static Discount threeForTwo(long id) {
        Discount discount = new Discount();
        discount.setId(id);
        discount.setContext(DiscountContext.X_FOR_Y);
        discount.setSource(DiscountSource.DISCOUNT);
        discount.setXQuantity(3);
        discount.setYQuantity(2);
        discount.setPercent(Decimal.ZERO);
        discount.setAmount(Decimal.ZERO);
        return discount;
    }

    @Test
    public void theSuitesCasesAllPass() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            BuyXPayYTestSuite.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String report = new String(captured.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("ALL TESTS PASSED"));
    }

    @Test
    public void theFreeUnitsComeOffTheOrderTotal() {
        Order order = new Order();
        OrderLine cola = order.addOrderLine(product("cola", 20), false);
        cola.setQuantity(Decimal.make(3));
        cola.setDiscount(threeForTwo(1));
        order.recalculate();

        assertTrue(cola.getFreeQuantity().isEqual(Decimal.ONE));
        assertTrue(order.getAmount(false).isEqual(Decimal.make(40)));
    }

    @Test
    public void aPooledSetTakesAnotherUnitThanTheOnesAlreadyFree() {
        Order order = new Order();
        Discount campaign = threeForTwo(1);
        OrderLine first = order.addOrderLine(product("a", 10), false);
        first.setDiscount(campaign);
        OrderLine more = order.addOrderLine(product("a", 10), false);
        more.setQuantity(Decimal.make(3));
        more.setDiscount(campaign);
        OrderLine b = order.addOrderLine(product("b", 20), false);
        b.setQuantity(Decimal.TWO);
        b.setDiscount(campaign);
        order.recalculate();

        // four a make one set, its free unit on the first line; the a left over and both b pool
        // into a second set, whose cheapest unit is that a on the later line
        assertTrue(first.getFreeQuantity().isEqual(Decimal.ONE));
        assertTrue(more.getFreeQuantity().isEqual(Decimal.ONE));
        assertTrue(b.getFreeQuantity().isZero());
    }

    @Test
    public void linesOfOtherCampaignsOrWithoutCampaignAreNotPooled() {
        Order order = new Order();
        OrderLine a = order.addOrderLine(product("a", 10), false);
        a.setQuantity(Decimal.TWO);
        a.setDiscount(threeForTwo(1));
        OrderLine b = order.addOrderLine(product("b", 10), false);
        b.setQuantity(Decimal.ONE);
        b.setDiscount(threeForTwo(2));
        OrderLine plain = order.addOrderLine(product("c", 10), false);
        plain.setQuantity(Decimal.make(5));
        order.recalculate();

        assertTrue(a.getFreeQuantity().isZero());
        assertTrue(b.getFreeQuantity().isZero());
        assertTrue(plain.getFreeQuantity().isZero());
        assertEquals(0, order.getAmount(false).compareTo(Decimal.make(80)));
    }
}
