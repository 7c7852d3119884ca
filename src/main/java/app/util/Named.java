/*
 * Something exposing a name string through getName.
 */
package app.util;

public interface Named {

    String getName();
}
