package eu.quamera.baxi.ef;

import java.nio.charset.Charset;

/**
 * TLD tags of the EF card info and customer info data.
 */
public class TLDTag {
    /**
     * ISO-8859-1 maps each of these chars to one byte, so every tag is exactly two bytes.
     */
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    /**
     * These arrays are shared by every request. Callers must not write to them.
     */
    public static final byte[] CardInsertedStatus = "CS".getBytes(ISO_8859_1);
    public static final byte[] IssuerId = "II".getBytes(ISO_8859_1);
    public static final byte[] ICC = "IC".getBytes(ISO_8859_1);
    public static final byte[] PAN = "PA".getBytes(ISO_8859_1);
    public static final byte[] CountryCode = "CC".getBytes(ISO_8859_1);
    public static final byte[] CardRestrictions = "CR".getBytes(ISO_8859_1);
    public static final byte[] CardFee = "CF".getBytes(ISO_8859_1);
    public static final byte[] Track2 = "T2".getBytes(ISO_8859_1);
    public static final byte[] TCC = "TC".getBytes(ISO_8859_1);
    public static final byte[] BankAgent = "BA".getBytes(ISO_8859_1);
    public static final byte[] VAS = "VA".getBytes(ISO_8859_1);
    public static final byte[] PspVasId = "PV".getBytes(ISO_8859_1);
    public static final byte[] PspCommand = "PC".getBytes(ISO_8859_1);
    public static final byte[] CustomerID = "CI".getBytes(ISO_8859_1);
    public static final byte[] StatusCode = "ST".getBytes(ISO_8859_1);
    public static final byte[] InformationField1 = "I1".getBytes(ISO_8859_1);
    public static final byte[] InformationField2 = "I2".getBytes(ISO_8859_1);
    public static final byte[] CardValidation = "CV".getBytes(ISO_8859_1);
}
