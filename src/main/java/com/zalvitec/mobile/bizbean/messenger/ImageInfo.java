package com.zalvitec.mobile.bizbean.messenger;

import android.net.Uri;

/**
 * A picture of the media store offered in the photo picker, with its selection state.
 */
public class ImageInfo {
	private int id;
	private String path;
	private Uri uri;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
