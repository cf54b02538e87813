/*
 * Encrypts a string with AES in CBC mode, deriving both the key and the IV from the MD5 digest of
 * a passphrase, and returns the ciphertext as single-line Base64. The 16 digest bytes become 32
 * hex characters: the bytes of the first 16 characters form the key, and those of the last 16 form
 * the IV. The same passphrase therefore always gives the same key and IV. Any of the caught crypto
 * or encoding failures is printed and yields null.
 */
package com.zendanor.client.platform.api.task;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Key {

	

	private final static String ALGORITHM = "AES";


	/**
	 * A null input or key throws NullPointerException, which is not among the caught exceptions.
	 * Both strings are turned into bytes with the platform default charset.
	 */
	public static String encryptwith128(String input, String key) {

		try {

			MessageDigest md;

			md = MessageDigest.getInstance("MD5");

			md.update(key.getBytes());

			byte[] messageDigest = md.digest();

			md.toString();
			Log.e("date", "date byte length " + input.length());
			Log.e("md5", "md5 byte" + md.toString());
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// The mask stops sign extension: byte -1 gives "ff" rather than "ffffffff", and
				// byte 0x0a gives "a", which the loop pads to "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			String byte_array = hexString.toString();

			// First half of the MD5 hex string is the key, second half the IV
			String key_string = byte_array.substring(0, 16);
			String iv_string = byte_array.substring(16, byte_array.length());
			// 16 hex characters give 16 bytes, so the key is 128 bits and the IV matches the
			// 16-byte AES block.
			byte[] key_data = key_string.getBytes();
			
			
			byte[] tmp_array = iv_string.getBytes();

			byte[] byte_date = input.getBytes();
			
			SecretKeySpec keySpec1 = new SecretKeySpec(key_data, ALGORITHM);

			IvParameterSpec ivSpec1 = new IvParameterSpec(tmp_array);
		    
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

			cipher.init(Cipher.ENCRYPT_MODE, keySpec1, ivSpec1);

			// PKCS7 padding rounds up to the next full block. A 5-byte input gives 16 bytes of
			// ciphertext, or 24 Base64 characters; a 16-byte input gives 32 bytes, or 44
			// characters.
			String encode = Base64.encodeToString(cipher.doFinal(byte_date),Base64.NO_WRAP);

			Log.e("testing_string-->","encode string before "+URLEncoder.encode(encode,"UTF-8"));
			
			return encode;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
