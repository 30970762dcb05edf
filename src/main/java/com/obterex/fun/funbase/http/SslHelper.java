/*
 * Builds TLS socket factories whose certificate checks are handed to the platform's default trust
 * manager, and exposes the default hostname verifier of HttpsURLConnection.
 * getDefaultSocketFactory creates a fresh TLS SSLContext on each call. It installs a new
 * DefaultTrustManager, passes no key managers, and returns the context's socket factory.
 * DefaultTrustManager looks up the platform X509 trust manager on its first check and forwards
 * every later call to it.
 */
package com.obterex.fun.funbase.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

    /**
     * Checks client and server certificate chains against the platform's default trust store.
     */
    public static class DefaultTrustManager implements X509TrustManager {
        /**
         * Cached platform trust manager. It stays null until delegate() first succeeds, then is
         * kept for the life of this instance.
         */
        private X509TrustManager delegate;

        /**
         * Synchronized so that concurrent first checks build the delegate only once. Initialising
         * the factory with a null KeyStore makes it use the platform's default trust store, and
         * the first X509TrustManager it returns is kept. Any lookup failure, including finding
         * none, surfaces as IllegalStateException and leaves delegate null, so the next call tries
         * again.
         */
        private synchronized X509TrustManager delegate() {
            if (delegate == null) {
                try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                    for (TrustManager tm : tmf.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            delegate = (X509TrustManager) tm;
                            break;
                        }
                    }
                    if (delegate == null) {
                        throw new KeyStoreException("No X509TrustManager available");
                    }
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            return delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            try {
                delegate().checkClientTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                // The overriding signature declares no checked exception, so a rejected chain
                // leaves as an unchecked IllegalArgumentException with the CertificateException as
                // its cause.
                throw new IllegalArgumentException("Certificate chain not trusted", e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
            try {
                delegate().checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                // Server chains are rejected the same way, as an IllegalArgumentException wrapping
                // the cause.
                throw new IllegalArgumentException("Certificate chain not trusted", e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate().getAcceptedIssuers();
        }
    }

    /**
     * Every exception is caught and factory keeps its initial null, so this returns null when the
     * TLS context cannot be created or initialised, and callers must check for it. Passing null
     * key managers means no client certificate is offered.
     */
    public static SSLSocketFactory getDefaultSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new DefaultTrustManager()}, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return factory;
    }

    public static HostnameVerifier getDefaultHostnameVerifier() {
        // Reads the process-wide default at call time, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier changes what this returns.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
