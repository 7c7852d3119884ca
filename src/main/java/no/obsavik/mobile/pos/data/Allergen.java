/*
 * Fixed allergen list in which each entry maps to a code from one to fourteen, equal to its
 * ordinal plus one.
 */
package no.obsavik.mobile.pos.data;

public enum Allergen {
    GLUTEN(1),
    EGGS(2),
    FISH(3),
    CRUSTACEANS(4),
    PEANUT(5),
    SOY(6),
    CELERY(7),
    MILK(8),
    NUTS(9),
    MUSTARD(10),
    SESAME(11),
    SULPHUR(12),
    LUPIN(13),
    MOLLUSCS(14);

    private int value;

    Allergen(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order; from(8) gives MILK, and any code outside 1–14 throws
     * IllegalArgumentException.
     */
    public static Allergen from(int value) {
        for (Allergen allergen : Allergen.values()) {
            if (allergen.getValue() == value) {
                return allergen;
            }
        }
        throw new IllegalArgumentException("Allergen not found.");
    }
}
