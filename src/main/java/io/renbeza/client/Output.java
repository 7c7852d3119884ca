/*
 * Renders an object as a chosen OutputType; both shorter overloads pass null for the omitted
 * level, indent and prefix and call the four-argument form.
 */
package io.renbeza.client;

public interface Output {

    default <T> T toOutput(OutputType<T> type) {
        return toOutput(type, null, null, null);
    }

    default <T> T toOutput(OutputType<T> type, Integer level) {
        return toOutput(type, level, null, null);
    }

    <T> T toOutput(OutputType<T> type, Integer level, Integer indent, String prefix);

}
