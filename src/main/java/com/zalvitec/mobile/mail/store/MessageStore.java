/*
 * Stores mail messages and their attachment rows in a local SQLite database reached through the
 * inherited database field, and reads them back as MailItem and AttachmentInfo objects. Each
 * public method calls openDatabase before querying, and errors are logged and turned into null or
 * false instead of being thrown. A message is found either by its local _id or by its server uid
 * plus folder id through findMessageId. An attachment row points to its message through a
 * message_id column that holds the local _id, and readMessage turns the first row of any message
 * query into a MailItem.
 */
package com.zalvitec.mobile.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalvitec.mobile.activity.BaseActivity;
import com.zalvitec.mobile.bizbean.mail.AttachmentInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailInfo;
import com.zalvitec.mobile.bizbean.mail.MessageDetailLocalInfo;
import com.zalvitec.mobile.bizbean.mail.SearchInfo;
import com.zalvitec.mobile.database2.SqliteDatabaseManager;
import com.zalvitec.mobile.mail.data.store.AttachmentStore;
import com.zalvitec.mobile.database.MailDatabase;
import com.zalvitec.mobile.database.MessageQueryBuilder;
import com.zalvitec.mobile.mail.model.MailItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MessageStore extends SqliteDatabaseManager implements AttachmentStore {

	public MessageStore(Context context, String databaseName, String databaseArchiveName) {
		super(context, databaseName, databaseArchiveName);
	}

	/**
	 * Maps a server uid inside one folder to the local _id of the first matching row. Returns null
	 * when nothing matches or the query throws, and callers read null as "not stored locally yet".
	 */
	private Long findMessageId(Long uid, Long folderId) {
		Long messageId = null;
		try {
			openDatabase();
			Cursor messages = database.rawQuery(MailDatabase.messageByUidQuery, new String[] { String.valueOf(uid),
					String.valueOf(folderId) });

			if ((messages != null) && messages.moveToFirst()) {
				messageId = messages.getLong(messages.getColumnIndex("_id"));

			}
			closeCursor(messages);		
		} catch (Exception e) {
			Log.e("", e.getMessage());
			messageId = null;
		}
		
		return messageId;
	}

	@Override
	public MailItem findMessageById(Long messageId) {
		MailItem result = null;
		try {
			openDatabase();
			Cursor messages = database.query("message", null, "_id = ?",
					new String[] { String.valueOf(messageId) }, null, null, null);

			result = readMessage(messages);
			
			closeCursor(messages);	
			
		} catch (Exception e) {
			Log.e("", "", e);
		}
		return result;
	}

	@Override
	public MailItem findOlderMessage(Long date, Long uid, Long folderId, SearchInfo searchInfo) {
		MailItem result = null;
		Cursor messages = null;
		try {
			openDatabase();
			String selectQuery = MailDatabase.previousMessageQuery.replaceAll("dateArg", date.toString()).replaceAll(
					"uidArg", uid.toString()).replaceAll("folderArg", String.valueOf(folderId));
			// Without searchInfo, both tokens are blanked. A search type of 0 adds no filter, but
			// the requested order is still applied. Any other type appends " AND " plus the clause
			// built by MessageQueryBuilder.
			if (searchInfo != null) {
				if (searchInfo.getType() != 0) {

					String searchClause = MessageQueryBuilder.searchClause(searchInfo.getType(), searchInfo.getValue());

					selectQuery = selectQuery.replaceAll("whereArg", " AND " + searchClause);
				} else {
					selectQuery = selectQuery.replaceAll("whereArg", "");
				}

				selectQuery = selectQuery.replaceAll("orderArg", MessageQueryBuilder.sortOrderPrefix(searchInfo.getOrderBy()));
			} else {
				selectQuery = selectQuery.replaceAll("whereArg", "");
				selectQuery = selectQuery.replaceAll("orderArg", "");
			}
			messages = database.rawQuery(selectQuery, null);

			result = readMessage(messages);
		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			// Closing in finally releases the cursor even when readMessage throws partway through
			// the row.
			closeCursor(messages);
		}
		return result;
	}

	/**
	 * Moves the cursor to its first row and copies that row into a new MailItem, ignoring any
	 * later rows. Returns null for a null or empty cursor. Columns are looked up by name, so every
	 * query passed here must return all of these columns.
	 */
	private MailItem readMessage(Cursor messages){
		MailItem result = null;
		if (messages != null && messages.moveToFirst()) {
			result = new MailItem();
			result.setMessageId(messages.getString(messages.getColumnIndex("message_id")));
			result.setId(messages.getLong(messages.getColumnIndex("_id")));
			result.setLocalFolderId(messages.getLong(messages.getColumnIndex("local_folder_id")));
			result.setUid(messages.getLong(messages.getColumnIndex("uid")));
			result.setSubject(messages.getString(messages.getColumnIndex("subject")));
			result.setDate(messages.getString(messages.getColumnIndex("date")));
			result.setFlag(messages.getInt(messages.getColumnIndex("flag")));
			result.setHtmlContent(messages.getString(messages.getColumnIndex("html_content")));
			result.setTextContent(messages.getString(messages.getColumnIndex("text_content")));
			result.setAttachmentCount(messages.getInt(messages.getColumnIndex("attachment_count")));
			result.setMimeType(messages.getString(messages.getColumnIndex("mime_type")));
			result.setStar(messages.getInt(messages.getColumnIndex("star")));
			result.setSender(messages.getString(messages.getColumnIndex("sender")));
			result.setHasAttachment(messages.getInt(messages.getColumnIndex("has_attachment")));
			result.setToList(messages.getString(messages.getColumnIndex("to_list")));
			result.setCcList(messages.getString(messages.getColumnIndex("cc_list")));
			result.setBccList(messages.getString(messages.getColumnIndex("bcc_list")));
			result.setLoadedContent(messages.getInt(messages.getColumnIndex("loaded_content")));
			// The read column holds an integer, and only the value 1 counts as read. For example,
			// 0 or 2 both give an unread item.
			result.setRead(messages.getInt(messages.getColumnIndex("read")) == 1);
		}
		
		return result;
	}
	
	@Override
	public List buildAttachments(BaseActivity activity, MessageDetailInfo messageData) {
		List result = new ArrayList();
		try {
			openDatabase();
			Long messageId = messageData.getId();
			if (messageId == null) {
				messageId = findMessageId(messageData.getUid(), messageData.getFolderId());
			}

			if (messageId == null) {
				return null;
			}
			Cursor messages = database.query("attachment", null, "message_id = ?",
					new String[] { String.valueOf(messageId) }, null, null, null);
			if (messages != null && messages.getCount() > 0) {
				while (messages.moveToNext()) {
					Uri uri = null;
					Long attachmentId = messages.getLong(messages.getColumnIndex("atm_id"));
					String name = messages.getString(messages.getColumnIndex("name"));
					Long size = messages.getLong(messages.getColumnIndex("size"));
					String contentUri = messages.getString(messages.getColumnIndex("content_uri"));
					String mimeType = messages.getString(messages.getColumnIndex("mime_type"));
					messageId = messages.getLong(messages.getColumnIndex("message_id"));

					if (contentUri != null) {
						uri = Uri.parse(contentUri);
					}
					
					AttachmentInfo attachment = new AttachmentInfo();

					attachment.setAttachmentId(attachmentId);
					attachment.setFileName(name);
					attachment.setSize(size);
					attachment.setFileType(mimeType);
					attachment.setContentUri(contentUri);
					attachment.setUri(uri);

					// A File is set only when content_uri is present and the activity can turn the
					// parsed uri into a path. Attachments that were never downloaded keep a null
					// uri and no file.
					if (uri != null && activity.getPathFromUri(uri) != null) {
						attachment.setFile(new File(activity.getPathFromUri(uri)));
					}

					result.add(attachment);
				}
			}
			closeCursor(messages);
		} catch (Exception e) {
			Log.e("", e.getMessage());
			result = null;
		}
		return result;
	}
	

	@Override
	public boolean downloadAttachment(AttachmentInfo data) {
		boolean result = false;
		if (data != null) {
			Long attachmentId = data.getAttachmentId();
			if (attachmentId != null) {
				try {
					openDatabase();
					ContentValues args = new ContentValues();
					args.put("content_uri", data.getContentUri());
					database.update("attachment", args, "atm_id = ?", new String[] { String.valueOf(attachmentId) });
					result = true;
				} catch (Exception e) {
					Log.e("", e.getMessage());
				}
			}
		}
		return result;
	}

	@Override
	public boolean saveMessageDetail(MessageDetailLocalInfo info) {
		boolean result = false;
		Long messageId = findMessageId(info.getIdMail(), info.getFolderId());

		if (info == null || messageId != null) {
			info.setLocalMessageId(messageId);
			return result;
		}
		try {
			int attCount;
			// A null attachment array counts as zero attachments, which also sets has_attachment
			// to 0 below.
			if (info.getAttachmentNames() != null) {
				attCount = info.getAttachmentNames().length;
			} else {
				attCount = 0;
			}
			openDatabase();

			ContentValues args = new ContentValues();
			args.put("message_id", info.getMessageId());
			args.put("local_folder_id", info.getFolderId());
			args.put("uid", info.getIdMail());
			// Subject, sender and the address lists are stored with HTML entities decoded. For
			// example, "R&amp;D" is saved as "R&D".
			args.put("subject", StringEscapeUtils.unescapeHtml(info.getSubject()));
			args.put("date", info.getRecieveDateTime());
			args.put("html_content", info.getBodyMessage());
			args.put("text_content", info.getBody());
			args.put("attachment_count", attCount);
			args.put("star", info.getRank());
			args.put("sender", StringEscapeUtils.unescapeHtml(info.getSender()));

			if (attCount > 0) {
				args.put("has_attachment", 1);
			} else {
				args.put("has_attachment", 0);
			}

			// Default read is false
			args.put("read", 0);
			args.put("to_list", StringEscapeUtils.unescapeHtml(info.getReceiver()));
			args.put("cc_list", StringEscapeUtils.unescapeHtml(info.getCcList()));
			args.put("bcc_list", StringEscapeUtils.unescapeHtml(info.getBccList()));

			openDatabase();
			// insert returns the new row id, or -1 on failure. Only a positive id counts as
			// success, so -1 leaves result false and skips the attachment step.
			Long localMessageId = database.insert("message", "_id", args);
			if (localMessageId > 0) {
				result = true;
				info.setLocalMessageId(localMessageId);
			} else {
				result = false;
			}
			AttachmentInfo[] atts = info.getAttachmentNames();
			if (atts != null && localMessageId > 0) {
				// When attachments exist, the final result is the one returned by
				// insertMissingAttachments, linked through the new local id.
				result = insertMissingAttachments(atts, String.valueOf(localMessageId));
			}

		} catch (Exception e) {
			result = false;
			Log.e("", e.getMessage());
		}
		return result;
	}

	@Override
	public boolean saveHtmlContent(Long uid, String content) {
		try {
			openDatabase();
			ContentValues args = new ContentValues();
			args.put("html_content", content);
			args.put("loaded_content", 1);
			int rowCount = database.update("message", args, "_id = ?",
					new String[] { String.valueOf(uid) });
			if (rowCount <= 0) {
				return false;
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public boolean saveAttachments(AttachmentInfo[] attachments, MessageDetailInfo messageData) {
		try {
			Long messageId = findMessageId(messageData.getUid(), messageData.getFolderId());
			if (messageId != null) {
				insertMissingAttachments(attachments, String.valueOf(messageId));
				return true;
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		return false;
	}

	@Override
	public boolean insertMissingAttachments(AttachmentInfo[] attachments, String uid) {
		try {
			openDatabase();
			if (!StringUtils.isBlank(uid)) {
				for (int i = 0; i < attachments.length; i++) {
					AttachmentInfo currentAtt = attachments[i];
					Cursor attachmentsData = database.query("attachment", null, "message_id = ? AND name = ?",
							new String[] { String.valueOf(uid), currentAtt.getFileName() }, null, null, null);
					// The lookup cursor is closed before the insert, so each loop pass holds at
					// most one open cursor.
					boolean exists = attachmentsData != null && attachmentsData.getCount() > 0;
					closeCursor(attachmentsData);
					if (exists)
						continue;
					ContentValues args = new ContentValues();
					args.put("name", currentAtt.getFileName());
					args.put("size", currentAtt.getSize());
					args.put("mime_type", currentAtt.getFileType());
					args.put("message_id", uid);
					args.put("content_uri", currentAtt.getContentUri());

					Long insertResult = database.insert("attachment", null, args);
					// The id returned by insert is stored as is, which is -1 if the insert failed.
					currentAtt.setAttachmentId(insertResult);
				}
				return true;
			}
		} catch (Exception e) {
			Log.e("", e.getMessage());
			return false;
		}
		return false;
	}

	@Override
	public MailItem findNewerMessage(Long date, Long uid, Long folderId, SearchInfo searchInfo) {
		MailItem result = null;
		Cursor messages = null;
		try {
			openDatabase();
			String selectQuery = MailDatabase.nextMessageQuery.replaceAll("dateArg", date.toString()).replaceAll(
					"uidArg", uid.toString()).replaceAll("folderArg", String.valueOf(folderId));
			if (searchInfo != null) {
				if (searchInfo.getType() != 0) {
					String searchClause = MessageQueryBuilder.searchClause(searchInfo.getType(), searchInfo.getValue());

					selectQuery = selectQuery.replaceAll("whereArg", " AND " + searchClause);
				} else {
					selectQuery = selectQuery.replaceAll("whereArg", "");
				}
				selectQuery = selectQuery.replaceAll("orderArg", MessageQueryBuilder.sortOrderPrefix(searchInfo.getOrderBy()));
			} else {
				selectQuery = selectQuery.replaceAll("whereArg", "");
				selectQuery = selectQuery.replaceAll("orderArg", "");
			}

			messages = database.rawQuery(selectQuery, null);
			result = readMessage(messages);

		} catch (Exception e) {
			Log.e("", "", e);
		} finally {
			closeCursor(messages);
		}
		return result;
	}

}
