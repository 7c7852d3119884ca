/*
 * A Named object that also carries a value.
 */
package app.util;

public interface NamedValue extends Named {
    Object getValue();
}
