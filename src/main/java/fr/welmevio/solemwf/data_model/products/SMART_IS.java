package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class SMART_IS extends Product {
    public SMART_IS(int type) {
        super(type);
    }
}
