/*
 * Wraps an HTTP entity so that, while its body is written, a listener receives the running total
 * of bytes sent. writeTo wraps the output stream in ProgressOutputStream unless it already is one.
 * Each write goes to the underlying stream first, then the count grows and the cumulative total is
 * reported.
 */
package com.obdano.multiscreenHelper.install;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener;

	public ProgressHttpEntity(final HttpEntity wrapped,
			final ProgressListener listener) {
		super(wrapped);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Not re-wrapping an existing ProgressOutputStream avoids counting the same bytes twice.
		wrappedEntity.writeTo(!(outstream instanceof ProgressOutputStream) ? new ProgressOutputStream(
				outstream, listener) : outstream);
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	public static class ProgressOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long bytesWritten;

		ProgressOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			// Counting happens after the write, so a write that throws is neither counted nor
			// reported.
			out.write(buffer, offset, length);
			bytesWritten += length;
			// The value is cumulative, e.g. writes of 4096 and then 1000 bytes report 4096 and
			// then 5096.
			listener.transferred(bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten++;
			listener.transferred(bytesWritten);
		}
	}
}
