/*
 * Creates a TLS SSLContext with the platform's default key managers and random source. As a side
 * effect, it makes the context's socket factory the process-wide default for HttpsURLConnection.
 * Any failure is printed and returned as null instead of being thrown.
 */
package com.prilerix.cbprmobile.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SSLCertificateValidation {

    public static SSLContext getSslContext() {
        try {

            // Use the platform's default trust managers so certificate chains are validated
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            // This affects every later HttpsURLConnection in the process, not only the caller's
            // connection.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
            return sslContext;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers receive null rather than an exception, so they must check before use.
            return null;
        }
    }

    static public class NullHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    static public class NullX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType)
                throws CertificateException {
            System.out.println();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType)
                throws CertificateException {
            System.out.println();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
