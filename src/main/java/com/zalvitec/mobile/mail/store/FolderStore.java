package com.zalvitec.mobile.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalvitec.mobile.bizbean.mail.AccountInfo;
import com.zalvitec.mobile.bizbean.mail.FolderInfo;
import com.zalvitec.mobile.bizbean.mail.MessageInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.database.MailDatabase;
import com.zalvitec.mobile.database.MessageQueryBuilder;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FolderStore extends SqliteDatabaseManager {

	public FolderStore(Context context, String databaseName, String databasePath) {
		super(context, databaseName, databasePath);
	}

	private int countChildren(Long parentId) {
		Cursor cur = null;
		int count = 0;
		try {
			cur = database.rawQuery(MailDatabase.childFolderCountQuery, new String[] { parentId.toString() });
			if (cur != null && cur.moveToFirst()) {
				if (cur.getColumnIndex("total_child") > -1) {
					count = cur.getInt(cur.getColumnIndex("total_child"));
				}
			}
		} catch (Exception e) {
		}

		return count;
	}

	private String accountFilter(AccountInfo account, String alias) {
		return new StringBuilder(alias).append(".acct_id = ").append(account.getAccountId()).append(
			" AND ").append(alias).append(".dom_id = ").append(account.getDomainId()).toString();
	}

	private List buildFolderTree(Cursor cur) {
		List folders = new ArrayList();
		Map map = new ConcurrentHashMap();
		Map pathMap = new ConcurrentHashMap();
		int specialIndex = -1;

		while (cur.moveToNext()) {
			FolderInfo folder = readFolder(cur);

			folders.add(folder);
			if (folder.getType() == 9) {
				specialIndex = folders.size() - 1;
			}

			Long parentId = folder.getParentId();
			pathMap.put(folder.getFolderId(), folder);

			if (parentId != null && !parentId.equals(0l)) {
				FolderInfo parent = (FolderInfo) pathMap.get(parentId);

				if (parent != null) {
					folder.setLevel(parent.getLevel() + 1);
					parent.getChildren().add(folder);
					map.put(folder.getFolderId(), folder);
				}
			}
		}

		// The type 9 folder is only listed when it has children
		if (folders.size() > 0 && specialIndex >= 0) {
			FolderInfo special = (FolderInfo) folders.get(specialIndex);
			if (special.getChildren() == null || special.getChildren().size() == 0) {
				folders.remove(specialIndex);
			}
		}

		return folders;
	}

	private FolderInfo readFolder(Cursor cur) {
		FolderInfo folder = new FolderInfo();

		folder.setId(cur.getLong(cur.getColumnIndex("_id")));
		folder.setFolderId(cur.getLong(cur.getColumnIndex("folder_id")));
		if (cur.getColumnIndex("parent_id") > -1) {
			int index = cur.getColumnIndex("parent_id");
			folder.setParentId(cur.isNull(index) ? null : cur.getLong(index));
		}

		folder.setPath(cur.getString(cur.getColumnIndex("name")));

		if (cur.getColumnIndex("total_local") > -1) {
			folder.setTotalLocal(cur.getInt(cur.getColumnIndex("total_local")));
		}

		if (cur.getColumnIndex("total") > -1) {
			folder.setTotal(cur.getInt(cur.getColumnIndex("total")));
		}

		if (cur.getColumnIndex("number_unread") > -1) {
			folder.setNumUnread(cur.getInt(cur.getColumnIndex("number_unread")));
		}

		if (cur.getColumnIndex("position") > -1) {
			folder.setPosition(cur.getInt(cur.getColumnIndex("position")));
		}

		folder.setType(cur.getInt(cur.getColumnIndex("type")));

		if (cur.getColumnIndex("revision") > -1) {
			folder.setRevision(cur.getInt(cur.getColumnIndex("revision")));
		}
		return folder;
	}

	private Long insertFolder(FolderInfo folder, AccountInfo account) {
		Long folderId = null;
		try {
			openDatabase();
			ContentValues folderValues = toContentValues(folder, account);
			folderId = database.insert("folder", "_id", folderValues);
		} catch (Exception e) {
			Log.e("", "", e);
		}
		return folderId;
	}

	public int countSearchTotal(SearchInfo searchInfo) {
		int result = 0;
		try {
			String filter = MessageQueryBuilder.buildMessageQuery(
				searchInfo.getValue(),
				searchInfo.getType(),
				searchInfo.getOrderBy(),
				searchInfo.getFolderId());
			String query = MailDatabase.totalCountQuery.replace("searchScript", filter);
			Cursor c = database.rawQuery(query, null);
			if (c.moveToFirst()) {
				int index = c.getColumnIndex("total_local");
				if (index >= 0) {
					result = c.getInt(index);
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	public FolderInfo findFolder(Integer type, Integer accountId, Integer domainId) {
		Cursor cur = null;
		FolderInfo folder = null;

		try {
			openDatabase();
			cur = database.rawQuery(MailDatabase.folderByTypeQuery, new String[] {
					type.toString(), accountId.toString(), domainId.toString()});
			while (cur.moveToNext()) {
				folder = readFolder(cur);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}

		return folder;
	}

	public FolderInfo findFolderById(Long folderId, AccountInfo account) {
		Cursor cur = null;
		FolderInfo folder = null;

		try {
			openDatabase();
			String query = new StringBuilder(MailDatabase.folderByIdQuery).append(" AND ").append(
				accountFilter(account, "f")).toString();

			cur = database.rawQuery(query, new String[] { String.valueOf(folderId) });
			while (cur.moveToNext()) {
				folder = readFolder(cur);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}

		return folder;
	}

	public FolderInfo findFolderByPath(String path, AccountInfo account) {
		Cursor cur = null;
		FolderInfo folder = null;

		try {
			openDatabase();
			String query = new StringBuilder(MailDatabase.folderByNameQuery).append(" AND ").append(accountFilter(account, "f")).toString();
			cur = database.rawQuery(query, new String[] { String.valueOf(path) });
			while (cur.moveToNext()) {
				folder = readFolder(cur);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}

		return folder;
	}

	public Long saveFolder(FolderInfo newFolder, AccountInfo account) {
		Long folderId = null;
		if (newFolder != null) {
			folderId = findFolderIdByPath(newFolder, account);
			if (folderId == null) {
				folderId = insertFolder(newFolder, account);
			} else {
				newFolder.setId(folderId);
				updateFolder(newFolder, account);
			}
		}

		return folderId;
	}

	public List listFolders(AccountInfo account) {
		List result = new ArrayList();
		Cursor cur = null;
		try {
			openDatabase();
			String query = new StringBuilder(MailDatabase.foldersWithCountQuery).append(" WHERE ").append(accountFilter(account, "f")).
				append(" ORDER BY f.parent_id, f.position ").toString();
			cur = database.rawQuery(query, null);
			result = buildFolderTree(cur);
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}

		return result;
	}

	public boolean renameFolder(FolderInfo folderInfo) {
		try {
			ContentValues folderValues = new ContentValues();
			folderValues.put("name", folderInfo.getPath());
			int rowChange = database.update("folder", folderValues, "_id = ?", new String[] { folderInfo
					.getId().toString() });

			if (rowChange <= 0) {
				return false;
			}

			return true;
		} catch (Exception e) {
			return true;
		}
	}

	public boolean updateRevision(FolderInfo folder, long revision) {
		try {
			openDatabase();
			ContentValues folderDetailValues = new ContentValues();
			folderDetailValues.put("revision", revision);
			database.update(
				"folder",
				folderDetailValues,
				"_id = ?",
				new String[] { String.valueOf(folder.getId()) });
		} catch (Exception e) {
			Log.e("", "", e);
			return false;
		}
		return true;
	}

	public boolean updateUnreadCounts(FolderInfo targetFolder,
			List msgList, AccountInfo account, int direction) {
		try {
			if (direction == 1 || direction == 2) {
				if (msgList != null && msgList.size() != 0) {
					FolderInfo msgFolder = direction == 2 ? targetFolder :
						findFolderById(((MessageInfo) msgList.get(0)).getFolderId(), account);
					Iterator iterator = msgList.iterator();
					int numUnread = 0;
					while (iterator.hasNext()) {
						MessageInfo msg = (MessageInfo) iterator.next();
						if (!msg.isSeen()) {
							numUnread++;
						}
					}

					msgFolder.setNumUnread(msgFolder.getNumUnread() - numUnread);
					msgFolder.setTotal(msgFolder.getTotal() - msgList.size());
					updateFolder(msgFolder, account);

					if (direction == 1) {
						targetFolder.setNumUnread(targetFolder.getNumUnread() + numUnread);
						targetFolder.setTotal(targetFolder.getTotal() + msgList.size());
						updateFolder(targetFolder, account);
					}
				}
			} else if (direction == 2) {
				targetFolder.setNumUnread(0);
				targetFolder.setTotal(0);

				updateFolder(targetFolder, account);
			}
		} catch (Exception e) {
			Log.e("", "", e);
		}

		return false;
	}

	public boolean renameChildPaths(String parentPath, List list) {
		try {

			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				FolderInfo child = (FolderInfo) iterator.next();
				String oldName = child.getName();
				String newPath = new StringBuilder(String.valueOf(parentPath)).append(".").append(oldName).toString();
				ContentValues folderValues = new ContentValues();
				folderValues.put("name", newPath);
				int rowChange =
					database.update(
						"folder",
						folderValues,
						"_id=?",
						new String[] { child.getId().toString() });

				if (rowChange > 0) {
					child.setPath(newPath);
					if (child.getChildren() != null && child.getChildren().size() > 0) {
						renameChildPaths(newPath, child.getChildren());
					}
				}
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	public boolean moveChildren(List list, FolderInfo target) {
		if (list != null && list.size() != 0 && target != null) {
			try {
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					FolderInfo child = (FolderInfo) iterator.next();
					String parentPath = target.getPath();
					String oldName = child.getName();
					String newPath = new StringBuilder(String.valueOf(parentPath)).append(".").append(oldName).toString();
					ContentValues folderValues = new ContentValues();
					folderValues.put("name", newPath);
					folderValues.put("parent_id", target.getFolderId());
					int rowChange =
						database.update(
							"folder",
							folderValues,
							"_id=?",
							new String[] { child.getId().toString() });

					if (rowChange > 0) {
						child.setPath(newPath);
						if (child.getChildren() != null && child.getChildren().size() > 0) {
							renameChildPaths(child.getPath(), child.getChildren());
						}
					}
				}
			} catch (Exception e) {
				return true;
			}
			return true;
		} else {
			return false;
		}
	}

	public int countSearchUnread(SearchInfo searchInfo) {
		int result = 0;
		try {
			String filter = MessageQueryBuilder.buildMessageQuery(
				searchInfo.getValue(),
				searchInfo.getType(),
				searchInfo.getOrderBy(),
				searchInfo.getFolderId());
			String query = MailDatabase.unreadCountQuery.replace("searchScript", filter);
			Cursor c = database.rawQuery(query, null);
			if (c.moveToFirst()) {
				int index = c.getColumnIndex("number_unread");
				if (index >= 0) {
					result = c.getInt(index);
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	public List listRootFolders(AccountInfo account) {
		List list = new ArrayList();
		Map roots = new ConcurrentHashMap();
		Cursor cur = null;

		try {
			openDatabase();
			FolderInfo archiveFolder = findFolder(
				Integer.valueOf(9),
				account.getAccountId(),
				account.getDomainId());
			if (archiveFolder == null) {
				return list;
			}

			String query = MailDatabase.specialFoldersQuery.replace("?", accountFilter(account, "f"));
			cur = database.rawQuery(query, null);
			list = buildFolderTree(cur);
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}
		return list;
	}

	public boolean deleteFolder(FolderInfo folder) {
		boolean result = true;
		try {
			database.beginTransaction();
			int rowChange = database.delete(
				"folder",
				"_id = ?",
				new String[] {
					folder.getId().toString()
				});
			if (rowChange == 0) {
				result = false;
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			database.endTransaction();
		}

		return result;
	}

	public boolean updateFolder(FolderInfo targetFolder, AccountInfo account) {
		try {
			openDatabase();
			ContentValues folderValues = toContentValues(targetFolder, account);
			database.update(
				"folder",
				folderValues,
				"_id = ?",
				new String[] { String.valueOf(targetFolder.getId()) });
		} catch (Exception e) {
			Log.e("", "", e);
			return false;
		}
		return true;
	}

	public ContentValues toContentValues(FolderInfo folder, AccountInfo account) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("folder_id", folder.getFolderId());
		contentValues.put("name", folder.getPath());
		contentValues.put("type", folder.getType());
		contentValues.put("parent_id", folder.getParentId());
		contentValues.put("position", folder.getPosition());
		contentValues.put("acct_id", account.getAccountId());
		contentValues.put("dom_id", account.getDomainId());
		contentValues.put("number_unread", folder.getNumUnread());
		contentValues.put("total", folder.getTotal());

		return contentValues;
	}

	public List listAllFolders(AccountInfo account) {
		List list = new ArrayList();
		Cursor cur = null;

		try {
			openDatabase();
			FolderInfo archiveFolder = findFolder(
				Integer.valueOf(9),
				account.getAccountId(),
				account.getDomainId());
			if (archiveFolder == null) {
				return list;
			}

			String query = MailDatabase.visibleFoldersQuery.replace("?", accountFilter(account, "f"));
			cur = database.rawQuery(query, null);
			list = buildFolderTree(cur);
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(cur);
		}
		return list;
	}

	public Long findFolderIdByPath(FolderInfo folderInfo, AccountInfo account) {
		Long folderId = null;
		if (folderInfo != null) {
			Cursor cur = null;
			try {
				openDatabase();
				String query = new StringBuilder(MailDatabase.folderByNameQuery).append(" AND ")
						.append(accountFilter(account, "f")).toString();

				cur = database.rawQuery(query, new String[] { folderInfo.getPath() });
				while (cur.moveToNext()) {
					folderId = cur.getLong(cur.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				Log.e("", "", e);
			} finally {
				closeCursor(cur);
			}
		}

		return folderId;
	}

	public boolean addFolder(FolderInfo targetFolder, AccountInfo account) {
		try {
			int position = countChildren(targetFolder.getParentId());
			targetFolder.setPosition(position);
			Long folderId = insertFolder(targetFolder, account);
			if (folderId == null) {
				return false;
			}
			targetFolder.setId(folderId);
		} catch (Exception e) {
			return true;
		}
		return true;
	}
}
