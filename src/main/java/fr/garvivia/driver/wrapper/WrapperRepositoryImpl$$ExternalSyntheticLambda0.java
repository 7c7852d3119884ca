package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.logger.Logger;

/**
 * Carries the Logger to wherever a LogCallback is expected.
 */
public final class WrapperRepositoryImpl$$ExternalSyntheticLambda0 implements LogCallback {
  public final Logger logger;

  public WrapperRepositoryImpl$$ExternalSyntheticLambda0(Logger logger) {
    this.logger = logger;
  }
}
