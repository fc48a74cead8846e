/*
 * Builds one SSLContext from a keystore file on first use and makes every TLS socket from it. The
 * four createSocket overloads are the ones commons-httpclient calls: host and port, with a local
 * binding, with params carrying a timeout, and layered over an open socket. getSSLContext is
 * synchronized and caches its result, so the file is read once per factory.
 */
package com.sysavio.tstv.rcsrminterface.model.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * TLS sockets for commons-httpclient 3 over the given keystore. The keystore is both the trust
 * store (the peer's certificate must be in it or be signed by a certificate in it) and, when it
 * holds a private key, the client key sent to a peer that asks for one. It is read when the
 * first socket is made.
 */
public class TSTVSSLSocketFactory implements SecureProtocolSocketFactory {

	private final String keystorePath;

	private final String keystorePass;

	/**
	 * Stays null until the context is fully initialised; a failure leaves it null, so the next
	 * socket request tries again.
	 */
	private SSLContext sslContext;

	public TSTVSSLSocketFactory(String keystorePath, String keystorePass) {
		this.keystorePath = keystorePath;
		this.keystorePass = keystorePass;
	}

	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			char[] password = (keystorePass == null) ? null : keystorePass.toCharArray();
			// Opened outside the try, so a missing file throws FileNotFoundException with nothing
			// to close.
			InputStream in = new FileInputStream(keystorePath);
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(in, password);

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, password);
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keyStore);

				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				sslContext = context;
			} catch (GeneralSecurityException e) {
				// Algorithm, certificate and key errors surface as IOException to fit the
				// createSocket signatures.
				throw new IOException("Unable to use keystore " + keystorePath + ": " + e.getMessage(), e);
			} finally {
				in.close();
			}
		}
		return sslContext;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException,
			UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	/**
	 * Honours the connection timeout of the params; 0 means no timeout.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// A timeout of 5000 makes connect give up after 5000 ms; 0, or no params, takes the plain
		// path with no timeout set here.
		int timeout = (params == null) ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// Made unconnected so that bind and connect can be called separately and connect can take
		// the timeout.
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		// A null localAddress gives the wildcard address, and a localPort of 0 lets the system
		// pick the port.
		SocketAddress local = new InetSocketAddress(localAddress, localPort);
		SocketAddress remote = new InetSocketAddress(host, port);
		try {
			socket.bind(local);
			socket.connect(remote, timeout);
		} catch (java.net.SocketTimeoutException e) {
			socket.close();
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out after " + timeout + " ms");
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * Layers TLS over an existing connection; with autoClose true, closing the TLS socket also
	 * closes the underlying one.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
