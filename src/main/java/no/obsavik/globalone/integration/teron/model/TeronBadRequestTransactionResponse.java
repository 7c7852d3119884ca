/*
 * Lombok data holder that pairs an error's status, message and details with a transaction
 * response.
 */
package no.obsavik.globalone.integration.teron.model;

import lombok.Data;

@Data
public class TeronBadRequestTransactionResponse {

  private String details;
  private String message;
  private int statusCode;

  private TeronTransactionResponse invoiceResponse;
}
