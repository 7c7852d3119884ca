/*
 * Three result values; as enum constants each exists once, so == comparison works.
 */
package no.obsavik.globalone.integration.garvivia.model;

public enum Status {
    OK, NOK, PARTIAL
}
