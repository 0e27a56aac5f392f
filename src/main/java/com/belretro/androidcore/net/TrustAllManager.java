package com.belretro.androidcore.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The empty check methods accept any certificate chain.
 */
final class TrustAllManager implements X509TrustManager {

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
			{

	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			{

	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Reports no accepted issuers.
		return new X509Certificate[0];
	}
}
