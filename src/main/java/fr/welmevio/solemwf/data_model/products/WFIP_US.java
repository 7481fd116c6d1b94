package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class WFIP_US extends Product {
    public WFIP_US(int type) {
        super(type);
    }
}
