/*
 * Shared string constants for the JSON media type and the system name and version.
 */
package no.obsavik.globalone.integration.teron;

public class Constants {

  public static final String APPLICATION_JSON = "application/json";
  public static final String SYSTEM_NAME = "eObsavik";
  public static final String SYSTEM_VERSION = "1.0.0";
}
