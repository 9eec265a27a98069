package com.telraria.magicbox.common.database;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text fields of the content database (launchpad.sqlite) and product keys
 * with the app-wide key the server hands out (GetAESKey service, "publicKey").
 *
 * Form: AES-256/CBC/PKCS5Padding; the AES key is SHA-256 of the key text (UTF-8); a random 16-byte
 * IV is written in front of the cipher text; the result is Base64 (no line breaks) of IV + cipher
 * text, so it fits in a quoted SQL literal.
 */
public class AESCrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String plainText) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(utf8(plainText));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
		byte[] data;
		try {
			data = Base64.decode(cipherText, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not Base64", e);
		}
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		try {
			return new String(plain, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	/** AES-256 key: SHA-256 of the key text (UTF-8). */
	static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(utf8(key)), "AES");
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
