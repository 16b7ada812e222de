/*
 * Builds a TLS socket factory whose server check accepts a certificate chain when either the
 * platform's default trust store or a BKS keystore from the app assets accepts it.
 * createSslSocketFactory loads the keystore and hands it to TlsSocketFactory, whose SSLContext is
 * set up with one CompositeTrustManager. Every socket that factory creates passes through
 * enableProtocols, which narrows it to TLSv1.3 and TLSv1.2 where the socket supports them.
 */
package com.sollenex.android.base.api;

import android.content.Context;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslHelper {

    /**
     * Listed in order of preference; enableProtocols keeps this order for whichever entries the
     * socket supports.
     */
    private static final String[] protocols = {"TLSv1.3", "TLSv1.2"};

    /**
     * Example: a socket supporting TLSv1, TLSv1.1 and TLSv1.2 ends with only TLSv1.2 enabled. When
     * none of the listed versions is supported, the socket's own defaults stay unchanged rather
     * than being set to an empty list.
     */
    private static void enableProtocols(SSLSocket sock) {
        List<String> supported = Arrays.asList(sock.getSupportedProtocols());
        List<String> enabled = new ArrayList<String>();
        for (String protocol : protocols)
            if (supported.contains(protocol))
                enabled.add(protocol);
        if (!enabled.isEmpty())
            sock.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
    }

    /**
     * The keystore comes from the asset sslkeystore.bks, with the password from the
     * ssl_keystore_pass string resource, and the stream is closed in finally even when load fails.
     * Any failure, such as a missing asset or a wrong password, is rethrown as an unchecked
     * RuntimeException.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            Logger.error("tt", "tt");
            KeyStore bks = KeyStore.getInstance("BKS");
            InputStream in = context.getAssets().open("sslkeystore.bks");
            try {
                bks.load(in, context.getString(R.string.ssl_keystore_pass).toCharArray());
            } finally {
                in.close();
            }
            return new TlsSocketFactory(bks);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps the socket factory of its own SSLContext and applies enableProtocols to the new socket
     * in every createSocket overload; the cipher suite queries pass straight through.
     */
    public static final class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        TlsSocketFactory(KeyStore... keyStores) throws KeyManagementException, NoSuchAlgorithmException {
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default source.
            sslContext.init(null, new TrustManager[]{new CompositeTrustManager(keyStores)}, null);
        }

        /**
         * Layers TLS over the already connected socket s; with autoClose set, closing the TLS
         * socket also closes s.
         */
        public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
            enableProtocols(sock);
            return sock;
        }

        public final Socket createSocket() throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket();
            enableProtocols(sock);
            return sock;
        }

        public final String[] getDefaultCipherSuites() {
            return sslContext.getSocketFactory().getDefaultCipherSuites();
        }

        public final String[] getSupportedCipherSuites() {
            return sslContext.getSocketFactory().getSupportedCipherSuites();
        }

        public final Socket createSocket(String host, int port) throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
            enableProtocols(sock);
            return sock;
        }

        public final Socket createSocket(InetAddress address, int port) throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port);
            enableProtocols(sock);
            return sock;
        }

        public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort);
            enableProtocols(sock);
            return sock;
        }

        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            SSLSocket sock = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
            enableProtocols(sock);
            return sock;
        }
    }

    public static final class CompositeTrustManager implements X509TrustManager {

        protected ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        /**
         * The default-algorithm factory is first initialised with a null KeyStore, which loads the
         * platform's default trust store. One factory is then added for each given keystore, so
         * checkServerTrusted asks the defaults first. Any setup error becomes a RuntimeException.
         */
        protected CompositeTrustManager(KeyStore... keyStores) {
            final List<TrustManagerFactory> tmfs = new ArrayList<TrustManagerFactory>();

            try {
                TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                original.init((KeyStore) null);
                tmfs.add(original);

                for (KeyStore keyStore : keyStores) {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
                    tmf.init(keyStore);
                    tmfs.add(tmf);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            for (TrustManagerFactory tmf : tmfs)
                for (TrustManager tm : tmf.getTrustManagers())
                    if (tm instanceof X509TrustManager)
                        trustManagers.add((X509TrustManager) tm);

            // Fails construction rather than leaving a manager that would reject every chain.
            if (trustManagers.size() == 0)
                throw new RuntimeException("Couldn't find any X509TrustManagers");
        }

        public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // For chains longer than one, this reorders the caller's array in place so that each
            // certificate is directly followed by the one whose subject matches its issuer. It
            // stops at the first certificate with no issuer later in the array. Example: for
            // [leaf, root, intermediate], with the leaf issued by the intermediate, positions 1
            // and 2 are swapped, giving [leaf, intermediate, root].
            if (chain.length > 1) {
                int i;
                for (i = 0; i < chain.length; i++) {
                    boolean validated = false;
                    for (int j = i + 1; j < chain.length; j++) {
                        if (chain[i].getIssuerDN().equals(chain[j].getSubjectDN())) {
                            // Move the issuer directly after the certificate it signed
                            if (j != i + 1) {
                                X509Certificate tmp = chain[j];
                                chain[j] = chain[i + 1];
                                chain[i + 1] = tmp;
                            }
                            validated = true;
                            break;
                        }
                    }

                    if (!validated)
                        break;
                }
                X509Certificate root = chain[i];
                Date now = new Date();
                if (root.getSubjectDN().equals(root.getIssuerDN())) {
                    now.after(root.getNotAfter());
                }
            }


            // Managers are asked in list order, and the first that does not throw accepts the
            // chain. Only when all of them reject it does a CertificateException without a message
            // reach the caller.
            for (X509TrustManager tm : trustManagers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                }
            }

            throw new CertificateException();
        }

        /**
         * Joins every manager's issuers in list order, keeping duplicates.
         */
        public final X509Certificate[] getAcceptedIssuers() {
            ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
            for (X509TrustManager tm : trustManagers)
                list.addAll(Arrays.asList(tm.getAcceptedIssuers()));
            return list.toArray(new X509Certificate[list.size()]);
        }
    }
}
