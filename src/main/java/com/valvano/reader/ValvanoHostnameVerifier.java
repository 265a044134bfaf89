package com.valvano.reader;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier that accepts only the host of AppConfig.baseUrl, with the scheme stripped, and
 * only when the peer certificate is issued for that host.
 */
final class ValvanoHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        // Only the scheme is stripped. A port, path or trailing slash in baseUrl prevents any
        // match, and the comparison is case-sensitive. The certificate's names are checked by the
        // platform's verifier.
        String expectedHost = AppConfig.baseUrl.replaceAll("https://", "").replaceAll("http://", "");
        return hostname.compareTo(expectedHost) == 0
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
