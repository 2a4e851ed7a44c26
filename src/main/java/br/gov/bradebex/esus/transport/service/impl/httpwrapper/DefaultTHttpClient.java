/*
 * Wraps a Thrift HTTP transport to a node and hands out multiplexed binary protocols for named
 * services. Callers add headers, call initThttpClient, obtain a protocol per service and finally
 * close. getProtocol and resetBuffer need the transport that initThttpClient creates.
 */
package br.gov.bradebex.esus.transport.service.impl.httpwrapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift over HTTP to a node: http://hostname/thrift, binary protocol multiplexed by service name.
 */
public class DefaultTHttpClient {

	/**
	 * In milliseconds: 10 s to connect and 120 s to wait for a response.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 120000;

	private final Map<String, String> headers = new HashMap<>();

	private THttpClient transport;

	public void putHeader(String name, String value) {
		headers.put(name, value);
	}

	public void initThttpClient(String hostname) throws TTransportException {
		transport = new THttpClient("http://" + hostname + "/thrift");
		transport.setConnectTimeout(CONNECT_TIMEOUT);
		transport.setReadTimeout(READ_TIMEOUT);
		// The headers collected by putHeader are handed to the transport here.
		transport.setCustomHeaders(headers);
	}

	public TProtocol getProtocol(String service) {
		// The service name lets one endpoint dispatch calls to several services, e.g.
		// eSUS.MainServiceThrift.
		return new TMultiplexedProtocol(new TBinaryProtocol(transport), service);
	}

	/**
	 * Drops what is left of the last response, so the next call starts clean.
	 */
	public void resetBuffer() {
		transport.close();
	}

	public void close() {
		// initThttpClient may have failed before there was a transport
		if (transport != null) {
			transport.close();
		}
	}
}
