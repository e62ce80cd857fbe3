/*
 * Stand-in for the decoder library's handler of icy:// addresses (com.spoledge.aacdecoder, served
 * by no registry): it opens them as the http:// address with the same host, port and path.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
	}
}
