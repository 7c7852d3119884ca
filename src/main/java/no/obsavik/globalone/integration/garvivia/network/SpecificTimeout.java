/*
 * Method annotation kept at runtime, so code can read a duration and its TimeUnit from a method by
 * reflection.
 */
package no.obsavik.globalone.integration.garvivia.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpecificTimeout {
  int duration();

  TimeUnit unit();
}
