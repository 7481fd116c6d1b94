package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class BLIS extends Product {
    public BLIS(int type) {
        super(type);
    }
}
