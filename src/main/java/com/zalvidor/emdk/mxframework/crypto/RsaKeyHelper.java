package com.zalvidor.emdk.mxframework.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs the current time for the framework's ETV value.
 */
public class RsaKeyHelper {

	/**
	 * Returns the current time in milliseconds, a colon and the Base64 SHA256withRSA signature
	 * of those digits, made with the Base64 PKCS#8 RSA private key given.
	 */
	public String signTimestamp(String privateKey) {
		String timestamp = Long.toString(System.currentTimeMillis());
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(key);
			signer.update(timestamp.getBytes(StandardCharsets.US_ASCII));
			return timestamp + ":" + Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("The signing key is not a PKCS#8 RSA private key", e);
		}
	}
}
