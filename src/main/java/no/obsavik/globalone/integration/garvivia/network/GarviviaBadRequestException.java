package no.obsavik.globalone.integration.garvivia.network;

/**
 * The supplied parameters did not comply with the required format or from its constraints.
 */
public class GarviviaBadRequestException extends Exception {
  /**
   * Raised when the supplied parameters break the required format or constraints.
   */
  public GarviviaBadRequestException() {}

  public GarviviaBadRequestException(String message) {
    super(message);
  }
}
