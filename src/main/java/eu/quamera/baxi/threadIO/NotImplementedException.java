package eu.quamera.baxi.threadIO;

/**
 * Thrown by the Message getters that a subclass does not provide.
 */
public class NotImplementedException extends RuntimeException {

    /**
     * Unchecked, so the Message getters need no throws clause.
     */
    public NotImplementedException() {
        super("Not implemented");
    }
}
