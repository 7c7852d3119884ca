/*
 * Gives Scheme a hash and an equality that both depend on the id alone, so the two always agree.
 */
package app.capabilities.output;

import io.renbeza.client.domain.Scheme;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identity extensions for scheme.
 */
public final class SchemeIdentity {

    /**
     * The constructor is private, so INSTANCE is the only instance.
     */
    private SchemeIdentity() {}

    public static final @NotNull SchemeIdentity INSTANCE = new SchemeIdentity();

    /**
     * Hash and equality both use only id.
     */
    public static int hashScheme(final @NotNull Scheme scheme) {
        // Objects.hash of id 7 gives 31 + 7 = 38, so schemes with the same id hash alike.
        return Objects.hash(
                scheme.getId()
        );
    }

    public static boolean equalsScheme(
            final @NotNull Scheme scheme, 
            final Object other) {
        if (!(other instanceof Scheme)) return false;
        // The same reference returns true before the ids are compared.
        if (scheme == (Scheme) other) return true;
        // Other fields are ignored, so schemes that differ only in their second value compare
        // equal.
        return scheme.getId() == ((Scheme) other).getId();

    }

}
