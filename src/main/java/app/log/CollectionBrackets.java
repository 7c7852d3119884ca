/*
 * Holds one shared triple for listing collections: open bracket "[", close bracket "]" and
 * separator ", ".
 */
package app.log;

import kotlin.Triple;

public final class CollectionBrackets {

    private static final Triple<String, String, String> DEFAULT_BRACKETS = new Triple<>("[", "]", ", ");

    public static final Triple getDefaultBrackets() {
        return DEFAULT_BRACKETS;
    }
}
