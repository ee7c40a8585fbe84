/*
 * Part of the stand-in backend (see StandInServer): the cipher that app and server share, with the app's
 * transformation and key (CommonUtils), written on the JDK alone.
 */
package com.pridavio.rrhl.server;

import com.pridavio.rrhl.util.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

final class Cipher {

	private Cipher() {
	}

	static String encrypt(String text) {
		return Base64.getEncoder().encodeToString(run(javax.crypto.Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String text) {
		return new String(run(javax.crypto.Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] input) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CommonUtils.CIPHER_TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(CommonUtils.CIPHER_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
