/*
 * Builds a TLS socket factory for the Apache HTTP client that trusts a server when either the
 * platform's default trust store or a supplied key store accepts it. The constructor wraps the key
 * store in the nested trust manager and installs that manager into a TLS context. The trust
 * manager collects X509 trust managers from the default factory first and then from each extra key
 * store. Both createSocket overrides hand socket creation to that context, so connections made
 * through this factory are checked by the combined trust manager.
 */
package com.telraria.magicbox.common.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory{
    /**
     * Field initializers run after the super call, so this context exists before the constructor
     * body initializes it; getInstance may throw NoSuchAlgorithmException, which the constructor
     * declares.
     */
    protected SSLContext sslContext = SSLContext.getInstance("TLS");

    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(null, null, null, null, null, null);
        // The one trust manager passed here makes every certificate decision for sockets from this
        // context; the null key managers and null random let the installed providers supply their
        // defaults.
        sslContext.init(null, new TrustManager[] {new AdditionalKeyStoresTrustManager(keyStore)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    public static class AdditionalKeyStoresTrustManager implements X509TrustManager {

        protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();


        protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
            final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try {

                // The default Trustmanager with default keystore
                final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initializing with a null key store selects the platform's default trust store.
                original.init((KeyStore) null);
                factories.add(original);

                for(KeyStore keyStore : additionalkeyStores) {
                    final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    additionalCerts.init(keyStore);
                    factories.add(additionalCerts);
                }

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            /*
             * Iterate over the returned trustmanagers, and hold on
             * to any that are X509TrustManagers
             */
            for (TrustManagerFactory tmf : factories)
                for (TrustManager tm : tmf.getTrustManagers())
                    if (tm instanceof X509TrustManager)
                        x509TrustManagers.add( (X509TrustManager)tm );


            // Construction fails here, so a manager never exists with an empty list for the check
            // methods to index into.
            if(x509TrustManagers.size()==0)
                throw new RuntimeException("Couldn't find any X509TrustManagers");

        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client certificates are checked by the default trust manager only.
            x509TrustManagers.get(0).checkClientTrusted(chain, authType);


        }

        /*
         * Accepts the chain if any of the trust managers accepts it.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            // Managers are tried in insertion order, default first, and the first one to accept
            // ends the check. Example: with one extra key store holding a private CA, a chain
            // issued by that CA fails the default manager, the exception is caught, and the second
            // manager accepts it.
            for (X509TrustManager tm : x509TrustManagers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    // ignore
                }
            }
            // Reached only when every manager rejected the chain; their individual exceptions are
            // discarded.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
            // Issuers from all managers are concatenated in the same order, so the same issuer may
            // appear more than once.
            for (X509TrustManager tm : x509TrustManagers)
                list.addAll(Arrays.asList(tm.getAcceptedIssuers()));

            return list.toArray(new X509Certificate[list.size()]);
        }
    }
}
