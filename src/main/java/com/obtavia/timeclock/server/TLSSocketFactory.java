/*
 * Wraps the platform's default TLS socket factory so that every socket it hands out has exactly
 * the TLS versions 1.1, 1.2 and 1.3 enabled, of those the socket supports. The constructor builds
 * the delegate once. Each createSocket overload asks the delegate for a socket and passes it
 * through enableTls before returning it. Cipher suite queries go straight to the delegate, so only
 * the protocol list differs from the default factory.
 */
package com.obtavia.timeclock.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the server connections that turns on every TLS version the platform
 * supports from 1.1 up, which older Android versions leave off by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the default key managers, the platform's trusted
        // certificates and the default random source.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * Sockets that are not SSLSocket pass through unchanged. The kept protocols stay in the
     * socket's supported order. Example: supported [SSLv3, TLSv1, TLSv1.1, TLSv1.2] gives enabled
     * [TLSv1.1, TLSv1.2].
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String p : ssl.getSupportedProtocols()) {
                if (Arrays.asList("TLSv1.1", "TLSv1.2", "TLSv1.3").contains(p)) protocols.add(p);
            }
            // The enabled list is replaced as a whole, so versions outside the list, such as
            // TLSv1, are turned off even when the platform enables them by default.
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * This overload layers TLS over an already connected socket; autoClose decides whether closing
     * the TLS socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
