/*
 * Runtime-retained, documented annotation placing a list of privileges on a type, method or
 * parameter, so reflection can read them.
 */
package io.renbeza.client.meta;

import io.renbeza.client.Privileges;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Require {
    Privileges[] privileges();
}
