package io.renbeza.client;

/**
 * Resource id constants; the values must match the ids generated for these resources.
 */
public final class R$string {
    public static final int renbeza__action_transaction = 2131821694;
    public static final int renbeza__uri_scheme = 2131821697;
    public R$string() {
    }
}
