/*
 * Lombok data holder with the same fields as TeronAllTaxRate: start date, group and categories.
 */
package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

@Data
public class TeronCurrentTaxRates {

  private String validFrom;
  private Integer groupId;
  private List<TeronTaxCategory> taxCategories;

}
