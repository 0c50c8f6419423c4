/*
 * Each call hashes the seed and builds a new Cipher through cipher(), so calls share no state.
 * encrypt and decrypt must be given the same seed.
 */
package jp.quatenex.android.common.login.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored values: AES with a key made from SHA-256 of the seed, written as Base64.
 * null stays null both ways.
 */
public final class HandyCrypto {

	private HandyCrypto() {
	}

	public static String encrypt(String seed, String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, seed).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Wraps any failure, such as a null seed, in an unchecked exception; decrypt returns
			// null instead.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text, or null when the value is null or was not made by encrypt with this seed
	 */
	public static String decrypt(String seed, String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		// SHA-256 gives 32 bytes and the first 16 are kept, so the key is AES-128 for any seed
		// length.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		// No IV is used, so equal plain texts under one seed encrypt to equal strings.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
