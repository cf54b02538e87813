/*
 * Turns each listed font back into plain bytes with an XOR mask; applying the same mask twice
 * gives the original data. The SHA-1 digest of the identifier is computed once and used for every
 * file. The loop builds two comma-separated path lists, which are written to preferences only
 * after every file has succeeded, since any IOException leaves the method first.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Restores the fonts an EPUB's encryption.xml lists as obfuscated (IDPF font obfuscation) for
 * the reader's fontObfuscation script.
 */
public class fontObfuscation {

	private static final int OBFUSCATED_LENGTH = 1040;
	private Context mContext;

	public fontObfuscation(Context context) {
		mContext = context;
	}

	/**
	 * Writes each listed file, its first 1040 bytes XORed with the SHA-1 of the identifier key,
	 * under its own name in extractDir/.fonts. The restored and the listed paths, comma separated
	 * and without the leading '/', are stored as bookId+"Durl" and bookId+"Url" in the
	 * "fontObfuscation" preferences; the book id is the last folder of extractDir.
	 */
	public void obfuscation(JSONArray mListObs, String key, String extractDir)
			throws IOException, NoSuchAlgorithmException {
		byte[] mask = MessageDigest.getInstance("SHA-1").digest(
				key.replaceAll("[ \t\r\n]", "").getBytes("UTF-8"));
		File fontDir = new File(extractDir, ".fonts");
		fontDir.mkdirs();
		StringBuilder restored = new StringBuilder();
		StringBuilder listed = new StringBuilder();
		for (int i = 0; i < mListObs.length(); i++) {
			JSONObject item = mListObs.optJSONObject(i);
			// Entries that are not objects, and entries whose obsUrl is not an existing file, are
			// skipped and appear in neither list.
			if (item == null || !new File(extractDir, item.optString("obsUrl")).isFile()) {
				continue;
			}
			File font = new File(extractDir, item.optString("obsUrl"));
			byte[] data = new byte[(int) font.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(font));
			in.readFully(data);
			in.close();
			// The 20-byte digest repeats across the first 1040 bytes, so byte 25 uses mask[5]; a
			// 500-byte font is XORed in full.
			for (int j = 0; j < data.length && j < OBFUSCATED_LENGTH; j++) {
				data[j] ^= mask[j % mask.length];
			}
			// Only the file name is kept, so two listed fonts with the same name in different
			// folders end up in one .fonts file, and the later one wins.
			File plain = new File(fontDir, font.getName());
			FileOutputStream out = new FileOutputStream(plain);
			out.write(data);
			out.close();
			// substring(1) drops the leading '/', so "/data/x/7/.fonts/a.ttf" is stored as
			// "data/x/7/.fonts/a.ttf".
			restored.append(restored.length() > 0 ? "," : "").append(plain.getAbsolutePath().substring(1));
			listed.append(listed.length() > 0 ? "," : "").append(font.getAbsolutePath().substring(1));
		}
		// extractDir "/data/x/7" gives the book id "7", so the keys become "7Durl" and "7Url";
		// both are overwritten on each call, and apply() saves them in the background.
		String bookId = new File(extractDir).getName();
		mContext.getSharedPreferences("fontObfuscation", Context.MODE_PRIVATE).edit()
				.putString(bookId + "Durl", restored.toString())
				.putString(bookId + "Url", listed.toString()).apply();
	}
}
