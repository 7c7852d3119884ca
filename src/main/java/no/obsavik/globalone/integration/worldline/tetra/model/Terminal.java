package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@SuppressWarnings("ALL")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class Terminal {
    /**
     * Fields are public alongside Lombok accessors; uptimeSeconds is a boxed Integer, so it can be
     * null.
     */
    public String id;
    public String dateTime;
    /**
     * Boxed, so an absent value stays null instead of defaulting to 0.
     */
    public Integer uptimeSeconds;
    public Software software;
    public String rebootTime;
}
