package com.valvano.reader;

import android.net.Uri;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier that accepts only the host of AppConfig.baseUrl, and only when the peer
 * certificate is issued for that host.
 */
final class ValvanoHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        // The host alone is compared, so a port or path in baseUrl still matches; host names are
        // case-insensitive. The certificate's names are checked by the platform's verifier.
        String expectedHost = Uri.parse(AppConfig.baseUrl).getHost();
        return hostname.equalsIgnoreCase(expectedHost)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
