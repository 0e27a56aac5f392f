/*
 * Hostname verifier that accepts every host name and session by returning true.
 */
package com.belretro.androidcore.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {
	@Override
	public final boolean verify(String s, SSLSession sslSession) {
		return true;
	}
}
