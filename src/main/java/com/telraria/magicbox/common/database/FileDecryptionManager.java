package com.telraria.magicbox.common.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts a downloaded product file (an audio or video product, or an encrypted page of a book)
 * with the product's content key (the catalogue's contentAesKey, kept encrypted in ProductAuth).
 *
 * Encrypted file form, which the server (and the stand-in in stubs/server) writes:
 *   bytes 0..15  a random IV (16 bytes);
 *   bytes 16..   AES/CBC/PKCS5Padding cipher text of the whole original file,
 *                AES-256 key = SHA-256 of the content key text (UTF-8), as AESCrypt.
 * EPubExtractor takes a page whose first non-blank byte is '<' as plain, so an encrypting side must
 * draw an IV whose first byte is neither '<' nor a white-space character.
 */
public class FileDecryptionManager {

	private static final int IV_LENGTH = 16;

	/** Writes the plain content of encrypted into decrypted. A wrong key fails with a GeneralSecurityException (bad padding). */
	public boolean decrypt(File encrypted, File decrypted, String key) throws GeneralSecurityException, IOException {
		if (key == null || key.length() == 0) {
			throw new InvalidKeyException("No content key");
		}
		InputStream in = new FileInputStream(encrypted);
		OutputStream out = null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			int offset = 0;
			while (offset < IV_LENGTH) {
				int read = in.read(iv, offset, IV_LENGTH - offset);
				if (read == -1) {
					throw new GeneralSecurityException("File too short to be encrypted: " + encrypted);
				}
				offset += read;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, AESCrypt.secretKey(key), new IvParameterSpec(iv));
			if (decrypted.getParentFile() != null) {
				decrypted.getParentFile().mkdirs();
			}
			out = new FileOutputStream(decrypted);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				byte[] part = cipher.update(buffer, 0, read);
				if (part != null) {
					out.write(part);
				}
			}
			out.write(cipher.doFinal());
			return true;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
