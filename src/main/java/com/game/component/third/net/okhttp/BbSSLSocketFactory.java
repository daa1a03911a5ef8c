/*
 * Decorates another SSLSocketFactory so every socket it creates has its TLS protocol versions set
 * before it is handed out. Each createSocket overload delegates to the parent and passes the
 * result through patch. Cipher-suite queries go straight to the parent unchanged.
 */
package com.game.component.third.net.okhttp;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 为创建的SSLSocket启用TLSv1.1/TLSv1.2，失败时退回TLSv1
 */
public class BbSSLSocketFactory extends SSLSocketFactory {
	/**
	 * Requested on API 16 (JELLY_BEAN) and above.
	 */
	private static final String[] support_protocols = {"TLSv1.1", "TLSv1.2"};
	/**
	 * Used below API 16, and as the fallback when TLSv1.1/TLSv1.2 are rejected.
	 */
	private static final String[] support_protocols_lower_16 = {"TLSv1"};

	private final SSLSocketFactory mParent;

	public BbSSLSocketFactory(SSLSocketFactory parent) {
		this.mParent = parent;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return mParent.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return mParent.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return patch(mParent.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return patch(mParent.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return patch(mParent.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return patch(mParent.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return patch(mParent.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Non-SSL sockets are returned untouched. setEnabledProtocols throws IllegalArgumentException
	 * for an unsupported protocol. On API 16+ that triggers one retry with TLSv1 alone, and if
	 * that also fails the socket keeps the parent's protocol defaults.
	 */
	private Socket patch(Socket s) {
		if (s instanceof SSLSocket) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					((SSLSocket) s).setEnabledProtocols(support_protocols);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					try {
						((SSLSocket) s).setEnabledProtocols(support_protocols_lower_16);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
				}
			} else {
				try {
					((SSLSocket) s).setEnabledProtocols(support_protocols_lower_16);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		// Always returns the same socket object it received, whether or not a protocol change
		// succeeded.
		return s;
	}
}
