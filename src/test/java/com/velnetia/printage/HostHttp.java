package com.velnetia.printage;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * The host's part for http connections. On a device, a request body stream that the connection
 * has already closed (by reading the reply) takes flush() and close() as no-ops; the JDK's throws
 * "closed". Util.ajaxAsync flushes and closes its body stream after reading the reply, so on the
 * host every answered call would end as an error. This wraps the JDK's http connection so those
 * two calls behave as on a device; everything else is the JDK's.
 */
final class HostHttp extends HttpURLConnection {

	private static boolean installed;

	/** Installs the wrapper for http URLs, once per JVM. */
	static synchronized void install() throws IOException {
		if (installed) return;
		final URL jdk = new URL("http://127.0.0.1/");	// keeps the JDK's own http handler
		installed = true;
		URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new HostHttp(u, (HttpURLConnection) new URL(jdk, u.toExternalForm()).openConnection());
			}
		});
	}

	private final HttpURLConnection c;
	private boolean answered;

	private HostHttp(URL u, HttpURLConnection c) {
		super(u);
		this.c = c;
	}

	@Override public OutputStream getOutputStream() throws IOException {
		return new FilterOutputStream(c.getOutputStream()) {
			@Override public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
			@Override public void flush() throws IOException { if (!answered) out.flush(); }
			@Override public void close() throws IOException { if (!answered) out.close(); }
		};
	}
	@Override public InputStream getInputStream() throws IOException { answered = true; return c.getInputStream(); }
	@Override public int getResponseCode() throws IOException { answered = true; return c.getResponseCode(); }
	@Override public String getResponseMessage() throws IOException { answered = true; return c.getResponseMessage(); }
	@Override public InputStream getErrorStream() { return c.getErrorStream(); }
	@Override public String getHeaderField(String name) { answered = true; return c.getHeaderField(name); }
	@Override public String getHeaderField(int n) { answered = true; return c.getHeaderField(n); }
	@Override public String getHeaderFieldKey(int n) { answered = true; return c.getHeaderFieldKey(n); }
	@Override public Map<String, List<String>> getHeaderFields() { answered = true; return c.getHeaderFields(); }
	@Override public void connect() throws IOException { c.connect(); }
	@Override public void disconnect() { c.disconnect(); }
	@Override public boolean usingProxy() { return c.usingProxy(); }
	@Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
	@Override public int getConnectTimeout() { return c.getConnectTimeout(); }
	@Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
	@Override public int getReadTimeout() { return c.getReadTimeout(); }
	@Override public void setDoInput(boolean b) { c.setDoInput(b); }
	@Override public boolean getDoInput() { return c.getDoInput(); }
	@Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
	@Override public boolean getDoOutput() { return c.getDoOutput(); }
	@Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
	@Override public boolean getUseCaches() { return c.getUseCaches(); }
	@Override public void setChunkedStreamingMode(int n) { c.setChunkedStreamingMode(n); }
	@Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
	@Override public void setFixedLengthStreamingMode(long n) { c.setFixedLengthStreamingMode(n); }
	@Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
	@Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
	@Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
	@Override public String getRequestMethod() { return c.getRequestMethod(); }
	@Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
	@Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
	@Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
	@Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
	@Override public void setIfModifiedSince(long t) { c.setIfModifiedSince(t); }
}
