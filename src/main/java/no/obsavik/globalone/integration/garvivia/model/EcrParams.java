/*
 * Describes the ECR: its ID, notification URL, printer availability and operator language.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class EcrParams {

    private String ecrId;
    private String notificationUrl;
    private Boolean printerAvailable;
    private String operatorLanguage;
}
