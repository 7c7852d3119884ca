package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

/**
 * This enum lists the modes of Authentication
 */
public enum AuthenticationMethod
{
    /**
     * bypass authentication
     */
    Bypass,
    /**
     * manual verification
     */
    ManualVerification,
    /**
     * merchant authentication
     */
    MerchantAuthentication,
    /**
     * offline PIN
     */
    OfflinePIN,
    /**
     * online PIN
     */
    OnLinePIN,
    /**
     * paper signature
     */
    PaperSignature,
    /**
     * secure channel
     */
    SecuredChannel,
    /**
     * secure certificate
     */
    SecureCertificate,
    /**
     * secure no certificate
     */
    SecureNoCertificate,
    /**
     * signature capture
     */
    SignatureCapture,
    /**
     * unknown method
     */
    UnknownMethod
}
