/*
 * Loads a book file as text. Paths containing one fixed string are read raw in 256-byte chunks and
 * built with the platform charset. Every other path is decoded by AESEncryption.decodeFileCBC with
 * the fixed key and IV, then read as UTF-8.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;

import com.zendanor.ioffline.commons.AESEncryption;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ReaderHelper {
	private Context context;
	private InputStream is;
	private ByteArrayOutputStream os;
	private byte[] key = "YOUR_AES_KEY_16B".getBytes();
	private byte[] ivKey = "YOUR_AES_IV_16BY".getBytes();

	public ReaderHelper(Context Context) {
		this.context = Context;
	}

	public String getDecodedData(String path)
			throws FileNotFoundException, UnsupportedEncodingException {

		// The raw branch returns null on an I/O error; the decode branch throws UnknownError when
		// decodeFileCBC yields null.
		if (path.contains("9781433520235")) {

			try {
				is = new FileInputStream(path);
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();

				int nRead;
				byte[] data = new byte[256];

				while ((nRead = is.read(data)) != -1) {
					buffer.write(data, 0, nRead);
				}

				buffer.flush();
				buffer.close();

				return new String(buffer.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		} else {
			is = new FileInputStream(path);
			os = AESEncryption.decodeFileCBC(key, ivKey, 2, is);
			if (os != null) {
				return new String(os.toByteArray(), "UTF-8");
			} else {
				throw new UnknownError();
			}
		}
	}
}
