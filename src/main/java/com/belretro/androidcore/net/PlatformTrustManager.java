/*
 * Certificate trust manager that forwards client and server chain checks to the platform default
 * X509 trust manager, rebuilding it through TrustManagerFactory on every check. A failure to build
 * it surfaces as CertificateException, the same type a rejected chain throws. getAcceptedIssuers
 * reports no issuers.
 */
package com.belretro.androidcore.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The checks are those of the platform's default trust manager.
 */
final class PlatformTrustManager implements X509TrustManager {

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		platform().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		platform().checkServerTrusted(chain, authType);
	}

	private static X509TrustManager platform() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore selects the platform's default trusted certificates.
			factory.init((KeyStore) null);
			// Takes the first manager the factory returns and casts it to X509TrustManager.
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
