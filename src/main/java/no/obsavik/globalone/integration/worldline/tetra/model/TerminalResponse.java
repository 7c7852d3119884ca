package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Unlike the string ids elsewhere, id here is an Integer and may be null.
 */
@SuppressWarnings("ALL")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class TerminalResponse {
    /**
     * Both fields take part in the Lombok equals, hashCode and toString.
     */
    private String description;
    private Integer id;
}
