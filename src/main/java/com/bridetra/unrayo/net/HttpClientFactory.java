/*
 * Creates a fresh Apache HttpClient on each call, wired to a single-connection manager whose http
 * scheme uses plain sockets and whose https scheme uses a hand-built TLS factory. Requests get
 * fixed connect and read timeouts, no automatic redirects and no automatic compression. The get
 * and post helpers only wrap a URL; callers execute them on a client from createHttpClient.
 */
package com.bridetra.unrayo.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Builds the HTTP client and request objects the tasks use. Each task gets its own client; a
 * connection is closed once its reply is read. Redirects are left to the tasks.
 * <p>
 * The connection manager is given its own socket factories: Android's platform copies of the old
 * org.apache.http.conn.ssl classes hide the ones httpclient's default TLS factory needs.
 */
public final class HttpClientFactory {

	/**
	 * Milliseconds: 20 s to open a connection, and 30 s of silence while reading before a timeout.
	 */
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private HttpClientFactory() {
	}

	public static HttpClient createHttpClient() {
		// Scheme names map to socket factories; a URL with any other scheme has no entry and
		// cannot connect.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		// Redirects are disabled here and again on the builder, so a 3xx reply reaches the caller
		// as it is.
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.setRedirectsEnabled(false)
				.build();
		// BasicHttpClientConnectionManager keeps at most one connection, and
		// NoConnectionReuseStrategy closes it after each exchange, so requests never share a
		// connection. disableContentCompression stops the client from asking for gzip bodies or
		// unpacking them.
		return HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
				.disableRedirectHandling()
				.disableContentCompression()
				.build();
	}

	public static HttpGet createHttpGet(String url) {
		return new HttpGet(url);
	}

	public static HttpPost createHttpPost(String url) {
		return new HttpPost(url);
	}

	/**
	 * TLS over the platform's default SSL socket factory, checking the host name in the handshake.
	 */
	private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// An unconnected plain socket; TLS is laid over it only after connectSocket has
			// connected it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			// The connection manager may hand in a socket it already made with createSocket;
			// otherwise one is made here.
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The name from HttpHost, not the resolved address, is passed on, so the certificate
			// check compares against the requested host.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			// The final true makes closing the TLS socket also close the plain socket beneath it.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// With HTTPS endpoint identification the handshake fails if the certificate does not
			// name the target host.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshaking here makes certificate or protocol errors throw from connectSocket
			// rather than from the first read or write.
			ssl.startHandshake();
			return ssl;
		}
	}
}
