/*
 * Lombok data holder for one line item: its name, labels, amounts and quantity.
 */
package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

@Data
public class TeronItem {

  public String name;
  public List<String> labels;
  public Double totalAmount;
  public Double unitPrice;
  public Double quantity;
}
