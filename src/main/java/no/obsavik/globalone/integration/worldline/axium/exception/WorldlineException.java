/*
 * Checked exception that carries a numeric error code and a message, with getters and setters
 * generated by Lombok.
 */
package no.obsavik.globalone.integration.worldline.axium.exception;

import lombok.Data;

@Data
public class WorldlineException extends Exception {
    int errorCode;
    String message;

    public WorldlineException(int errorCode, String message){
        this.errorCode = errorCode;
        this.message = message;
    }
}
