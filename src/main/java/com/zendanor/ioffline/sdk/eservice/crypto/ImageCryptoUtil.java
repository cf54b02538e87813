/*
 * Encrypts or decrypts one whole file with AES-CBC, using the book key cut or padded to 16 bytes
 * and the shared IV from the KsharedIv property. encrypt swaps its result into the input's place.
 * decrypt leaves the input alone and writes the plain bytes to outputFile. Every crypto or I/O
 * failure surfaces as CryptoException.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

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
 * Encrypts and decrypts a book's image and video files with the book's random key.
 */
public class ImageCryptoUtil {

	private static final String ALGORITHM = "AES";
	private static final String PADDING = "AES/CBC/PKCS5Padding";

	/**
	 * Encrypts inputFile into outputFile, a scratch file that then replaces inputFile, so the
	 * reader finds the encrypted file under the original name.
	 */
	public static void encrypt(String key, File inputFile, File outputFile) throws CryptoException {
		doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
		// Because of the short-circuit, a failed delete means no rename is tried and both files
		// remain. If the delete succeeds but the rename fails, the encrypted data exists only in
		// outputFile.
		if (!inputFile.delete() || !outputFile.renameTo(inputFile)) {
			throw new CryptoException("Error replacing " + inputFile, null);
		}
	}

	public static void decrypt(String key, File inputFile, File outputFile) throws CryptoException {
		doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
	}

	private static void doCrypto(int cipherMode, String key, File inputFile, File outputFile)
			throws CryptoException {
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		try {
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(cipherMode, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 16), ALGORITHM),
					new IvParameterSpec(ksharedIv));
			byte[] inputBytes = new byte[(int) inputFile.length()];
			DataInputStream inputStream = new DataInputStream(new FileInputStream(inputFile));
			inputStream.readFully(inputBytes);
			inputStream.close();
			FileOutputStream outputStream = new FileOutputStream(outputFile);
			// Encryption grows the data to the next multiple of 16, so 1000 bytes become 1008.
			// Decrypting with the wrong key usually fails the padding check and ends as a
			// CryptoException.
			outputStream.write(cipher.doFinal(inputBytes));
			outputStream.close();
		} catch (GeneralSecurityException | IOException e) {
			throw new CryptoException("Error encrypting/decrypting file", e);
		}
	}
}
