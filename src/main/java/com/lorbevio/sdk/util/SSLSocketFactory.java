package com.lorbevio.sdk.util;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The https socket factory HttpConnection registers outside test mode: Apache's default one (the
 * platform's default SSL context, normal certificate and host name checks). It delegates rather
 * than extends, because android-all's older org.apache.http.conn.ssl.SSLSocketFactory, which
 * Robolectric loads first, shares no unchecked constructor with HttpClient 4.5's.
 */
public class SSLSocketFactory implements LayeredSocketFactory {
	private final org.apache.http.conn.ssl.SSLSocketFactory f = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

	public Socket createSocket() throws IOException {
		return f.createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return f.createSocket(socket, host, port, autoClose);
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		return f.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	public boolean isSecure(Socket sock) {
		return f.isSecure(sock);
	}
}
