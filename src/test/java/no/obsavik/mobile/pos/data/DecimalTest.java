package no.obsavik.mobile.pos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.RoundingMode;

import no.obsavik.mobile.pos.json.Json;

import org.junit.Test;

public class DecimalTest {

    @Test
    public void moneyArithmeticIsExactWhereDoublesAreNot() {
        assertEquals("0.3", Decimal.make(0.1).add(Decimal.make(0.2)).toString());
        assertEquals("1.00", Decimal.make("3.10").subtract(Decimal.make("2.10")).toString());
        assertTrue(Decimal.make("1.00").isEqual(Decimal.ONE));
        assertEquals(Decimal.make("2.50"), Decimal.make(2.5));
        assertEquals(Decimal.make("2.50").hashCode(), Decimal.make(2.5).hashCode());
    }

    @Test
    public void divisionKeepsTenDecimalsAndRoundsHalfUp() {
        // 125 incl. 25 % VAT is 100 net; 100 / 3 is cut at ten decimals.
        assertEquals("100", Decimal.make(125).divide(Decimal.make(1.25)).toString());
        assertEquals("33.3333333333", Decimal.make(100).divide(Decimal.make(3)).toString());
        assertEquals("0.6666666667", Decimal.make(2).divide(Decimal.make(3)).toString());
    }

    @Test
    public void scaleRoundsHalfUpByDefault() {
        assertEquals("2.35", Decimal.make("2.345").setScale(2).toString());
        assertEquals("2.34", Decimal.make("2.345").setScale(2, RoundingMode.HALF_EVEN).toString());
        assertEquals("-2.35", Decimal.make("-2.345").setScale(2).toString());
    }

    @Test
    public void comparisonsAndSigns() {
        Decimal five = Decimal.make(5);
        assertTrue(five.isGreater(Decimal.make(4.99)));
        assertTrue(five.isGreaterOrEqual(Decimal.make("5.00")));
        assertTrue(five.isLessOrEqual(five));
        assertFalse(five.isLess(five));
        assertTrue(Decimal.ZERO.isZero());
        assertFalse(Decimal.ZERO.isPositive());
        assertTrue(Decimal.NEGATIVE_ONE.isNegative());
        assertEquals(7, Decimal.make(7.9).toInteger());
    }

    @Test
    public void jsonCarriesTheExactValueAsANumber() {
        String json = Json.toJson(Decimal.make("19.90"));
        assertEquals("19.90", json);
        assertEquals(Decimal.make("19.9"), Json.fromJson(json, Decimal.class));
        assertEquals(Decimal.make("12.5"), Json.fromJson("\"12.5\"", Decimal.class));
    }
}
