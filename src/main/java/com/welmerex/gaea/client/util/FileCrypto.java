package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.config.AppConfig2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Tells the encrypted web page files of an app from plain ones. An encrypted file is a UTF-8 text
 * with its byte order mark, each byte combined by XOR with the client's key (AppConfig2.extraValue)
 * as CipherFileInputStream undoes it; its first three bytes so decode to the mark.
 */
public class FileCrypto {
	private static final int[] MARK = {0xEF, 0xBB, 0xBF};

	private static String key() {
		String key = AppConfig2.getInstance().extraValue;
		return key == null ? "" : key;
	}

	/**
	 * Whether url names a local page file of a kind the web view reads decrypted (html, htm, js
	 * or css) while the client has a key.
	 */
	public static boolean isEncryptedPath(String url) {
		if (url == null || key().length() == 0) {
			return false;
		}
		String u = url.toLowerCase();
		if (!u.startsWith("file:") && !u.startsWith("/")) {
			return false;
		}
		int q = u.indexOf('?');
		if (q >= 0) {
			u = u.substring(0, q);
		}
		return u.endsWith(".html") || u.endsWith(".htm") || u.endsWith(".js") || u.endsWith(".css");
	}

	/** Whether file's first three bytes, decoded with the key, are the UTF-8 byte order mark. */
	public static boolean isEncryptedFile(File file) {
		byte[] key;
		try {
			key = key().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			key = key().getBytes();
		}
		if (key.length == 0) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			for (int i = 0; i < MARK.length; i++) {
				int b = in.read();
				if (b < 0 || ((b ^ key[i % key.length]) & 0xff) != MARK[i]) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}
	}
}
