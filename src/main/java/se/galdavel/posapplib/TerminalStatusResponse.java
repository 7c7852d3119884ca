package se.galdavel.posapplib;

/**
 * Reply to a terminal status request.
 */
public class TerminalStatusResponse extends GenericResponse {
}
