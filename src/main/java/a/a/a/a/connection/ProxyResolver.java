package a.a.a.a.connection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up named constants through the constant factory.
 */
public final class ProxyResolver {

    /**
     * Resolve an interface instance or variable/type instance to corresponding [NamedConstant].
     */
    public static final @Nullable Object 
            resolveInterface(final @NotNull Object value) {
        // Values that are already NamedConstant are returned unchanged.
        if (value instanceof NamedConstant) return value;
        final Class<?>[] interfaces = value.getClass().getInterfaces();
        // Only values implementing exactly one interface are resolved, keyed by their toString; a
        // failed lookup gives null.
        if (interfaces.length == 1) {
            try {
                return ConstantFactory.INSTANCE.resolve(interfaces[0], value.toString());
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Resolve a value or variable to corresponding constant of the given type.
     */
    public static final <T> T 
            resolveValue(final @NotNull String value, final @NotNull Class<T> type) {
        // Unlike resolveInterface, a lookup failure is not caught here.
        return ConstantFactory.INSTANCE.resolve(type, value);
    }

}
