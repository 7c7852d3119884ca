package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equality compares description and id; both may be null.
 */
@SuppressWarnings("ALL")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class VerificationMethod {
    private String description;
    /**
     * A string here, unlike the Integer id of TerminalResponse.
     */
    private String id;
}
