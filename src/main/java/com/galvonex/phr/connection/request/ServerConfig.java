package com.galvonex.phr.connection.request;

/**
 * Where the app's requests go. Unset, every address keeps its coded host. With the system property
 * phr.server set, e.g. to "http://127.0.0.1:4567", every address keeps its path and only its scheme
 * and host part is replaced by that value.
 */
public class ServerConfig {

	public static String url(String address) {
		String server = System.getProperty("phr.server");
		if (server == null || server.isEmpty()) {
			return address;
		}
		int path = address.indexOf('/', address.indexOf("//") + 2);
		return server + (path < 0 ? "" : address.substring(path));
	}
}
