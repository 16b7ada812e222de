/*
 * Builds TLS socket factories and trust managers that accept a server if either the platform's
 * default CA store or a BKS keystore bundled in the app's assets trusts it. loadKeyStore reads
 * that asset with a password taken from a string resource, and both public factory methods wrap
 * any failure in a RuntimeException. SslSocketFactory hands socket creation to an SSLContext set
 * up with a CompositeTrustManager and sets the enabled protocols on each socket it returns.
 * CompositeTrustManager gathers X509 trust managers from the default store first and then from
 * each keystore, reorders the server chain, and accepts it when any one of them does.
 */
package com.sollenex.android.net;

import android.content.Context;

import com.sollenex.android.foundation.log.AppLogger;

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

public final class SslHelper
{
    /**
     * Passed to setEnabledProtocols on every socket SslSocketFactory creates, replacing the
     * socket's own defaults; setEnabledProtocols throws IllegalArgumentException if the platform
     * lacks one of these names.
     */
    private static final String[] protocols = {"TLSv1", "TLSv1.1", "TLSv1.2"};

    /**
     * An installed provider must support the keystore type. The stream is closed in finally
     * whether load succeeds or throws, and every exception goes to the caller.
     */
    private static KeyStore loadKeyStore(Context context) throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        InputStream in = context.getAssets().open("sslkeystore.bks");
        try
        {
            keyStore.load(
                    in,
                    context.getString(AppResources.StringRes.xqc_ssl_keystore_pass).toCharArray());
        }
        finally
        {
            in.close();
        }
        return keyStore;
    }

    /**
     * Any checked failure, such as a missing asset, a wrong password or an unknown algorithm,
     * surfaces as an unchecked RuntimeException, so callers see no checked exception.
     */
    public static SSLSocketFactory createSocketFactory(Context context)
    {
        try
        {
            return new SslSocketFactory(loadKeyStore(context));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reloads the keystore from assets on each call; nothing is cached between this method and
     * createSocketFactory.
     */
    public static CompositeTrustManager createTrustManager(Context context)
    {
        try
        {
            AppLogger.logError("tt", "tt");
            return new CompositeTrustManager(loadKeyStore(context));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static final class SslSocketFactory extends SSLSocketFactory
    {
        /**
         * Field initialisers run before the constructor body, so the context exists when init is
         * called; getInstance may throw NoSuchAlgorithmException, which the constructor declares.
         */
        SSLContext sslContext = SSLContext.getInstance("TLSv1");

        SslSocketFactory(final KeyStore... keyStores) throws KeyManagementException, NoSuchAlgorithmException
        {
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[] {new CompositeTrustManager(keyStores)}, null);
        }

        /**
         * Each createSocket overload follows the same pattern: get the socket from the context's
         * factory, cast it to SSLSocket, then restrict its protocols before returning it.
         */
        @Override
        public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
        {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }

        @Override
        public final Socket createSocket() throws IOException
        {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }

        @Override
        public final String[] getDefaultCipherSuites()
        {
            return sslContext.getSocketFactory().getDefaultCipherSuites();
        }

        @Override
        public final String[] getSupportedCipherSuites()
        {
            return sslContext.getSocketFactory().getSupportedCipherSuites();
        }

        @Override
        public final Socket createSocket(String host, int port) throws IOException
        {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(host, port);
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }

        @Override
        public final Socket createSocket(InetAddress address, int port) throws IOException
        {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(address, port);
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress client_address, int client_port) throws IOException
        {
            SSLSocket sslSocket = (SSLSocket)
                    sslContext.getSocketFactory().createSocket(host, port, client_address, client_port);
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress client_address, int client_port)
                throws IOException
        {
            SSLSocket sslSocket = (SSLSocket)
                    sslContext.getSocketFactory().createSocket(address, port, client_address, client_port);
            sslSocket.setEnabledProtocols(protocols);
            return sslSocket;
        }
    }

    public static final class CompositeTrustManager implements X509TrustManager
    {
        /**
         * Order is significant: the default-store managers come first, then each keystore's in
         * argument order, and checkServerTrusted stops at the first one that accepts.
         */
        protected ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        protected CompositeTrustManager(final KeyStore... keyStores)
        {
            List<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try
            {
                TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the factory use the platform's system CA
                // store.
                original.init((KeyStore) null);
                factories.add(original);

                for (KeyStore keyStore : keyStores)
                {
                    TrustManagerFactory additional = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    additional.init(keyStore);
                    factories.add(additional);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            // Only X509TrustManager instances are kept; a factory's other kinds of trust manager
            // are skipped.
            for (TrustManagerFactory tmf : factories)
            {
                for (TrustManager trustManager : tmf.getTrustManagers())
                {
                    if (trustManager instanceof X509TrustManager)
                    {
                        trustManagers.add((X509TrustManager) trustManager);
                    }
                }
            }

            if (trustManagers.size() == 0)
            {
                throw new RuntimeException("Couldn't find any X509TrustManagers");
            }
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // A chain of one certificate needs no reordering. Reordering swaps entries in the
            // caller's own array, and each trust manager below receives that reordered array.
            if (chain.length > 1)
            {
                // Reorder the chain so that each certificate is followed by its issuer
                int i = 0;

                // Example with [leaf, root, intermediate]: at i=0 the leaf's issuer matches
                // chain[2], so chain[2] and chain[1] swap, giving [leaf, intermediate, root]; at
                // i=1 the match is already at i+1, so nothing moves; at i=2 there is no later
                // entry and the loop breaks.
                while (i < chain.length)
                {
                    boolean found = false;

                    for (int j = i + 1; j < chain.length; j++)
                    {
                        if (chain[i].getIssuerDN().equals(chain[j].getSubjectDN()))
                        {
                            if (j != i + 1)
                            {
                                X509Certificate tmp = chain[j];
                                chain[j] = chain[i + 1];
                                chain[i + 1] = tmp;
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        break;
                    }

                    i++;
                }

                // Here i is at most chain.length - 1, because the last index has no later entry
                // and always breaks the loop, so this read stays in range.
                X509Certificate x = chain[i];
                Date now = new Date();
                // The expiry of a self-signed last certificate is checked, but the result is not used
                if (x.getSubjectDN().equals(x.getIssuerDN()))
                {
                    if (now.after(x.getNotAfter()))
                    {
                    }
                }
            }

            // Each manager's CertificateException is discarded and the next manager is tried. A
            // new CertificateException, with no message or cause, is thrown only when all of them
            // reject. Other exceptions from a manager propagate at once.
            for (X509TrustManager x509TrustManager : trustManagers)
            {
                try
                {
                    x509TrustManager.checkServerTrusted(chain, authType);
                    return;
                }
                catch (CertificateException ignored)
                {
                }
            }

            throw new CertificateException();
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers()
        {
            // Issuers are joined in trust-manager order without removing duplicates, so a
            // certificate present in both the system store and the keystore appears twice.
            ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();

            for (X509TrustManager trustManager : trustManagers)
            {
                list.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
            }

            return list.toArray(new X509Certificate[list.size()]);
        }
    }
}
