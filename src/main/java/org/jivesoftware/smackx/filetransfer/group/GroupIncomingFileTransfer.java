/*
 * Receives one partition of a file and writes it into a local file at the partition's byte offset,
 * so separate partitions can fill the same file. Progress is kept in amountWritten, counted from
 * the start of the partition.
 */
package org.jivesoftware.smackx.filetransfer.group;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.packet.GroupStreamFile;

public class GroupIncomingFileTransfer extends IncomingFileTransfer{
	
	private static final String TAG_GROUP_TRANSFER = "group file transfer";

	protected GroupIncomingFileTransfer(FileTransferRequest request,
			FileTransferNegotiator fileTransferNegotiator) {
		super(request, fileTransferNegotiator);
		setFileInfo(request.getFileName(), request.getFileSize());
	}

	@Override
	public long getAmountWritten() {
		return this.amountWritten;
	}

	/**
	 * Rejects ranges that fall outside the file by comparing length with size minus offset, so the
	 * sum cannot overflow. For size 100, offset 60 and length 50, the check 50 > 40 throws. A
	 * zero-length range opens and closes the input stream but never opens the file.
	 */
	public void writePacketStream(GroupStreamFile partition, File file) throws XMPPException {
		try {
			int n = 0;
			long offset = partition.getRange().getOffset();
			long length = partition.getRange().getLength();
			if (offset < 0 || length < 0 || length > partition.getSize() - offset) {
				throw new XMPPException("invalid range for file "
						+ partition.getName());
			}
			InputStream inputStream = recieveFile();
			try {
			if (!Long.valueOf(length).equals(
					Long.valueOf(0L))) {
				byte[] b = new byte[8921];
				this.amountWritten = 0L;
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {
				// The first pass writes nothing because n is 0; each later pass writes the
				// previous read at offset plus amountWritten. Reads are capped at the bytes that
				// remain. For length 10000 and an 8921-byte buffer, the reads return 8921, then
				// 1079, then a zero-byte read after which amountWritten equals 10000 and the loop
				// ends.
				do {
					try {
						raf.seek(this.amountWritten + offset);
						raf.write(b, 0, n);
					} catch (IOException e) {
						throw new XMPPException(
								"error writing to output stream", e);
					}
					this.amountWritten += n;
					try {
						n = inputStream.read(b, 0,
								(int) Math.min(b.length, length - this.amountWritten));
					} catch (IOException e) {
						throw new XMPPException(
								"error reading from input stream", e);
					}
				} while ((n != -1)
						&& (this.amountWritten < length)
						&& (!getStatus()
								.equals(FileTransfer.Status.cancelled)));
				} finally {
				raf.close();
				}
			}
			} finally {
			inputStream.close();
			}
		} catch (IOException e) {
			Log.e(TAG_GROUP_TRANSFER, e.getMessage());
			throw new XMPPException("error writing partition of file "
					+ partition.getName(), e);
		}
	}
}
