package com.telraria.magicbox.common.database;

import java.security.GeneralSecurityException;

/**
 * The database field cipher used below Android 9 (AESCrypt is used from 9 on). It writes and reads
 * the same form as AESCrypt, so a database written before an OS upgrade still decrypts after it.
 */
public class SqliteEncryDecryHandler {

	public static String encrypt(String key, String plainText) throws GeneralSecurityException {
		return AESCrypt.encrypt(key, plainText);
	}

	public static String decrypt(String key, String cipherText) throws GeneralSecurityException {
		return AESCrypt.decrypt(key, cipherText);
	}
}
