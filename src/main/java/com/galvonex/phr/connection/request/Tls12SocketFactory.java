/*
 * SSL socket factory that limits each socket it creates to TLS 1.2. It wraps the factory of a
 * TLSv1.2 SSLContext set up with default key and trust managers, forwards every createSocket
 * variant and cipher-suite query to it, and then sets the enabled protocols on the returned
 * socket. The two variants taking a host string first write that name into the matching
 * InetAddress before delegating.
 */
package com.galvonex.phr.connection.request;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected socket: protocols are fixed now, so they already hold at the later connect
        // and handshake.
        return enableTls12(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layering over an already connected socket, so the host name is written onto that
        // socket's own address.
        setHostName(s.getInetAddress(), host);
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        setHostName(InetAddress.getByName(host), host);
        return enableTls12(delegate.createSocket(host,port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
    public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sc = SSLContext.getInstance("TLSv1.2");
        // default trust managers
        sc.init(null, null, new SecureRandom());

        delegate = sc.getSocketFactory();
    }
    private Socket enableTls12(Socket socket) {
        // Non-SSL sockets pass through unchanged; on SSL sockets only TLSv1.2 stays enabled, so a
        // server that lacks it fails the handshake.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    private void setHostName(InetAddress address, String host) {
        try {
            // Reflection on InetAddress's private hostName field; any failure, such as the field
            // being absent or inaccessible, is swallowed and the address keeps its old name.
            Field hostNameField = InetAddress.class.getDeclaredField("hostName");
            hostNameField.setAccessible(true);
            hostNameField.set(address, host);
        } catch (Exception e) {}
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
