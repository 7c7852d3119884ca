/*
 * Read-only response body holding a timestamp, message, error text and numeric code; Lombok
 * generates getters, equality and toString but no setters.
 */
package no.obsavik.mobile.pos;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ApiResponse {

    private LocalDateTime timestamp;
    private String message;
    private String error;
    private Integer code;

}
