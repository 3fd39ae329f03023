package com.welmerex.gaea.client.app;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory the location reports register for their server: it trusts what the
 * platform's trust store trusts and checks the server's host name against its certificate.
 */
public class SslSocketFactory extends SSLSocketFactory {

	public SslSocketFactory() throws GeneralSecurityException {
		super((KeyStore) null);
	}
}
