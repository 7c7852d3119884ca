/*
 * Pairs a terminal identifier with a creation time kept as a String, not a date type.
 */
package no.obsavik.globalone.integration.garvivia.model;

import lombok.Data;

@Data
public class TerminalSession {
    private String terminalId;
    private String wsCreatedTime;
}
