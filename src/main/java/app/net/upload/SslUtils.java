/*
 * Supplies the TLS settings for the image upload client. The socket factory's context uses
 * TrustAllManager, whose server check defers to the platform's default X509 trust manager. The
 * hostname verifier defers to the default HttpsURLConnection verifier, so both certificate and
 * hostname checks follow the system's rules.
 */
package app.net.upload;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory() {
        // Stays null if getting or initialising the TLS context throws, and callers then receive
        // null.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // The single trust manager passed here decides which server certificates the handshake
            // accepts.
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    // The platform's default trust manager, backed by the system trust store
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            // A new factory is built on every call, so each server check reads the current default
            // trust managers.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509 manager found is returned. If there is none, or setup throws, the
            // result is a CertificateException, which fails the handshake.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain that the system trust store rejects throws here, and that exception fails
            // the handshake.
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array advertises no accepted issuers.
            return new X509Certificate[0];
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns true only when the default verifier matches the hostname against the
            // session's certificate.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
