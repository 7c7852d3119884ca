/*
 * Serializable payment result whose package-private fields are exposed through Lombok accessors.
 */
package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class OrderPaymentResponse implements Serializable
{
    /**
     * Stays ERROR_UNEXPECTED unless a setter replaces it.
     */
    Message message = Message.ERROR_UNEXPECTED;
    Order order;
    /**
     * Both lists start empty rather than null.
     */
    List<Prepaid> giftCards = new ArrayList<>();
    List<Ticket> tickets = new ArrayList<>();
}
