/*
 * Invoice types, each paired with a capitalized string id.
 */
package no.obsavik.globalone.integration.teron.model;

public enum TeronInvoiceType {
  NORMAL("Normal"),
  PROFORMA("Proforma"),
  COPY("Copy"),
  TRAINING("Training"),
  ADVANCE("Advance");

  final String id;

  TeronInvoiceType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * The match on id is exact and case-sensitive, so "Copy" gives COPY, while "COPY" or null throws
   * IllegalArgumentException.
   */
  public static TeronInvoiceType fromValue(String value) {
    for (TeronInvoiceType b : TeronInvoiceType.values()) {
      if (b.id.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
