package com.zalvitec.mobile.bizbean.mail;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * An attachment of a mail: read by Gson from the server (fileName, fileType, size), stored in
 * the attachment table and carried in intent extras. The Uri is not serializable, so it stays
 * transient; contentUri keeps it as text.
 */
public class AttachmentInfo implements Serializable {

	private Long attachmentId;
	private String fileName;
	private String fileType;
	private Long size;
	private String contentUri;
	private transient Uri uri;
	private File file;

	public AttachmentInfo() {
	}

	public AttachmentInfo(String fileName, Long size, File file, Uri uri) {
		this.fileName = fileName;
		this.size = size;
		this.file = file;
		this.uri = uri;
	}

	public Long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(Long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getContentUri() {
		return contentUri;
	}

	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
