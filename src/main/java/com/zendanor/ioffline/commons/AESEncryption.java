/*
 * Turns strings into Base64 AES ciphertext and back using a key derived from a key string, and
 * decrypts a CBC stream into memory. The string methods derive the key with copyOf, so the same
 * key string must be used for both directions. The stream method instead takes raw key and IV
 * bytes plus one of the padding constants. Every failure is printed and turned into a null return,
 * so callers must check for null.
 */
package com.zendanor.ioffline.commons;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Code to encrypt/decrypt strings using passed AES key
 * </p>
 */
public class AESEncryption
{
 /**
  * Padding selectors for decodeFileCBC; any value other than PKCS5PADDING or PKCS7PADDING falls
  * through to no padding.
  */
 public static  final int NOPADDING = 0;
 public static final int PKCS5PADDING = 1;
 public static final int PKCS7PADDING = 2;

	/**
	 * Pads with zero bytes or truncates to length: a 3-byte key "abc" at length 16 becomes those 3
	 * bytes followed by 13 zeros, and a 20-byte key loses its last 4 bytes.
	 */
	public static byte[] copyOf(byte[] original, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, length));
		return copy;
	}
	public static String encrypt(String text, String key)
	{
		try
		{
			// Only the first 16 ASCII bytes count, giving a 128-bit key, so two key strings that
			// share their first 16 characters encrypt identically.
			byte[] keyBytes = copyOf(key.getBytes("ASCII"), 16);
			SecretKeySpec mKey = new SecretKeySpec(keyBytes, "AES");

			//Initialize the Cipher Object with transformation options along with security key
			Cipher mEncrypter = Cipher.getInstance("AES");
			// Plain "AES" leaves mode and padding to the provider's default, and decrypt relies on
			// the same default to reverse it.
			mEncrypter.init(Cipher.ENCRYPT_MODE, mKey);

			byte[] cipherBytes = mEncrypter.doFinal(text.getBytes("UTF-8"));
			// Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; decrypt
			// decodes with the same flag.
			String encodedValue = Base64.encodeToString(cipherBytes, 0);

			return encodedValue;
		}
		catch (UnsupportedEncodingException e)
		{
		    e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
		    e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
		    e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
		    e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
		    e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
		    e.printStackTrace();
		}
		// Reached only after one of the caught exceptions.
		return null;
	}

 	public static String decrypt(String text, String key)
 	{
		try
		{
			byte[] keyBytes = copyOf(key.getBytes("ASCII"), 16);
			SecretKeySpec mKey = new SecretKeySpec(keyBytes, "AES");

			//Initialize the Cipher Object with transformation options along with security key
			Cipher mEncrypter = Cipher.getInstance("AES");
			mEncrypter.init(Cipher.DECRYPT_MODE, mKey);

			// Input must be the Base64 text produced by encrypt with the same key string; a
			// different key usually fails on padding and yields null.
			byte[] cipherBytes = mEncrypter.doFinal(Base64.decode(text, 0));
			String encodedValue = new String(cipherBytes, "UTF-8");

			return encodedValue;
		}
		catch (UnsupportedEncodingException e)
		{
		    e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
		    e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
		    e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
		    e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
		    e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
		    e.printStackTrace();
		}
		return null;
	}

	/**
	 * The whole plaintext is buffered in memory and returned as a ByteArrayOutputStream; read it
	 * with toByteArray.
	 */
	public static ByteArrayOutputStream decodeFileCBC(byte[] key, byte[] iv, int padding, InputStream inStream)
	{
	    try
	    {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			Cipher cipher = null;
			if(padding == PKCS7PADDING)
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			else if(padding == PKCS5PADDING)
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    	else
				cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// The IV must be 16 bytes, the AES block size, and the key 16, 24 or 32 bytes, or init
			// throws and null is returned.
			cipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(iv));

    		CipherInputStream cis = new CipherInputStream(inStream, cipher);
 	 		ByteArrayOutputStream outputFile = new ByteArrayOutputStream();

			int bytesRead;
			byte[] buffer = new byte[256];
			// Reading through the CipherInputStream decrypts as it goes; the loop copies up to 256
			// bytes at a time until end of stream.
			while ((bytesRead = cis.read(buffer)) != -1)
			{
				outputFile.write(buffer, 0, bytesRead);

			}
			outputFile.flush();
			// Closing a ByteArrayOutputStream has no effect, so its bytes are still available to
			// the caller.
			outputFile.close();
 	 		return outputFile;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    return null;
	}
}
