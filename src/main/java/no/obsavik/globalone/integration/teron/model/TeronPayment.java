/*
 * Lombok data holder that pairs a payment amount with its payment type.
 */
package no.obsavik.globalone.integration.teron.model;

import lombok.Data;

@Data
public class TeronPayment {

  public Double amount;
  public TeronPaymentType paymentType;

}
