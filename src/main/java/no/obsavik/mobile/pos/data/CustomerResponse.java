/*
 * Result of a customer request, where message stays ERROR_UNEXPECTED unless a caller sets another
 * value.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerResponse implements Serializable {

    Message message = Message.ERROR_UNEXPECTED;
    Customer customer;
    String errorMessage;
}
