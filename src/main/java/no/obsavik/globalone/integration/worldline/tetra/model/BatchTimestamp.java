/*
 * Mutable Lombok bean holding a batch's start and end times as plain strings.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class BatchTimestamp
{
    private
    String start;
    private
    String end;
}
