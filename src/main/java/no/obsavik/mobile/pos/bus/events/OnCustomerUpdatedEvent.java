/*
 * Bus event wrapping the Customer that changed; subscribers register for this exact class to
 * receive it.
 */
package no.obsavik.mobile.pos.bus.events;

import no.obsavik.mobile.pos.data.Customer;

public class OnCustomerUpdatedEvent {

    private final Customer customer;

    public OnCustomerUpdatedEvent(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

}
