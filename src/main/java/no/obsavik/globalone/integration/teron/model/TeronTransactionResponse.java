package no.obsavik.globalone.integration.teron.model;

import java.util.List;

import lombok.Data;

@Data
public class TeronTransactionResponse {
    /// <summary>
    /// Name of SDC where invoice is requested
    /// </summary>
    private String requestedBy;

    /// <summary>
    /// Name of SDC where invoice is signed
    /// </summary>
    private String signedBy;

    /// <summary>
    /// Date and time of the sale/refund
    /// </summary>
    private String sdcDateTime;

    /// <summary>
    /// Global implicit invoice number
    /// </summary>
    private String invoiceCounter;

    /// <summary>
    /// Fiscal year
    /// </summary>
    private String invoiceCounterExtension;

    /// <summary>
    /// SDC ID + Global Invoice number + Fiscal year (if any)
    /// </summary>
    private String invoiceNumber;

    /// <summary>
    /// URL for online verification of signatures
    /// </summary>
    private String verificationUrl;

    /// <summary>
    /// QR code with url
    /// </summary>
    private String verificationQRCode;

    /// <summary>
    /// System information
    /// </summary>
    private String journal;

    /// <summary>
    /// Total count of invoices (Global implicit invoice number)
    /// </summary>
    private Integer totalCounter;

    /// <summary>
    /// Total invoice count for sales or refunds (depends of transaction type)
    /// </summary>
    private Integer transactionTypeCounter;

    /// <summary>
    /// Total amount
    /// </summary>
    private Double totalAmount;

    /// <summary>
    /// EncryptedInternalData for signatures
    /// </summary>
    private String encryptedInternalData;

    /// <summary>
    /// Base64 string of Signature
    /// </summary>
    private String signature;

    /// <summary>
    /// List of taxes collection
    /// </summary>
    private List<TeronTaxItem> taxItems;

    /// <summary>
    /// Business name defined in fiscal portal
    /// </summary>
    private String businessName;

    /// <summary>
    /// Location name defined in fiscal portal
    /// </summary>
    private String locationName;

    /// <summary>
    /// Address defined in fiscal portal
    /// </summary>
    private String address;

    /// <summary>
    /// Tax identification number
    /// </summary>
    private String tin;

    /// <summary>
    /// District
    /// </summary>
    private String district;

    /// <summary>
    /// Tax groups revision
    /// </summary>
    private Integer taxGroupRevision;

    /// <summary>
    /// MRC (MRC+SoftwareVersion+Payment device name+TCR code)
    /// </summary>
    private String mrc;

    /// <summary>
    /// Messages
    /// </summary>
    private String messages;

    /// <summary>
    /// Invoice Image in PNG format in Base64 string
    /// </summary>
    private Object invoiceImagePngBase64;

    /// <summary>
    /// Invoice Image in PDF format in Base64 string
    /// </summary>
    private Object invoiceImagePdfBase64;

    /// <summary>
    /// Invoice Image in HTML format
    /// </summary>
    private Object invoiceImageHtml;

}
