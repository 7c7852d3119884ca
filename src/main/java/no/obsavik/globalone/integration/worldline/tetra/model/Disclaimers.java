/*
 * Mutable Lombok bean holding separate merchant and cardholder disclaimer texts.
 */
package no.obsavik.globalone.integration.worldline.tetra.model;

import lombok.Data;

@Data
public class Disclaimers
{
    private
    String merchant;
    private
    String cardholder;
}
