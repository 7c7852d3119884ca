package se.galdavel.posapplib;

/**
 * Who approved the transaction: the host online, or the terminal standing in for it.
 */
public enum AuthorisingEntity {
    /**
     * Read by exact constant name, so renaming a constant makes matching values arrive as null.
     */
    ONLINE, STAND_IN
}
