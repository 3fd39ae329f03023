package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads an encrypted page file (html, js or css) as plain bytes for the web view. Each byte of the
 * file is combined by XOR with the key's UTF-8 bytes, taken in turn from the start of the file; an
 * empty key leaves the bytes as they are. Callers skip the 3-byte mark at the file's start.
 */
class CipherFileInputStream extends FilterInputStream {
	private final byte[] key;
	/** Offset in the file of the next byte read. */
	private long position;

	CipherFileInputStream(File file, String key) throws IOException {
		super(new FileInputStream(file));
		byte[] bytes;
		try {
			bytes = key == null ? new byte[0] : key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = key.getBytes();
		}
		this.key = bytes;
	}

	private int decode(int b) {
		if (key.length == 0) {
			return b;
		}
		return (b ^ key[(int) (position % key.length)]) & 0xff;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			return b;
		}
		b = decode(b);
		position++;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = in.read(buffer, offset, length);
		for (int i = 0; i < count; i++) {
			buffer[offset + i] = (byte) decode(buffer[offset + i] & 0xff);
			position++;
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = in.skip(n);
		if (skipped > 0) {
			position += skipped;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
