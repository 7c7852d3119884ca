/*
 * Represents a zone identified by a region name, with rules looked up from ZoneRulesProvider when
 * it is created. E validates the id and fetches the rules; if the lookup fails and availability is
 * not demanded, the region keeps null rules and getRules asks the provider again on each call.
 * Serialization writes tag 7 followed by the id.
 */
package j$.time;

import j$.time.zone.ZoneRules;
import j$.time.zone.ZoneRulesException;
import j$.time.zone.ZoneRulesProvider;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Objects;

final class ZoneRegion extends ZoneId {
  public static final int d_2;
  private static final long serialVersionUID = 8386373296231747096L;
  private final String id;
  /**
   * Null when the rules were unavailable at creation; transient, so only the id is written.
   */
  private final transient ZoneRules rules;

  static {
    d_2 = 0;
  }

  ZoneRegion(String str, ZoneRules zoneRules) {
    this.id = str;
    this.rules = zoneRules;
  }

  static ZoneRegion E(String str, boolean checkAvailable) {
    ZoneRules zoneRules;
    Objects.requireNonNull(str, "zoneId");
    int length = str.length();
    if (length < 2) {
      throw new DateTimeException(d.b("Invalid ID for region-based ZoneId, invalid format: ", str));
    }
    // ASCII letters may appear anywhere, while digits, '/', '~', '.', '_', '+' and '-' are allowed
    // only after the first character, so "America/New_York" passes and "/Paris" fails.
    for (int i = 0; i < length; i++) {
      char charAt = str.charAt(i);
      if ((charAt < 'a' || charAt > 'z') && (charAt < 'A' || charAt > 'Z') && (charAt != '/' || i == 0)
          && (charAt < '0' || charAt > '9' || i == 0) && (charAt != '~' || i == 0)
          && (charAt != '.' || i == 0) && (charAt != '_' || i == 0) && (charAt != '+' || i == 0)
          && (charAt != '-' || i == 0)) {
        throw new DateTimeException(d.b("Invalid ID for region-based ZoneId, invalid format: ", str));
      }
    }
    zoneRules = null;
    try {
      zoneRules = ZoneRulesProvider.getRules(str, true);
    } catch (ZoneRulesException e) {
      // With checkAvailable false, an unknown id is still accepted, which is why rules may be
      // null.
      if (checkAvailable) {
        throw e;
      }
    }
    return new ZoneRegion(str, zoneRules);
  }

  private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
    throw new InvalidObjectException("Deserialization via serialization delegate");
  }

  private Object writeReplace() {
    return new Ser((byte) 7, this);
  }

  @Override // j$.time.ZoneId
  final void write(DataOutput dataOutput) throws IOException {
    dataOutput.writeByte(7);
    dataOutput.writeUTF(this.id);
  }

  final void F(DataOutput dataOutput) throws IOException {
    dataOutput.writeUTF(this.id);
  }

  @Override // j$.time.ZoneId
  public final String getId() {
    return this.id;
  }

  @Override // j$.time.ZoneId
  public final ZoneRules getRules() {
    ZoneRules zoneRules = this.rules;
    return zoneRules == null ? ZoneRulesProvider.getRules(this.id, false) : zoneRules;
  }
}
