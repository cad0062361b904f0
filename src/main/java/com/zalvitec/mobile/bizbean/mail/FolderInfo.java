package com.zalvitec.mobile.bizbean.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mail folder: id is the local folder._id, folderId the server id, path the full name
 * (e.g. INBOX.Trash). Travels in intent extras.
 */
public class FolderInfo implements Serializable {

	private Long id;
	private Long folderId;
	private Long parentId;
	private String path;
	private String name;
	private int type;
	private int total;
	private int totalLocal;
	private int numUnread;
	private int level;
	private int position;
	private long revision;
	private boolean dirty;
	private List children = new ArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The display name; until one is set, the last part of the path.
	 */
	public String getName() {
		if (name == null && path != null) {
			return path.substring(path.lastIndexOf('.') + 1);
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalLocal() {
		return totalLocal;
	}

	public void setTotalLocal(int totalLocal) {
		this.totalLocal = totalLocal;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public List getChildren() {
		return children;
	}

	public void copyAllValue(FolderInfo other) {
		id = other.id;
		folderId = other.folderId;
		parentId = other.parentId;
		path = other.path;
		name = other.name;
		type = other.type;
		total = other.total;
		totalLocal = other.totalLocal;
		numUnread = other.numUnread;
		level = other.level;
		position = other.position;
		revision = other.revision;
		dirty = other.dirty;
		children = other.children;
	}

	public boolean equalsId(FolderInfo other) {
		return other != null && id != null && id.equals(other.id);
	}
}
