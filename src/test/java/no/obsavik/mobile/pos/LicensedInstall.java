package no.obsavik.mobile.pos;

import java.util.ArrayList;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Test setup: an install that was activated (a licence and a shop stored), working offline with an
 * empty cart and no terminals yet, and the products it sells.
 */
public final class LicensedInstall {

    private LicensedInstall() {
    }

    public static void offline() {
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        CardTerminalFactory.instance = null;
        DbAPI.Parameters.putString("CHAIN_ID", "1");
        DbAPI.Parameters.putString("BASE_URL", "http://127.0.0.1:8089");
        DbAPI.Parameters.putString("LICENSE", "ABCDE-FGHIJ-KLMNO-PQRST");
        DbAPI.Parameters.putString("SHOP_ID", "101");
        DbAPI.Parameters.putBoolean("OFFLINE_MODE", true);
    }

    public static Product product(String id, String name, String barcode, double price) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        product.setBarcode(barcode);
        product.setPrice(Decimal.make(price));
        product.setVat(25.0);
        DbAPI.saveOrUpdate(product);
        return product;
    }
}
