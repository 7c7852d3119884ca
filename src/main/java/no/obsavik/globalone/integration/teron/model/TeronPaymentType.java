/*
 * Payment methods, each paired with a PascalCase string id.
 */
package no.obsavik.globalone.integration.teron.model;

public enum TeronPaymentType {
  CASH("Cash"),
  CARD("Card"),
  CHECK("Check"),
  WIRE_TRANSFER("WireTransfer"),
  VOUCHER("Voucher"),
  MOBILE_MONEY("MobileMoney"),
  OTHER("Other");

  final String id;

  TeronPaymentType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  /**
   * The match on id is exact and case-sensitive, so "WireTransfer" gives WIRE_TRANSFER, while
   * "WIRE_TRANSFER" or null throws IllegalArgumentException.
   */
  public static TeronPaymentType fromValue(String value) {
    for (TeronPaymentType b : TeronPaymentType.values()) {
      if (b.id.equals(value)) {
        return b;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }
}
