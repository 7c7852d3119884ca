package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

/**
 * Has no fields, so the generated equals treats all instances as equal.
 */
@Data
public class Dcc {
}
