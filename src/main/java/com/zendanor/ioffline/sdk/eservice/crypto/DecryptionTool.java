/*
 * Turns server-supplied ciphertext back into text using AES in CBC mode, either from Base64
 * strings or from whole files opened through a content URI or a file path. Most methods take the
 * key and IV from the KsharedKey and KsharedIv entries returned by ReadProperties, while others
 * take the key, the IV or both from the caller. Each padded attempt that fails on padding (and,
 * for files, also on block size) calls an unpadded twin with the same arguments; the twin rebuilds
 * everything from scratch and has no further fallback. Checked cryptographic and I/O failures are
 * printed and yield null instead of being thrown, so callers must check the result. Calls share no
 * state apart from the properties lookup and the class lock held by the synchronized methods.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This Tool is used for decrypting contents received from the server.
 *
 */
public class DecryptionTool {

	/**
	 * Passed to every SecretKeySpec, and used alone as the transformation in decryptStringData,
	 * where no mode or padding is named.
	 */
	private static final String ALGORITHM = "AES";
	/**
	 * Padded CBC transformation, tried first; the cipher strips the PKCS5 padding bytes from its
	 * output.
	 */
	private static final String PADDING = "AES/CBC/PKCS5Padding";
	/**
	 * Unpadded CBC transformation used by the fallback methods; input must be a whole number of
	 * 16-byte blocks, and the output keeps every byte of the last block.
	 */
	private static final String NO_PADDING = "AES/CBC/NoPadding";

	/**
	 * This method is used to decrypt contents from server as per IPEF standard.
	 *
	 * @param source
	 *            Contains the contents that are to be decrypted.
	 * @return Returns the decrypted contents into a string format.
	 */
	public synchronized static String DecryptIpefNodeValues(String source) {
		String deCryptedStr = null;
		// The key is the KsharedKey entry's bytes in the platform default charset; AES accepts
		// only 16, 24 or 32 bytes, so any other length makes init throw InvalidKeyException, which
		// is caught and leaves the result null.
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		// The source is Base64 text; it becomes ciphertext bytes only after the decode inside the
		// try.
		byte[] ksharedKey = source.getBytes();
		// The IV must be exactly 16 bytes, the AES block size, or init throws
		// InvalidAlgorithmParameterException.
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		try {
			SecretKeySpec keySpec = new SecretKeySpec(rawKey, ALGORITHM);
			// Example: 44 Base64 characters ending in one '=' decode to 32 bytes, which is two AES
			// blocks. Malformed Base64 throws IllegalArgumentException, which none of the catches
			// here handle, so it reaches the caller.
			ksharedKey = Base64.decode(ksharedKey, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.DECRYPT_MODE, keySpec,
					new IvParameterSpec(ksharedIv));
			// The plaintext bytes are turned into a string using the platform default charset.
			deCryptedStr = new String(cipher.doFinal(ksharedKey));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			// retry without padding
			deCryptedStr = DecryptIpefNodeValuesWithOutPadding(source);
		}
		// Holds null unless either the padded attempt or the unpadded retry succeeded.
		return deCryptedStr;
	}
	
	/**
	 * Fallback for DecryptIpefNodeValues, with the same key, IV and decoding but NoPadding. It is
	 * public, so it can also be called directly, and it returns null on any caught failure without
	 * trying anything else.
	 */
	public synchronized static String DecryptIpefNodeValuesWithOutPadding(String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedKey = source.getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		try {
			SecretKeySpec keySpec = new SecretKeySpec(rawKey, ALGORITHM);
			ksharedKey = Base64.decode(ksharedKey, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(NO_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, keySpec,
					new IvParameterSpec(ksharedIv));
			// With NoPadding, 32 ciphertext bytes always give 32 plaintext bytes, so any padding
			// the sender added stays at the end of the string.
			deCryptedStr = new String(cipher.doFinal(ksharedKey));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			// Thrown when the decoded length is not a multiple of 16, for example 20 bytes.
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	}

	/**
	 * This method is used to decode contents from server as per IEF standard.
	 *
	 * @param source
	 *            Contains the contents that are to be decoded.
	 * @return Returns the decoded contents into a string format.
	 */
	public synchronized static String DecodeIefNodeValues(String source) {
		// Only Base64 decoding happens here and no key is used; 8 Base64 characters without '='
		// give 6 bytes, read in the default charset.
		byte[] decoded = Base64.decode(source, Base64.DEFAULT);
		return new String(decoded);
	}

	/**
	 * This method is used to decrypt contents from server as per IEF standard.
	 *
	 * @param iva
	 *            Contains the Initialization Vector.
	 * @param source
	 *            Contains the contents that are to be decrypted.
	 * @return Returns the decrypted contents into a string format.
	 */
	public synchronized static String DecryptIefNodeValues(String iva, String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		// The key is still the shared KsharedKey entry; only the IV comes from the caller.
		byte[] klocalKey = source.getBytes();
		// iva is used as raw characters, not Base64-decoded, so its encoded form must be exactly
		// 16 bytes.
		byte[] klocalIv = iva.getBytes();
		try {
			SecretKeySpec keySpec = new SecretKeySpec(rawKey, ALGORITHM);
			klocalKey = Base64.decode(klocalKey, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.DECRYPT_MODE, keySpec,
					new IvParameterSpec(klocalIv));
			deCryptedStr = new String(cipher.doFinal(klocalKey));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
			// On a padding failure the same iva and source are retried unpadded; every other
			// caught failure returns null at once.
			deCryptedStr=DecryptWithOutPaddingIefNodeValues(iva,source);
		}
		return deCryptedStr;
	}

	/**
	 * Unpadded fallback for DecryptIefNodeValues, taking the IV from the caller and the key from
	 * KsharedKey; caught failures give null.
	 */
	public synchronized static String DecryptWithOutPaddingIefNodeValues(String iva, String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] klocalKey = source.getBytes();
		byte[] klocalIv = iva.getBytes();
		try {
			SecretKeySpec keySpec = new SecretKeySpec(rawKey, ALGORITHM);
			klocalKey = Base64.decode(klocalKey, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(NO_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, keySpec,
					new IvParameterSpec(klocalIv));
			deCryptedStr = new String(cipher.doFinal(klocalKey));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	}

	/**
	 * This method is used to decrypt contents from server as per IEF and IPEF  standard.
	 *
	 * @param source
	 *            Contains the contents that are to be decrypted.
	 * @return Returns the decrypted contents into a string format.
	 */
	public static String decryptRetailUserString(String source) {
		// Same steps as DecryptIpefNodeValues, but without synchronized, so it can run at the same
		// time as the locked methods; each call builds its own Cipher, so no cipher state is
		// shared.
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = source.getBytes();
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));

			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
			// The retry receives the original Base64 source and decodes it again itself.
			deCryptedStr=decryptWithoutPaddingRetailUser(source);
		}
		return deCryptedStr;
	}
	/**
	 * Unpadded retry for decryptRetailUserString, using the shared key and IV; it has no fallback
	 * and returns null on any caught failure.
	 */
	public static String decryptWithoutPaddingRetailUser(String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = source.getBytes();
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(NO_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));

			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	}

	/**
	 * Decrypt the encrypted File (AES with CBC/PKCS5Padding) using passed in
	 * decryptionKey.
	 *
	 * @param uri
	 *            Contain HTML data URI
	 * @param unencryptionKey
	 *            Contain the decryption key
	 * @param iv
	 *            Contain IV key
	 * @param context
	 *            Context of the Activity.
	 * @return Return the decrypted string
	 */
	public static String decryptEpubBookPage(final String uri,
			final String unencryptionKey, final String iv, final Context context) {
		// Both key and IV are the bytes of the caller's strings, so unencryptionKey must be 16, 24
		// or 32 bytes long and iv exactly 16.
		byte[] decryptionKey = unencryptionKey.getBytes();
		byte[] ics = iv.getBytes();
		InputStream is = null;
		OutputStream os = null;
		String deCryptedStr = null;
		try {
			is = context.getContentResolver().openInputStream(
                    Uri.parse(uri));

			// The whole file is buffered because doFinal runs once on the complete ciphertext.
			os = new ByteArrayOutputStream();

			SecretKeySpec skeySpec = new SecretKeySpec(decryptionKey,
					ALGORITHM);

			IvParameterSpec ivSpec = new IvParameterSpec(ics);
			Cipher cipher = null;

			try {
				// The transformation is requested from the provider registered under the name BC.
				cipher = Cipher.getInstance(PADDING, "BC");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			// read the whole encrypted content into memory
			doCopy(is, os);

			// toByteArray still works after doCopy has closed os, because closing a
			// ByteArrayOutputStream has no effect.
			byte[] inBytes = ((ByteArrayOutputStream) os).toByteArray();
			try {
				inBytes=cipher.doFinal(inBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				// The unpadded retry reopens the URI itself, because doCopy has already closed
				// this stream and the buffered bytes are not passed on.
				return decryptWithoutPadding(uri, unencryptionKey, iv, context);
			} catch (BadPaddingException e) {
				e.printStackTrace();
				return decryptWithoutPadding(uri, unencryptionKey, iv, context);
			}
			// This second close has no effect on a ByteArrayOutputStream.
			os.close();
			deCryptedStr=new String(inBytes);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	}
	
	/**
	 * Unpadded twin of decryptEpubBookPage, reached when the padded attempt fails on block size or
	 * padding; it reads the URI again, and a length that is not a multiple of 16 makes it return
	 * null.
	 */
	public static String decryptWithoutPadding(final String uri,
											   final String unencryptionKey, final String iv, final Context context) {
		byte[] decryptionKey = unencryptionKey.getBytes();
		byte[] ics = iv.getBytes();
		InputStream is = null;
		OutputStream os = null;
		String deCryptedStr = null;
		try {
			is = context.getContentResolver().openInputStream(
                    Uri.parse(uri));

			os = new ByteArrayOutputStream();

			SecretKeySpec skeySpec = new SecretKeySpec(decryptionKey,
					ALGORITHM);

			IvParameterSpec ivSpec = new IvParameterSpec(ics);
			Cipher cipher = null;

			try {
				cipher = Cipher.getInstance(NO_PADDING, "BC");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			// read the whole encrypted content into memory
			doCopy(is, os);

			byte[] inBytes = ((ByteArrayOutputStream) os).toByteArray();
			try {
				inBytes=cipher.doFinal(inBytes);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
				// Here a wrong block size ends the chain with null; nothing is retried.
				return null;
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			os.close();

			deCryptedStr = new String(inBytes);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	}

	/**
	 * Copies the input stream into the output stream and closes both.
	 */
	private static void doCopy(InputStream in, OutputStream output)
			throws IOException {
		try {
			// Copies in 4096-byte chunks; read returns -1 at end of stream, and a short read
			// writes only the bytesRead bytes it filled.
			byte[] buffer = new byte[4 * 1024];

			int bytesRead;

			while ((bytesRead = in.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} finally {
			// Both streams are closed even when a read or write throws, so callers must not do I/O
			// on either stream afterwards.
			in.close();
			output.close();
		}
	}

	
	 public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String
	 uri, Context context, String secureRandomKey) {
		 // The key string's bytes are cut or zero-filled to exactly 16, giving an AES-128 key: a
		 // 20-byte string keeps its first 16 bytes, and a 12-byte one gets four zero bytes added.
		 byte[] RandomKey =
		 Arrays.copyOf(secureRandomKey.getBytes(),
				 16);
		// The IV is the shared KsharedIv entry, while the key comes from the caller.
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		InputStream is = null;
		OutputStream os = null;
		String deCryptedStr = null;

			try {
				System.out.println("xxxfilePath = "+uri);
				boolean fileType = false;
				// navigation and package files are read directly from the file system
				if(uri.contains("nav.xhtml") || uri.endsWith(".opf") || uri.endsWith(".ncx")){
					fileType = true;
				}else{
					fileType = false;
				}
				if(fileType){
					is = new FileInputStream(new File(uri));
				}else{
					is = context.getContentResolver().openInputStream(
							Uri.parse(uri));
				}
				// Buffers the entire page so that one doFinal call can decrypt it.
				os = new ByteArrayOutputStream();
				SecretKeySpec skeySpec = new SecretKeySpec(RandomKey,
						ALGORITHM);
				IvParameterSpec ivSpec = new IvParameterSpec(ksharedIv);
				Cipher cipher = null;
				try {
					cipher = Cipher.getInstance(PADDING, "BC");
					cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
				} catch (NoSuchProviderException e) {
					e.printStackTrace();
				}
				// read the whole encrypted content into memory
				doCopy(is, os);
				byte[] input = ((ByteArrayOutputStream) os).toByteArray();
				try {
					input=cipher.doFinal(input);
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					// The retry gets the same uri and key string, so it repeats the file-or-URI
					// choice and the 16-byte key fitting on its own.
					return decryptWithoutPaddingWithRandomKeyandIV(uri, context, secureRandomKey);
				} catch (BadPaddingException e) {
					e.printStackTrace();
					return decryptWithoutPaddingWithRandomKeyandIV(uri, context, secureRandomKey);
				}
				os.close();
				deCryptedStr = new String(input);
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return deCryptedStr;

	}
	/**
	 * Unpadded decryption of a whole content URI, with both key and IV taken from the properties;
	 * caught failures give null.
	 */
	public static String decryptWithoutPaddingWithSharedKeyandIV(final String uri,  Context context) {
		byte[] RandomKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		InputStream is = null;
		OutputStream os = null;
		
		String deCryptedStr = null;
		try {
			is = context.getContentResolver().openInputStream(
                    Uri.parse(uri));
			os = new ByteArrayOutputStream();
			SecretKeySpec skeySpec = new SecretKeySpec(RandomKey,
					ALGORITHM);
			IvParameterSpec ivSpec = new IvParameterSpec(ksharedIv);
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance(NO_PADDING, "BC");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
			// read the whole encrypted content into memory
			doCopy(is, os);
			 // Holds the ciphertext first and, after doFinal, the plaintext.
			 byte[] ciphertext = ((ByteArrayOutputStream) os).toByteArray();
			 try {
				 ciphertext=cipher.doFinal(ciphertext);
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
					// A length that is not a multiple of 16 ends in null.
					return null;
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
			os.close();
			deCryptedStr = new String(ciphertext);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return deCryptedStr;
	
}
	/**
	 * Unpadded fallback for decryptEpubBookPageWithRandomKeyAndSharedIV, with the same source
	 * choice, key fitting and shared IV; it returns null when the length is not a whole number of
	 * blocks.
	 */
	public static String decryptWithoutPaddingWithRandomKeyandIV(String uri,
		Context context, String secureRandomKey) {
	// The key is fitted to 16 bytes the same way as in the padded version, so both attempts use
	// identical key bytes.
	byte[] RandomKey = Arrays.copyOf(secureRandomKey.getBytes(), 16);
	byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
	InputStream is = null;
	OutputStream os = null;
	String deCryptedStr = null;
	try {
		boolean fileType = false;
		// navigation and package files are read directly from the file system
		if(uri.contains("nav.xhtml") || uri.endsWith(".opf") || uri.endsWith(".ncx") ){
			fileType = true;
		}else{
			fileType = false;
		}
		if(fileType){
			is = new FileInputStream(new File(uri));
		}else{
			is = context.getContentResolver().openInputStream(
					Uri.parse(uri));
		}
		os = new ByteArrayOutputStream();
		SecretKeySpec skeySpec = new SecretKeySpec(RandomKey,
				ALGORITHM);
		IvParameterSpec ivSpec = new IvParameterSpec(ksharedIv);
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(NO_PADDING, "BC");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		// read the whole encrypted content into memory
		doCopy(is, os);
		byte[] input = ((ByteArrayOutputStream) os).toByteArray();
		try {
		  input=cipher.doFinal(input);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return null;
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		os.close();
		deCryptedStr = new String(input);
	} catch (NoSuchPaddingException e) {
		e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} catch (InvalidKeyException e) {
		e.printStackTrace();
	} catch (InvalidAlgorithmParameterException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return deCryptedStr;

}
	/**
	 * Decrypts a Base64 identifier with the shared key and IV and returns as soon as doFinal
	 * succeeds, so every path that reaches the end of the method has failed.
	 */
	public static String decryptUniqueIdentifierWithSharedKeyAndIV(String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = source.getBytes();
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));

			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
			return deCryptedStr;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
			// Only a padding failure leads to the unpadded retry; every other caught failure falls
			// through to null.
			return decryptWithoutPaddingUniqueIdentifierWithSharedKeyAndIV(source);
		}
		return null;
	}
	/**
	 * Unpadded retry for decryptUniqueIdentifierWithSharedKeyAndIV; any caught failure returns
	 * null.
	 */
	public static String decryptWithoutPaddingUniqueIdentifierWithSharedKeyAndIV(String source) {
		String deCryptedStr = null;
		byte[] rawKey = ((String) ReadProperties.newInstance().getResource().get("KsharedKey")).getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = source.getBytes();
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(NO_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));

			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
			return deCryptedStr;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method is used to decrypt any content from server and return as a string.
	 * @param contentStr	contains the content that is to be decrypted
	 * @param decryptionKey	contains the key used to decrypt contents
	 * @return	Returns a string after decrypting the contents
	 */
	public static String decryptStringData(String contentStr, String decryptionKey) {
		String deCryptedStr = null;
		try {
			// The key comes from the caller's string; no IV is passed, so the cipher runs in
			// whatever mode and padding the provider gives for plain AES.
			byte[] raw = decryptionKey.getBytes();
			// The content is encoded as UTF-8 before Base64 decoding; UnsupportedEncodingException
			// is declared by getBytes and must be caught, though UTF-8 is always supported.
			byte[] encrypted = decodeToByteArray(contentStr.getBytes("UTF-8"), Base64.DEFAULT);
			SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);

			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			deCryptedStr = new String(cipher.doFinal(encrypted));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return deCryptedStr;

	}

	/**
	 * Base64-decodes the bytes using the DEFAULT flags.
	 */
	private static byte[] decodeToByteArray(byte[] ops, int bin) {
		return Base64.decode(ops, Base64.DEFAULT);
	}

	/**
	 * This method is used to decrypt the exchanged Key (from content server) with the master key.
	 * @param sKeyToDecrypt		contains the key that is to be decrypted before using.
	 * @param keyForDecrypt	contains the key used to decrypt sKeyToDecrypt
	 * @return Decrypted String that is used as key.
	 */
	public static String decryptRandomKeyWithMasterKeyAndIV(String sKeyToDecrypt, String keyForDecrypt) {

		String deCryptedStr = null;
		// The master key comes from the caller as raw string bytes, while the IV is still the
		// KsharedIv entry.
		byte[] rawKey = keyForDecrypt.getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = sKeyToDecrypt.getBytes();

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));

			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
			// The retry is given the original Base64 string and key string and repeats all the
			// setup itself.
			deCryptedStr=decryptWithoutPaddingRandomKeyWithMasterKeyAndIV(sKeyToDecrypt,keyForDecrypt);
		} catch (Exception e) {
		}
		return deCryptedStr;
	}

	/**
	 * Unpadded fallback for decryptRandomKeyWithMasterKeyAndIV. Like that method, it also catches
	 * any other Exception raised inside the try, such as IllegalArgumentException from malformed
	 * Base64, and returns null without printing anything.
	 */
	public static String decryptWithoutPaddingRandomKeyWithMasterKeyAndIV(String sKeyToDecrypt, String keyForDecrypt) {
		String deCryptedStr = null;
		byte[] rawKey = keyForDecrypt.getBytes();
		byte[] ksharedIv = ((String) ReadProperties.newInstance().getResource().get("KsharedIv")).getBytes();
		byte[] encryptedTxt = sKeyToDecrypt.getBytes();
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
			encryptedTxt = Base64.decode(encryptedTxt, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(NO_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec,
					new IvParameterSpec(ksharedIv));
			deCryptedStr = new String(cipher.doFinal(encryptedTxt));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return deCryptedStr;
	}

}
