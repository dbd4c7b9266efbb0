/*
 * Reads an input stream fully into a String.
 */
package com.ralnelor.market.diarios.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is not closed.
	 */
	public static String toString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The stream is copied in chunks of at most 4096 bytes until read returns -1.
		byte[] buffer = new byte[4096];
		int read;
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
		// All the bytes are decoded at once, so a UTF-8 character split across two chunks still
		// comes out whole.
		return output.toString("UTF-8");
	}
}
