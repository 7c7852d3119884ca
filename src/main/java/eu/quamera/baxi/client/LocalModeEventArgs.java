package eu.quamera.baxi.client;

/**
 * The result of a transaction (local mode) or of the last financial result query.
 * Result: 0 not determined, 1 accepted, 2 rejected, 3 verification method 3, 99 unknown.
 */
public class LocalModeEventArgs {
    /**
     * Fields are public and never set here: unset strings stay null and unset ints stay 0.
     */
    public String ResultData;
    /**
     * Holds one of the codes in the class comment; 0 is also the value before anything sets it, so
     * "not determined" cannot be told from unset.
     */
    public int Result;
    public int AccumulatorUpdate;
    public int IssuerId;
    public String TruncatedPan;
    public String Timestamp;
    public int VerificationMethod;
    public String SessionNumber;
    public String StanAuth;
    public String SequenceNumber;
    public int TotalAmount;
    public int RejectionSource;
    public String RejectionReason;
    public int TipAmount;
    public int SurchargeAmount;
    public String TerminalID;
    public String AcquirerMerchantID;
    public String CardIssuerName;
    public String ResponseCode;
    public String TCC;
    public String AID;
    public String TVR;
    public String TSI;
    public String ATC;
    public String AED;
    public String IAC;
    public String OrganisationNumber;
    public String BankAgent;
    public String EncryptedPAN;
    public String AccountType;
    public String OptionalData;
    public String XZCounter;
    public String TransactionType;
}
