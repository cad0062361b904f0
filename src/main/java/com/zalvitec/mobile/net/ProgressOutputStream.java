/*
 * Passes every write to the wrapped stream, then reports the running byte count and the fixed
 * expected length to a listener. The total starts at zero and grows by one per single-byte write
 * or by length per array write.
 */
package com.zalvitec.mobile.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends FilterOutputStream {
	  private final ProgressListener listener;
  
	  private long total;
	  
	  private long totalLength;
	  
	  public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalLength) {
		    super(out);
		    this.listener = listener;
		    this.total = 0;
		    this.totalLength = totalLength;
	  }
	  
	  @Override
	  public void write(int oneByte) throws IOException {
		    out.write(oneByte);
		    total++;
		    listener.onProgress(total, totalLength);
	  }
	  
	  
	  /**
	   * Overriding the array form sends each chunk to out in one call with one callback, instead
	   * of FilterOutputStream's byte-by-byte default.
	   */
	  @Override
	  public void write(byte[] buffer, int offset, int length) throws IOException {
		    out.write(buffer, offset, length);
		    total += length;
		    listener.onProgress(total, totalLength);
	  }
}
