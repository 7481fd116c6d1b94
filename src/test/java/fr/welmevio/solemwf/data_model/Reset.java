package fr.welmevio.solemwf.data_model;

import java.lang.reflect.Field;

/**
 * Forgets the singletons that a previous test made, as a new start of the app does.
 */
public class Reset {
    public static void singleton(Class<?> owner) {
        try {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
