/*
 * Checked exception with a no-argument and a message-taking constructor.
 */
package no.obsavik.globalone.integration.garvivia.network;

public class GarviviaServerError extends Exception {
  public GarviviaServerError() {}

  public GarviviaServerError(String message) {
    super(message);
  }
}
