package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class WFIP_EU extends Product {
    public WFIP_EU(int type) {
        super(type);
    }
}
