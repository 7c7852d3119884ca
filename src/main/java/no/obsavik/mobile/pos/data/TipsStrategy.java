/*
 * Tips strategy choices V1 and V2, whose toString returns a label equal to the constant's name.
 */
package no.obsavik.mobile.pos.data;

public enum TipsStrategy {
    V1("V1"),
    V2("V2");

    private final String type;

    TipsStrategy(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
