package sdk.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that restricts created sockets to TLSv1.2 and TLS cipher suites.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    /**
     * Context uses the default key managers, trust managers and random source. Every socket comes
     * from its factory.
     */
    public TlsSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Limits SSL sockets to TLSv1.2 and to supported suites whose names contain "TLS", leaving out
     * anonymous ("_anon_") and unencrypted ("_NULL_") ones. Null or
     * non-SSL sockets come back unchanged. setEnabledProtocols throws IllegalArgumentException
     * where TLSv1.2 is unsupported.
     */
    private Socket enableTls12(Socket socket) {
        if (     socket != null
                && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket) socket;

            List<String> suites = new ArrayList<String>();
            for (String suite : sslSocket.getSupportedCipherSuites()) {
                // Keeps names such as TLS_RSA_WITH_AES_128_CBC_SHA and drops SSL_-prefixed ones, as
                // well as TLS_DH_anon_* and *_WITH_NULL_* suites, which skip authentication or encryption.
                if (suite.contains("TLS") && !suite.contains("_anon_") && !suite.contains("_NULL_")) {
                    suites.add(suite);
                }
            }

            sslSocket.setEnabledProtocols(new String[] { "TLSv1.2" });
            sslSocket.setEnabledCipherSuites(suites.toArray(new String[suites.size()]));
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s , String host , int port , boolean autoClose) throws IOException {
        Socket ss = delegate.createSocket(s, host, port, autoClose);
        return enableTls12(     ss);
    }

    @Override
    public Socket createSocket() throws IOException {
        Socket ss = delegate.createSocket();
        return enableTls12(     ss);
    }

    @Override
    public Socket createSocket(String host , int port) throws IOException {
        Socket ss = delegate.createSocket(     host ,  port);
        return enableTls12(     ss);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket ss = delegate.createSocket(host,  port,  localHost,  localPort);
        return enableTls12(     ss);
    }

    @Override
    public Socket createSocket(InetAddress localhost, int port) throws IOException {
        Socket ss = delegate.createSocket(     localhost,  port);
        return enableTls12(     ss);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket ss = delegate.createSocket(     address,  port,  localAddress,  localPort);
        return enableTls12(     ss);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

}
