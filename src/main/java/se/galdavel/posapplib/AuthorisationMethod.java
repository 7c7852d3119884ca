package se.galdavel.posapplib;

public enum AuthorisationMethod {
    /**
     * Read by exact constant name, so renaming a constant makes matching values arrive as null.
     */
    ONLINE, OFFLINE
}
