package fr.welmevio.solemwf.com.events;

import fr.welmevio.solemwf.data_model.products.Product;

/**
 * Posted on the EventBus when an exchange with a product ends: 4 success, 1 failure.
 */
public class ProductEvent {
    public final Product product;
    public final int type;

    public ProductEvent(Product product, int type) {
        this.product = product;
        this.type = type;
    }
}
