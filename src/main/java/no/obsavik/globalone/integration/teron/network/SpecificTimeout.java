package no.obsavik.globalone.integration.teron.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Annotation for giving a teron network call its own timeout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpecificTimeout {

  /**
   * Duration of the timeout. Combined with TimeUnit parameter, the time is computed
   */
  int duration();

  /**
   * TimeUnit of the timeout.
   */
  TimeUnit unit();

}
