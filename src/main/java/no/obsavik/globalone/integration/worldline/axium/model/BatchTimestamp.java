/*
 * Holds the start and end timestamps of a batch as plain, unparsed strings.
 */
package no.obsavik.globalone.integration.worldline.axium.model;

import lombok.Data;

@Data
public class BatchTimestamp {
    private String start;
    private String end;
}
