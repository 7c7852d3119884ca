/*
 * Checks certificate chains against a set of root certificates read from a stream, rather than the
 * platform's roots. The constructor parses each certificate in the stream and keeps those within
 * their validity period in an in-memory KeyStore. It fails if none remain. Both check methods then
 * run PKIX path validation of the presented chain against that KeyStore, with revocation checking
 * off. Any validation failure is logged and rethrown as a CertificateException.
 */
package com.alnolix.pclservice;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * trust manager in order to check certificate validity
 */
class PCLTrustManager implements X509TrustManager{
    /**
     * Holds the accepted roots, keyed by subject distinguished name. It is filled only in the
     * constructor.
     */
    private KeyStore trustStore;
    static final String TAG = "PCLSERVICELIB_2.13.00";

    /**
     * constructor
     * @param rootCAInputStream inputStream keystore
     */
    public PCLTrustManager(InputStream rootCAInputStream) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore, which must exist before entries can be set.
        trustStore.load(null);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = certFactory.generateCertificates(rootCAInputStream);

        String certRepresentation;
        X500Principal certPrincipal;

        for (Certificate certificate : certificates) {
            try {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                // An expired or not-yet-valid root throws here. It is skipped with a warning
                // instead of stopping the whole load.
                x509Certificate.checkValidity();
                certPrincipal = x509Certificate.getSubjectX500Principal();
                if (certPrincipal == null) {
                    continue;
                }
                certRepresentation = certPrincipal.getName();
                if (certRepresentation == null) {
                    continue;
                }
                PclService.PclLog.d(TAG, "Add to truststore: " + certRepresentation);
                // The alias is the subject name, so when two roots share a subject only the later
                // one stays in the store.
                trustStore.setCertificateEntry(certRepresentation, x509Certificate);
            } catch (KeyStoreException | CertificateNotYetValidException | CertificateExpiredException e) {
                PclService.PclLog.w(TAG, e.getMessage() );
            }
        }

        // Reached after every certificate has been tried. An empty stream, or one whose roots are
        // all out of date, makes construction fail.
        if (trustStore.size() == 0)
            throw new CertificateException("No valid Root CA found");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{
        CertPathValidator  validator = null;
        CertPath path = null;
        PKIXParameters params = null;

        try {
            validator = CertPathValidator.getInstance("PKIX");
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            path = factory.generateCertPath(Arrays.asList(chain));
            // The trust anchors are taken from the trusted certificate entries in the store. The
            // constructor guarantees the store holds at least one.
            params = new PKIXParameters(trustStore);
            // Revocation is off, so validation needs no CRL or OCSP lookup.
            params.setRevocationEnabled(false);

        } catch (KeyStoreException kse) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(kse));
        } catch (InvalidAlgorithmParameterException iape) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(iape));
        } catch  (NoSuchAlgorithmException nsae) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(nsae));
        }

        try {
            // Passes only if the chain leads to one of the stored roots and each certificate in
            // the path is currently valid.
            validator.validate(path, params);

        } catch (CertPathValidatorException cpve) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(cpve));
            throw new CertificateException(cpve);
        } catch (InvalidAlgorithmParameterException iape) {
            PclService.PclLog.e(TAG, Log.getStackTraceString(iape));
            throw new CertificateException(iape);
        }
    }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Server chains go through the same validation as client chains. The difference is that a
        // null or empty chain raises IllegalArgumentException instead of a CertificateException.
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("Certificate chain is empty");
        }
        checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Advertises no acceptable issuers to the peer. Trust decisions come only from the check
        // methods.
        return new X509Certificate[0];
    }
}
