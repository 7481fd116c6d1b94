package fr.welmevio.solemwf.com.events;

import fr.welmevio.solemwf.data_model.products.Product;

/**
 * Posted on the EventBus by the Bluetooth scanner: 1 a product was found or changed, 2 the
 * adapter was switched on, 3 it was switched off.
 */
public class BluetoothEvent {
    public final Product product;
    public final int type;
    public final Object extra;

    public BluetoothEvent(Product product, int type, Object extra) {
        this.product = product;
        this.type = type;
        this.extra = extra;
    }
}
