/*
 * Wraps another SSLSocketFactory. Cipher-suite queries pass straight through to it. Each of the
 * five createSocket overloads gets its socket from the wrapped factory and passes it through
 * patch, which switches on TLS 1.2 and 1.1 before returning it. The only state is the wrapped
 * factory, so one instance can be handed to an HTTP client as its socket factory.
 */
package com.fenrivik.picfinder.common.okhttp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so that its sockets enable TLS 1.1 and 1.2, which API 16 to 19 support
 * but leave off.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
	/**
	 * setEnabledProtocols replaces the socket's whole list, so patched sockets offer only these
	 * two, with TLSv1.2 first.
	 */
	private static final String[] TLS_V11_AND_V12 = {"TLSv1.2", "TLSv1.1"};

	private final SSLSocketFactory mDelegate;

	public Tls12SocketFactory(SSLSocketFactory base) {
		mDelegate = base;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return mDelegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mDelegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return patch(mDelegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return patch(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return patch(mDelegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return patch(mDelegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return patch(mDelegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * A non-SSL socket is returned unchanged. The protocols take effect because the handshake has
	 * not started yet.
	 */
	private Socket patch(Socket s) {
		if (s instanceof SSLSocket) {
			((SSLSocket) s).setEnabledProtocols(TLS_V11_AND_V12);
		}
		return s;
	}
}
