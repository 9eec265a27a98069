package com.telraria.magicbox.authentication.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts sign-in credentials before they are sent. The server must read this format:
 * <ul>
 * <li>generateRandomIV(n): n random characters from [0-9A-Za-z]; sign-in requests send it as "key"
 * (ClassLink and SAML send the derived key there instead).</li>
 * <li>SHA256(text, n): the first n characters of the lower-case hex SHA-256 of the UTF-8 text. With
 * n = 32 its UTF-8 bytes are the 32-byte AES-256 key.</li>
 * <li>encrypt(plain, key, iv): AES/CBC/PKCS5Padding with key = UTF-8 bytes of key and
 * IV = the first 16 UTF-8 bytes of iv. The result is Base64 (no line breaks) of IV(16 bytes)
 * followed by the cipher text, so a reader that holds the key needs nothing else.</li>
 * </ul>
 * Reading it back: key = SHA256(keyField, 32) when the request's "key" holds the IV, else the
 * "key" field itself; Base64-decode, take the first 16 bytes as IV, AES/CBC-decrypt the rest.
 */
public class EncryptPassword {

	private static final String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String generateRandomIV(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}

	public static String SHA256(String text, int length) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format("%02x", b));
		}
		return length > hex.length() ? hex.toString() : hex.substring(0, length);
	}

	public String encrypt(String plainText, String key, String iv) throws Exception {
		byte[] ivBytes = new byte[16];
		byte[] ivSource = iv.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(ivSource, 0, ivBytes, 0, Math.min(16, ivSource.length));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(ivBytes));
		byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[16 + cipherText.length];
		System.arraycopy(ivBytes, 0, out, 0, 16);
		System.arraycopy(cipherText, 0, out, 16, cipherText.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
