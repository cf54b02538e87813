/*
 * Copies a stream in 1024-byte chunks until read returns -1; any exception ends the copy without
 * notice, and neither stream is closed.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	public static void CopyStream(InputStream is, OutputStream os) {
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			for (;;) {
				int count = is.read(bytes, 0, bufferSize);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}
}
