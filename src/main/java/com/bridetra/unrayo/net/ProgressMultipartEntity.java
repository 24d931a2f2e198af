/*
 * Wraps a MultipartEntity so that, while HttpClient writes the body, every write passes through a
 * CountingOutputStream that hands the running byte total to a ProgressListener.
 */
package com.bridetra.unrayo.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter per writeTo call, so a body written again, as on a retried send, reports
		// from 0 again.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overridden so a block goes to the wrapped stream in one call instead of
		 * FilterOutputStream's byte-by-byte default; writes of 4096 then 100 bytes report 4096 and
		 * then 4196.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			this.listener.onProgress(this.transferred);
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.onProgress(this.transferred);
		}
	}

	public static interface ProgressListener {
		void onProgress(long transferred);
	}
}
