/*
 * Wraps an HTTP entity so that writing it goes through a CountingOutputStream that reports to a
 * ProgressListener, which lets the caller observe how many bytes have been sent.
 */
package com.talnelix;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class CountingHttpEntity extends HttpEntityWrapper {

	private final ProgressListener progressListener;

	public CountingHttpEntity(final HttpEntity entity, final ProgressListener progressListener) {
		super(entity);
		this.progressListener = progressListener;
	}

	@Override public void writeTo(final OutputStream out) throws IOException {
		// A stream that already counts is passed through rather than wrapped again, so nested
		// writeTo calls do not count the same bytes twice.
		wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, progressListener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
