package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class WFMB_EU extends Product {
    public WFMB_EU(int type) {
        super(type);
    }
}
