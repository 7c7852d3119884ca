/*
 * Declares a method annotation that pairs a timeout amount with its TimeUnit and is kept at
 * runtime so reflection can read both values.
 */
package no.obsavik.mobile.pos.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpecificTimeout {
    int duration(); // Timeout value
    TimeUnit unit(); // Time unit, e.g., SECONDS
}
