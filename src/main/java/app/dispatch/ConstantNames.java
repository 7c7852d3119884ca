/*
 * Maps constant values back to the names of the public fields that hold them, so a number can be
 * shown by name. The constructor scans each given object's public fields once by reflection and
 * fills a value-to-name map. After that, describe reads only that map.
 */
package app.dispatch;

import java.lang.reflect.Field;
import java.util.HashMap;

import kotlin.Pair;

public final class ConstantNames<T> {
    private final Class<T> type;
    private final HashMap<T, String> namesByValue;

    public ConstantNames(Class<T> type, Object... instances) {
        this.type = type;
        namesByValue = new HashMap<>();
        for (Object instance : instances) {
            registerConstants(instance);
        }
    }

    // Registers the names of public fields of at least four characters whose type matches the type or its counterpart.
    private final void registerConstants(Object instance) {
        try {
            for (Field field : instance.getClass().getFields()) {
                if (field.getName().length() >= 4) {
                    Pair pair = PrimitiveWrappers.INSTANCE.pairWithCounterpart(type);
                    Class primitive = (Class) pair.component1();
                    Class boxed = (Class) pair.component2();
                    if (primitive.isAssignableFrom(field.getType()) || boxed != null && boxed.isAssignableFrom(field.getType())) {
                        // field.get(null) reads the field statically. An instance field here would
                        // make get throw NullPointerException, which the catch below rethrows.
                        Object value = field.get(null);
                        // When two fields hold the same value, the one scanned later wins, so the
                        // order of fields and of constructor arguments decides the name.
                        namesByValue.put((T) value, field.getName());
                    }
                }
            }
        } catch (Throwable thrown) {
            // rethrow$ throws the original Throwable unwrapped, including checked ones such as
            // IllegalAccessException, without this method declaring them.
            throw rethrow$(thrown);
        }
    }

    public final String describe(T value, boolean includeKey) {
        // If value 3 is registered as "DONE", describe gives "DONE", or "3=DONE" when includeKey
        // is true. An unregistered value falls back to its toString, and null gives null.
        String name = namesByValue.get(value);
        if (name != null) {
            if (includeKey) {
                name = value + "=" + name;
            }
            if (name != null) {
                return name;
            }
        }
        if (value != null) {
            name = value.toString();
        } else {
            name = null;
        }
        return name;
    }

    private static <E extends Throwable> RuntimeException rethrow$(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
