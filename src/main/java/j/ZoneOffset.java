/*
 * Represents a fixed offset from UTC as whole seconds between -18:00 and +18:00, with an id such
 * as "Z", "+05:30" or "-03:15:07". Every factory ends in ofTotalSeconds, which range-checks the
 * value and, for multiples of 15 minutes, shares one instance per value through d_2 (keyed by
 * seconds) and e_2 (keyed by id), so of can answer from e_2 without parsing. Equality, hashing and
 * ordering depend only on the seconds. The binary form packs quarter-hour offsets into one byte,
 * and Java serialization goes through a Ser delegate tagged 8.
 */
package j$.time;

import j$.time.temporal.ChronoField;
import j$.time.temporal.Temporal;
import j$.time.temporal.TemporalAccessor;
import j$.time.temporal.TemporalAdjuster;
import j$.time.temporal.TemporalField;
import j$.time.temporal.TemporalQuery;
import j$.time.temporal.UnsupportedTemporalTypeException;
import j$.time.temporal.ValueRange;
import j$.time.temporal.r;
import j$.time.zone.ZoneRules;
import j$.util.concurrent.ConcurrentHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Objects;

public final class ZoneOffset extends ZoneId implements TemporalAccessor, TemporalAdjuster, Comparable {
  private static final long serialVersionUID = 2357656521762053153L;
  /**
   * Cache of quarter-hour offsets keyed by seconds; it is declared before UTC, MIN and MAX so it
   * already exists when those constants are built.
   */
  private static final ConcurrentHashMap d_2 = new ConcurrentHashMap(16, 0.75f, 4);
  /**
   * The same cached offsets keyed by id; it holds "Z" once UTC exists, which is the only way
   * of("Z") succeeds, since length 1 is otherwise rejected.
   */
  private static final ConcurrentHashMap e_2 = new ConcurrentHashMap(16, 0.75f, 4);
  public static final ZoneOffset UTC = ofTotalSeconds(0);
  public static final ZoneOffset MIN = ofTotalSeconds(-64800);
  public static final ZoneOffset MAX = ofTotalSeconds(64800);
  /**
   * Transient; the binary form written by M carries only the seconds.
   */
  private final transient String id;
  private final int totalSeconds;

  /**
   * Builds the id from a sign, two-digit hours and ":mm", adding ":ss" only when seconds are
   * non-zero; -19800 gives hours 5 and minutes 30, so "-05:30", and 3661 gives "+01:01:01".
   */
  private ZoneOffset(int totalSeconds) {
    String str;
    this.totalSeconds = totalSeconds;
    if (totalSeconds == 0) {
      str = "Z";
    } else {
      int abs = Math.abs(totalSeconds);
      StringBuilder sb = new StringBuilder();
      int hours = abs / 3600;
      int minutes = (abs / 60) % 60;
      sb.append(totalSeconds < 0 ? "-" : "+");
      sb.append(hours < 10 ? "0" : "");
      sb.append(hours);
      sb.append(minutes < 10 ? ":0" : ":");
      sb.append(minutes);
      int seconds = abs % 60;
      if (seconds != 0) {
        sb.append(seconds < 10 ? ":0" : ":");
        sb.append(seconds);
      }
      str = sb.toString();
    }
    this.id = str;
  }

  /**
   * The query result is cast to ZoneOffset; null means the accessor has no offset and becomes a
   * DateTimeException.
   */
  public static ZoneOffset from(TemporalAccessor temporalAccessor) {
    Objects.requireNonNull(temporalAccessor, "temporal");
    ZoneOffset zoneOffset = (ZoneOffset) temporalAccessor.query(r.i());
    if (zoneOffset != null) {
      return zoneOffset;
    }
    throw new DateTimeException("Unable to obtain ZoneOffset from TemporalAccessor: " + temporalAccessor + " of type " + temporalAccessor.getClass().getName());
  }

  public static ZoneOffset of(String str) {
    Objects.requireNonNull(str, "offsetId");
    ZoneOffset zoneOffset2 = (ZoneOffset) e_2.get(str);
    if (zoneOffset2 != null) {
      return zoneOffset2;
    }
    int length = str.length();
    int hours;
    int minutes;
    int seconds;
    // The length, counting the sign, picks the layout: 3 "+hh", 5 "+hhmm", 6 "+hh:mm", 7
    // "+hhmmss", 9 "+hh:mm:ss"; other lengths, such as 4 or 8, are rejected.
    if (length != 2) {
      if (length == 3) {
        hours = parseNumber(str, 1, false);
        minutes = 0;
        seconds = 0;
      } else if (length == 5) {
        hours = parseNumber(str, 1, false);
        minutes = parseNumber(str, 3, false);
        seconds = 0;
      } else if (length == 6) {
        hours = parseNumber(str, 1, false);
        minutes = parseNumber(str, 4, true);
        seconds = 0;
      } else if (length == 7) {
        hours = parseNumber(str, 1, false);
        minutes = parseNumber(str, 3, false);
        seconds = parseNumber(str, 5, false);
      } else if (length == 9) {
        hours = parseNumber(str, 1, false);
        minutes = parseNumber(str, 4, true);
        seconds = parseNumber(str, 7, true);
      } else {
        throw new DateTimeException(d.b("Invalid ID for ZoneOffset, invalid format: ", str));
      }
    } else {
      // A single hour digit is padded, so "+5" becomes "+05" and is parsed like the length-3 form.
      str = str.charAt(0) + "0" + str.charAt(1);
      hours = parseNumber(str, 1, false);
      minutes = 0;
      seconds = 0;
    }
    // The sign is checked only after the digits parse; "-05:30" negates every part, giving (-5,
    // -30, 0).
    char charAt = str.charAt(0);
    if (charAt == '+' || charAt == '-') {
      return charAt == '-' ? ofHoursMinutesSeconds(-hours, -minutes, -seconds) : ofHoursMinutesSeconds(hours, minutes, seconds);
    }
    throw new DateTimeException(d.b("Invalid ID for ZoneOffset, plus/minus not found when expected: ", str));
  }

  /**
   * Non-zero parts must share one sign, minutes and seconds stay within ±59, and 18 hours allows
   * no extra; (5, 30, 0) gives 19800 seconds, while (18, 1, 0) is rejected.
   */
  public static ZoneOffset ofHoursMinutesSeconds(int hours, int minutes, int seconds) {
    if (hours < -18 || hours > 18) {
      throw new DateTimeException("Zone offset hours not in valid range: value " + hours + " is not in the range -18 to 18");
    }
    if (hours > 0) {
      if (minutes < 0 || seconds < 0) {
        throw new DateTimeException("Zone offset minutes and seconds must be positive because hours is positive");
      }
    } else if (hours < 0) {
      if (minutes > 0 || seconds > 0) {
        throw new DateTimeException("Zone offset minutes and seconds must be negative because hours is negative");
      }
    } else if ((minutes > 0 && seconds < 0) || (minutes < 0 && seconds > 0)) {
      throw new DateTimeException("Zone offset minutes and seconds must have the same sign");
    }
    if (minutes < -59 || minutes > 59) {
      throw new DateTimeException("Zone offset minutes not in valid range: value " + minutes + " is not in the range -59 to 59");
    }
    if (seconds < -59 || seconds > 59) {
      throw new DateTimeException("Zone offset seconds not in valid range: value " + seconds + " is not in the range -59 to 59");
    }
    if (Math.abs(hours) == 18 && (minutes | seconds) != 0) {
      throw new DateTimeException("Zone offset not in valid range: -18:00 to +18:00");
    }
    return ofTotalSeconds((minutes * 60) + (hours * 3600) + seconds);
  }

  public static ZoneOffset ofTotalSeconds(int totalSeconds) {
    // 64800 is 18 hours in seconds.
    if (totalSeconds < -64800 || totalSeconds > 64800) {
      throw new DateTimeException("Zone offset not in valid range: -18:00 to +18:00");
    }
    // Only multiples of 900 seconds are cached; any other value gets a new instance on each call,
    // so offsets are compared with equals, not ==.
    if (totalSeconds % 900 == 0) {
      Integer valueOf = Integer.valueOf(totalSeconds);
      ConcurrentHashMap concurrentHashMap = d_2;
      ZoneOffset zoneOffset = (ZoneOffset) concurrentHashMap.get(valueOf);
      if (zoneOffset == null) {
        // Using putIfAbsent and then get makes racing callers all return the instance stored
        // first, and e_2 is keyed by that same instance.
        concurrentHashMap.putIfAbsent(valueOf, new ZoneOffset(totalSeconds));
        zoneOffset = (ZoneOffset) concurrentHashMap.get(valueOf);
        e_2.putIfAbsent(zoneOffset.id, zoneOffset);
      }
      return zoneOffset;
    }
    return new ZoneOffset(totalSeconds);
  }

  /**
   * Reads two ASCII digits at position and position+1, first requiring a colon just before them
   * when asked; "30" yields 3*10+0 = 30.
   */
  private static int parseNumber(CharSequence charSequence, int position, boolean colonExpected) {
    if (colonExpected && charSequence.charAt(position - 1) != ':') {
      throw new DateTimeException("Invalid ID for ZoneOffset, colon not found when expected: " + ((Object) charSequence));
    }
    char charAt = charSequence.charAt(position);
    char charAt2 = charSequence.charAt(position + 1);
    if (charAt < '0' || charAt > '9' || charAt2 < '0' || charAt2 > '9') {
      throw new DateTimeException("Invalid ID for ZoneOffset, non numeric characters found: " + ((Object) charSequence));
    }
    return (charAt2 - '0') + ((charAt - '0') * 10);
  }

  /**
   * Reads the form written by M: a byte of 127 means an int of seconds follows, otherwise the byte
   * counts quarter hours, so 22 gives 19800 (+05:30).
   */
  static ZoneOffset L(DataInput dataInput) throws IOException {
    byte readByte = dataInput.readByte();
    return readByte == 127 ? ofTotalSeconds(dataInput.readInt()) : ofTotalSeconds(readByte * 900);
  }

  /**
   * Direct deserialization is refused; instances travel only as the Ser delegate from
   * writeReplace.
   */
  private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
    throw new InvalidObjectException("Deserialization via serialization delegate");
  }

  private Object writeReplace() {
    return new Ser((byte) 8, this);
  }

  @Override // j$.time.ZoneId
  final void write(DataOutput dataOutput) throws IOException {
    dataOutput.writeByte(8);
    M(dataOutput);
  }

  /**
   * Returns the other offset's seconds minus this one's; both lie within ±64800, so the difference
   * cannot overflow.
   */
  public final int E(ZoneOffset zoneOffset) {
    return zoneOffset.totalSeconds - this.totalSeconds;
  }

  public final int getTotalSeconds() {
    return this.totalSeconds;
  }

  final void M(DataOutput dataOutput) throws IOException {
    int seconds = this.totalSeconds;
    // Quarter-hour offsets span -72 to 72, so they fit a byte and never collide with the marker
    // 127; any other value is written as the marker plus an int.
    int offsetByte = seconds % 900 == 0 ? seconds / 900 : 127;
    dataOutput.writeByte(offsetByte);
    if (offsetByte == 127) {
      dataOutput.writeInt(seconds);
    }
  }

  @Override // j$.time.temporal.TemporalAccessor
  public final boolean isSupported(TemporalField temporalField) {
    // Of the ChronoField values only OFFSET_SECONDS is supported; fields of other types decide
    // through isSupportedBy.
    if (temporalField instanceof ChronoField) {
      return temporalField == ChronoField.OFFSET_SECONDS;
    }
    return temporalField != null && temporalField.isSupportedBy(this);
  }

  @Override // java.lang.Comparable
  public final int compareTo(Object obj) {
    // Orders by descending offset: with +01:00 as this and +02:00 as the argument, the result is
    // 7200 - 3600 = 3600, so +01:00 sorts after.
    return ((ZoneOffset) obj).totalSeconds - this.totalSeconds;
  }

  @Override // j$.time.temporal.TemporalAccessor
  public final int get(TemporalField temporalField) {
    if (temporalField == ChronoField.OFFSET_SECONDS) {
      return this.totalSeconds;
    }
    if (temporalField instanceof ChronoField) {
      throw new UnsupportedTemporalTypeException(d.a("Unsupported field: ", temporalField));
    }
    // Fields of other types are read through getLong and checked to fit an int against the field's
    // range.
    return r.d(this, temporalField).checkValidIntValue(getLong(temporalField), temporalField);
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Compares seconds, not identity, because uncached offsets with equal values are distinct
    // objects; this matches hashCode.
    return (obj instanceof ZoneOffset) && this.totalSeconds == ((ZoneOffset) obj).totalSeconds;
  }

  @Override // j$.time.temporal.TemporalAccessor
  public final ValueRange range(TemporalField temporalField) {
    return r.d(this, temporalField);
  }

  @Override // j$.time.ZoneId
  public final String getId() {
    return this.id;
  }

  @Override // j$.time.temporal.TemporalAdjuster
  public final Temporal adjustInto(Temporal temporal) {
    return temporal.a(this.totalSeconds, ChronoField.OFFSET_SECONDS);
  }

  @Override // j$.time.ZoneId
  public final ZoneRules getRules() {
    // Rules for a constant offset are built from this offset alone.
    return ZoneRules.of(this);
  }

  public final int hashCode() {
    return this.totalSeconds;
  }

  @Override // j$.time.temporal.TemporalAccessor
  public final long getLong(TemporalField temporalField) {
    if (temporalField == ChronoField.OFFSET_SECONDS) {
      return this.totalSeconds;
    }
    if (temporalField instanceof ChronoField) {
      throw new UnsupportedTemporalTypeException(d.a("Unsupported field: ", temporalField));
    }
    return temporalField.getFrom(this);
  }

  @Override // j$.time.temporal.TemporalAccessor
  public final Object query(TemporalQuery temporalQuery) {
    // For these two queries the offset itself is the answer; from relies on the first of them.
    if (temporalQuery == r.i() || temporalQuery == r.k()) {
      return this;
    }
    return r.c(this, temporalQuery);
  }

  public final String toString() {
    return this.id;
  }
}
