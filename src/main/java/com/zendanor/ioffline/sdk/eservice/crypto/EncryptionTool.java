/*
 * AES helpers that turn book pages, strings and identifiers into ciphertext. Pages are rewritten
 * in place as raw bytes; strings come back Base64 encoded. Every CBC path takes its IV from the
 * KsharedIv property through getSharedIv, and the identifier path also takes its key from
 * KsharedKey. Failures are printed and swallowed, and the string methods then return null.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Tool is used for encrypting contents that DecryptionTool decrypts.
 *
 */
public class EncryptionTool {

	private static final String ALGORITHM = "AES";
	private static final String PADDING = "AES/CBC/PKCS5Padding";

	/**
	 * Encrypts a book page in place with the book's random key and the shared IV, as
	 * DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV reads it.
	 */
	public static void encryptEpubBookPageWithRandomKeyAndSharedIV(File file,
			Context context, String secureRandomKey) {
		// Arrays.copyOf cuts the key's bytes to 16 or pads them with zero bytes, so any key string
		// yields a 128-bit AES key; a 20-byte key keeps its first 16 bytes.
		byte[] RandomKey = Arrays.copyOf(secureRandomKey.getBytes(), 16);
		try {
			// The whole file is read into memory before the output stream is opened, because
			// opening that stream truncates the same file.
			byte[] input = new byte[(int) file.length()];
			DataInputStream is = new DataInputStream(new FileInputStream(file));
			is.readFully(input);
			is.close();
			Cipher cipher = Cipher.getInstance(PADDING);
			// The cipher is set up before the file is reopened, so an IV of the wrong length fails
			// here and leaves the page untouched.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RandomKey, ALGORITHM),
					new IvParameterSpec(getSharedIv()));
			FileOutputStream os = new FileOutputStream(file);
			// PKCS5 padding always adds 1 to 16 bytes: a 100-byte page becomes 112 bytes and a
			// 32-byte page becomes 48.
			os.write(cipher.doFinal(input));
			os.close();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts a string with the key (AES), Base64 encoded.
	 */
	public static String encryptStringData(String contentStr, String encryptionKey) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The key string's bytes are used as they are, so they must be 16, 24 or 32 bytes
			// long; otherwise init throws and the method returns null.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey.getBytes(), ALGORITHM));
			return Base64.encodeToString(cipher.doFinal(contentStr.getBytes("UTF-8")), Base64.DEFAULT);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encryptUniqueIdentifierWithSharedKeyAndIV(String source) {
		return encryptWithIV(((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes(), source);
	}

	/**
	 * Encrypts a key or user id with the master key and the shared IV.
	 */
	public static String encryptRandomKeyWithMasterKeyAndIV(String sKeyToEncrypt, String keyForEncrypt) {
		// The arguments are swapped on the way down: the second parameter is the key and the first
		// is the text.
		return encryptWithIV(keyForEncrypt.getBytes(), sKeyToEncrypt);
	}

	private static String encryptWithIV(byte[] rawKey, String source) {
		try {
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, ALGORITHM),
					new IvParameterSpec(getSharedIv()));
			// source.getBytes() uses the platform default charset, while encryptStringData encodes
			// its text as UTF-8.
			return Base64.encodeToString(cipher.doFinal(source.getBytes()), Base64.DEFAULT);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] getSharedIv() {
		return ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
	}
}
