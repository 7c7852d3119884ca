/*
 * Carries a Logger in a public final field so native code receives it as a LogCallback.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.logger.Logger;

public final class LoggerCallback implements LogCallback {
  public final Logger logger;

  public LoggerCallback(Logger logger) {
    this.logger = logger;
  }
}
