/*
 * Checked exception carrying an integer error code and a message, both set through the
 * Lombok-generated two-argument constructor.
 */
package no.obsavik.globalone.integration.worldline.tetra.exception;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class WorldlineException extends Exception
{
    int errorCode;
    String message;
}
