package fr.welmevio.solemwf.data_model.products;

/**
 * A product of its own class, so that the screens can tell it apart.
 */
public class BLIP extends Product {
    public BLIP(int type) {
        super(type);
    }
}
