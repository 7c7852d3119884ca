/*
 * Describes a card application by its aid, name and scheme.
 */
package io.renbeza.client.domain;

public interface Aid {
    String getAid();
    String getName();
    String getScheme();
}
