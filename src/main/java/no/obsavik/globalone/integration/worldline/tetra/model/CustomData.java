/*
 * Mutable Lombok bean holding two string values named customKey1 and customKey2.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class CustomData
{
    private
    String customKey2;
    private
    String customKey1;
}
