package com.talnelix;

public interface CountingHttpEntity$ProgressListener {
	/**
	 * Called with byte counts as a wrapped entity is written.
	 */
	void transferred(long num);
}
