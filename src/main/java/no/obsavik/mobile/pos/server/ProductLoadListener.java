/*
 * Callback interface through which code receives a Product once it has been loaded.
 */
package no.obsavik.mobile.pos.server;

import no.obsavik.mobile.pos.data.Product;

public interface ProductLoadListener {
    void onProductLoaded(Product product);
}
