package com.solralio.vim.api.common;

/**
 * Indicates how a given card session was authenticated
 *
 */
public enum AuthenticationMethodType {

    /**
     * No data.
     */
    Bypass,

    /**
     * Manual verification.
     */
    ManualVerification,

    /**
     * Merchant authentication.
     */
    MerchantAuthentication,

    /**
     * PIN verification on card.
     */
    OfflinePIN,

    /**
     * Online PIN verification.
     */
    OnLinePIN,

    /**
     * Paper signature.
     */
    PaperSignature,

    /**
     * Signature capture.
     */
    SignatureCapture,

    /**
     * Unknown method.
     */
    UnknownMethod,

    /**
     * Combined method.
     */
    CombinedMethod
}
