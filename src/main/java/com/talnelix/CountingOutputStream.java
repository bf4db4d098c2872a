/*
 * Wraps a stream and keeps a running byte count that is never reset, so the listener sees totals
 * since construction.
 */
package com.talnelix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes bytes on and reports the running count after each write.
 */
public class CountingOutputStream extends FilterOutputStream {
	private final CountingHttpEntity.ProgressListener listener;
	private long transferred = 0;

	public CountingOutputStream(final OutputStream out, final CountingHttpEntity.ProgressListener listener) {
		super(out);
		this.listener = listener;
	}

	/**
	 * Overrides FilterOutputStream's byte-at-a-time array write so each bulk write passes whole.
	 * For example, writes of 8192 then 100 bytes report 8192, then 8292.
	 */
	@Override public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		transferred += len;
		listener.transferred(transferred);
	}

	@Override public void write(int b) throws IOException {
		out.write(b);
		transferred++;
		listener.transferred(transferred);
	}
}
