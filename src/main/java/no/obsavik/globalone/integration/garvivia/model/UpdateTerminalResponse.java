/*
 * Data holder for a nullable success flag and an error message.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class UpdateTerminalResponse {
    private Boolean success;
    private String errorMessage;
}
