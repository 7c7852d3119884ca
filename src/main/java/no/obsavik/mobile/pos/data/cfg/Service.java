/*
 * Enum of service ids used as the string keys of Environment.services; id() gives the key and
 * forId maps a key back.
 */
package no.obsavik.mobile.pos.data.cfg;

public enum Service {

    APOS("apos"),
    G1("g1"),
    API_ECOM("api_ecom"),
    ECOM("ecom"),
    BOOKING("booking"),
    HOTEL("hotel"),
    EVENTS("events"),
    ;

    private final String id;

    Service(String id) {
        this.id = id;
    }

    public String id () {
        return id;
    }

    /**
     * Linear scan over values(); returns null for an unknown id and throws NullPointerException
     * when id itself is null.
     */
    public static Service forId (String id) {
        for (Service instance : values())
            if (id.equals(instance.id))
                return instance;
        return null;
    }

}
