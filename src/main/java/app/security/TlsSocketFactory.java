/*
 * Wraps the platform's default TLS socket factory and adjusts every socket it hands out. Each
 * createSocket variant delegates creation to the wrapped factory, then passes the result through
 * enableTLSOnSocket before returning it. Cipher-suite queries are answered by the delegate
 * unchanged. The HTTPS tasks install this factory on their connections only below Lollipop.
 */
package app.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TlsSocketFactory class restricting the created SSL sockets to TLSv1.2. It is used on devices prior
 * Android Lollipop (API 21).
 * <p>
 * To be used as follows:
 * <pre>
 *
 *     HttpsURLConnection c;
 *     c.setSSLSocketFactory(new TlsSocketFactory())
 * </pre>
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Created once in the constructor; every socket and every cipher-suite query goes through it.
     */
    private SSLSocketFactory delegate;

    /**
     * Constructs a new socket factory that validates server certificates with the platform's default
     * trust managers and supports TLSv1.2
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext sc = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and the SecureRandom seeds the
        // handshake randomness.
        sc.init(null, null, new SecureRandom());
        delegate = sc.getSocketFactory();
    }

    /**
     * Restricts the enabled protocols of an SSL socket to TLSv1.2
     *
     * @param socket Socket available for creation
     */
    private Socket enableTLSOnSocket(final Socket socket) {
        // Non-SSL sockets and null pass through untouched. The array replaces the enabled list
        // rather than adding to it.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s; autoClose decides whether closing the TLS socket
        // also closes s.
        final Socket socket = delegate.createSocket(s, host, port, autoClose);
        // The return value is not needed, because the protocols are changed on the socket object
        // itself.
        enableTLSOnSocket(socket);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Suites are not filtered; only protocols are restricted.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is not yet connected, so restricting protocols now makes the later handshake
        // use TLSv1.2.
        final Socket socket = delegate.createSocket();
        enableTLSOnSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        enableTLSOnSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        final Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTLSOnSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket socket = delegate.createSocket(host, port);
        enableTLSOnSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        final Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTLSOnSocket(socket);
        return socket;
    }

}
