/*
 * Represents one mail message for the mobile client. It holds stored fields such as uid, folder,
 * subject, date and content, plus display state such as the shown sender name, presence codes,
 * rendered HTML and list selection. Pending flag changes live in two arrays, added and removed,
 * and pushChanges nets each new change against them. Changes come in through setChanges or
 * mergeChanges, either as semicolon-separated text or as a flag array, and go out through
 * getChangesString or getChanges. copyValue overwrites fields from another instance by reflection,
 * and equals matches by uid and folder, then by message id text, then by local id.
 */
package com.zalvitec.mobile.bizbean.mail;

import android.text.Spanned;
import android.util.Log;

import com.zalvitec.mobile.mail.flag.FlagAction;
import com.zalvitec.mobile.mail.flag.MessageFlag;
import com.zalvitec.mobile.messenger.model.PresenceMode;
import com.zalvitec.mobile.utils.email.EmailAddress;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MessageInfo implements Serializable {

  private static final long serialVersionUID = 1L;
  public Long id;
  public Long folderId;
  public Long uid;
  public String subject;
  public Integer deleted;
  /**
   * Kept private so that every write through setStar turns null into 0; it stays null only on an
   * instance built with the no-argument constructor that is never given a star.
   */
  private Integer star;
  public Long date;
  public int flag;
  public String htmlContent;
  public String textContent;
  public int attachment;
  public String senderStr;
  public String dtStr;
  public String folderName;
  public String mesId;
  public boolean seen;
  public boolean selected;
  public long modifyTime;
  public List attachmentInfo = null;
  /**
   * All three presence codes start as the ordinal of PresenceMode.offline and are plain ints, so
   * reordering that enum changes what stored values mean.
   */
  public int status = PresenceMode.offline.ordinal();
  public int statusMobile = PresenceMode.offline.ordinal();
  public int statusWeb = PresenceMode.offline.ordinal();
  public Spanned htmlSpanned;
  public int folderType;
  public String avatarPath;
  public boolean attachedFile;
  public String mimeType;
  public String toList;
  public String ccList;
  public String bccList;
  public boolean countUnread;
  /**
   * Unread count kept as display text, starting at "0".
   */
  public String numUreadStr = "0";
  public String displaySender;
  public boolean groupChat;
  public String chatKey;
  public int numParticipant;
  public String groupChatMembers;

  public MessageInfo() {
  }

  /**
   * Sets only the stored columns; sender, recipient, display and presence fields keep their
   * defaults, and star goes through setStar so a null becomes 0.
   */
  public MessageInfo(Long id, Long folderId, Long uid, String subject, Integer deleted, Long date, int flag, String htmlContent, String textContent, int attachment, String mimeType, Integer star) {
    this.id = id;
    this.folderId = folderId;
    this.uid = uid;
    this.subject = subject;
    this.deleted = deleted;
    this.date = date;
    this.flag = flag;
    this.htmlContent = htmlContent;
    this.textContent = textContent;
    this.attachment = attachment;
    this.mimeType = mimeType;

    this.setStar(star);
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  // Copies every declared field of this class from the given message, except identity and change-tracking state
  public void copyValue(MessageInfo info) {
    // getClass() is the runtime class, so on a subclass such as SyncMessageInfo only the fields
    // that subclass declares are visited, not the ones declared here.
    Field[] fields = getClass().getDeclaredFields();
    if (fields != null) {
      for (Field field : fields) {
        try {
          // selected is skipped too, so this instance keeps its list selection after a copy;
          // taking a name out of this test lets the source overwrite that state.
          if (!field.getName().equals("id") && !field.getName().equals("addedFlags")
              && !field.getName().equals("removedFlags") && !field.getName().equals("selected")) {
            field.setAccessible(true);
            field.set(this, field.get(info));
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Pending flag changes, null until the first change. After any pushChanges both are non-null and
   * no flag is in both, because a flag enters one list only when it is absent from the other.
   */
  private MessageFlag[] addedFlags;
  private MessageFlag[] removedFlags;

  private void pushChange(MessageFlag change, boolean isAdd) {
    pushChanges(new MessageFlag[] { change }, isAdd);
  }

  /**
   * Rebuilds both arrays from working lists so that each change nets out against earlier ones, and
   * repeats are ignored. Example: with removed=[F], pushing add F gives removed=[] and added=[];
   * pushing add F again gives added=[F].
   */
  private void pushChanges(MessageFlag[] changes, boolean isAdd) {

    List removed = new ArrayList();
    if (this.removedFlags != null) {
      removed.addAll(Arrays.asList(this.removedFlags));
    }

    List added = new ArrayList();
    if (this.addedFlags != null) {
      added.addAll(Arrays.asList(this.addedFlags));
    }

    for (MessageFlag flag : changes)
      if (isAdd) {
        if (removed.contains(flag))
          removed.remove(flag);
        else {
          if (added.contains(flag))
            continue;
          added.add(flag);
        }
      } else if (added.contains(flag))
        added.remove(flag);
      else {
        if (removed.contains(flag))
          continue;
        removed.add(flag);
      }


    this.removedFlags = ((MessageFlag[]) removed.toArray(new MessageFlag[0]));
    this.addedFlags = ((MessageFlag[]) added.toArray(new MessageFlag[0]));
  }

  /**
   * Replaces rather than merges: both arrays are cleared first, so setChanges(null) leaves them
   * null, meaning no pending changes.
   */
  public void setChanges(String changes) {
    this.removedFlags = null;
    this.addedFlags = null;
    mergeChanges(changes);
  }

  /**
   * Expects entries like "TYPE (f1,f2)" joined by ';'. Each entry splits on spaces and only the
   * first two parts are read, so the flag list must contain no spaces; entries without a space are
   * skipped. Tokens equal to no MessageFlag.getValue() are ignored. A type equal to
   * FlagAction.ADD_FLAG.toString() adds, and any other type removes.
   */
  public void mergeChanges(String changes) {
    if (changes != null) {
      String[] strChanges = changes.split(";");
      for (int i = 0; i < strChanges.length; i++) {
        String[] change = strChanges[i].split(" ");
        if (change.length <= 1)
          continue;

        String changeType = change[0];

        String[] flags = change[1].replace("(", "").replace(")", "").split(",");
        for (int j = 0; j < flags.length; j++) {
          for (MessageFlag flag : MessageFlag.values()) {
            if (flag.getValue().equals(flags[j])) {
              if (changeType.equals(FlagAction.ADD_FLAG.toString()))
                pushChange(flag, true);
              else {
                pushChange(flag, false);
              }
              // A token matches at most one flag, so the search stops at the first hit.
              break;
            }
          }
        }
      }
    }
  }
  
  /**
   * Looks only at addedFlags, so it returns false for a flag that was removed or never touched,
   * and for any flag before the first change.
   */
  public boolean isSet(MessageFlag flag) {
    return (this.addedFlags != null) && (Arrays.asList(this.addedFlags).contains(flag));
  }

  /**
   * Clears both arrays, then applies the whole array in one direction; an empty array still leaves
   * both arrays non-null and empty.
   */
  public void setChanges(MessageFlag[] changes, boolean isAdd) {
    this.removedFlags = null;
    this.addedFlags = null;
    pushChanges(changes, isAdd);
  }

  /**
   * Builds the text form with additions first: the FlagAction.ADD_FLAG value, then " (f1,f2)",
   * then ';' and the removal part in the same shape, with each flag written by toString(). The ';'
   * appears only when both parts exist, and the result is empty when nothing is pending.
   */
  public String getChangesString() {
    StringBuilder sb = new StringBuilder();
    if ((this.addedFlags != null) && (this.addedFlags.length > 0))
      sb.append(FlagAction.ADD_FLAG.getValue() + " " + "(" + StringUtils.join(this.addedFlags, ',') + ")");
    if ((this.removedFlags != null) && (this.removedFlags.length > 0)) {
      if (sb.length() > 0)
        sb.append(";");
      sb.append(FlagAction.REMOVE_FLAG.getValue() + " " + "(" + StringUtils.join(this.removedFlags, ',') + ")");
    }

    return sb.toString();
  }

  /**
   * Returns additions followed by removals in one array, so callers cannot tell them apart here.
   * The result is null only when both arrays are null: before any change, or after
   * setChanges(null).
   */
  public MessageFlag[] getChanges() {
    List changes = null;
    if (this.addedFlags != null)
      changes = new ArrayList(Arrays.asList(this.addedFlags.clone()));

    if (changes == null) {
      if (this.removedFlags != null)
        changes = Arrays.asList(this.removedFlags);
    } else if (this.removedFlags != null) {
      changes.addAll(Arrays.asList(this.removedFlags));
    }
    if (changes != null) {
      return (MessageFlag[]) changes.toArray(new MessageFlag[0]);
    }

    return null;
  }

  public Long getUid() {
    return this.uid;
  }

  public void setUid(Long uid) {
    this.uid = uid;
  }

  public String getSubject() {
    return this.subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public Integer getDeleted() {
    return this.deleted;
  }

  public void setDeleted(Integer deleted) {
    this.deleted = deleted;
  }

  public Integer getStar() {
    return this.star;
  }

  public void setStar(Integer star) {
    if (star == null) {
      this.star = Integer.valueOf(0);
    } else {
      this.star = star;
    }
  }

  public Long getDate() {
    return this.date;
  }

  public void setDate(Long date) {
    this.date = date;
  }

  public int getFlag() {
    return this.flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public String getHtmlContent() {
    return this.htmlContent;
  }

  public void setHtmlContent(String htmlContent) {
    this.htmlContent = htmlContent;
  }

  public String getTextContent() {
    return this.textContent;
  }

  public void setTextContent(String textContent) {
    this.textContent = textContent;
  }

  public Long getFolderId() {
    return this.folderId;
  }

  public void setFolderId(Long folderId) {
    this.folderId = folderId;
  }

  public int getAttachment() {
    return this.attachment;
  }

  public void setAttachment(int attachment) {
    this.attachment = attachment;
  }

  public String getSenderStr() {
    return this.senderStr;
  }

  public void setSenderStr(String senderStr) {
    this.senderStr = senderStr;
    // Exceptions from EmailAddress are swallowed. If parsing throws or gives no personal name, the
    // whole senderStr is shown; otherwise the personal name is.
    EmailAddress email = null;
    try {
      email = new EmailAddress(this.senderStr);
    } catch (Exception ignored) {
    }
    this.displaySender = this.senderStr;
    if ((email != null) && (email.getPersonalName() != null))
      this.displaySender = email.getPersonalName();
  }

  public String getDtStr() {
    return this.dtStr;
  }

  public void setDtStr(String dtStr) {
    this.dtStr = dtStr;
  }

  public String getFolderName() {
    return this.folderName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public String getMesId() {
    return this.mesId;
  }

  public void setMesId(String mesId) {
    this.mesId = mesId;
  }

  public boolean isSeen() {
    return this.seen;
  }

  public void setSeen(boolean seen) {
    this.seen = seen;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public long getModifyTime() {
    return this.modifyTime;
  }

  public void setModifyTime(long modifyTime) {
    this.modifyTime = modifyTime;
  }

  @Override
  public boolean equals(Object obj) {
    // Matches in order: same uid and folderId, else the same non-empty mesId, else the same
    // non-null id. A null or non-MessageInfo obj, or a null uid or folderId on this side, can
    // throw inside the try; the exception is logged and false is returned.
    boolean ret = false;
    try {
      MessageInfo mailInfo = (MessageInfo) obj;
      if (this.uid.equals(mailInfo.getUid()) && this.folderId.equals(mailInfo.folderId))
        ret = true;
      else if ((!StringUtils.isEmpty(this.mesId)) && (!StringUtils.isEmpty(mailInfo.mesId)) && (this.mesId.equals(mailInfo.mesId)))
        ret = true;
      else if ((this.id != null) && (mailInfo.getId() != null) && (this.id.equals(mailInfo.getId())))
        ret = true;
    } catch (Exception e) {
      Log.e("Dubu Mail List", e.getMessage(), e);
    }
    return ret;
  }

  public int getStatus() {
    return this.status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getDisplaySender() {
    return this.displaySender;
  }

  public void setDisplaySender(String displaySender) {
    this.displaySender = displaySender;
  }

  public Spanned getHtmlSpanned() {
    return this.htmlSpanned;
  }

  public void setHtmlSpanned(Spanned htmlSpanned) {
    this.htmlSpanned = htmlSpanned;
  }

  public void updateMessageInfo(MessageInfo newMessageInfo) {
  }

  public int getFolderType() {
    return this.folderType;
  }

  public void setFolderType(int folderType) {
    this.folderType = folderType;
  }

  public String getAvatarPath() {
    return this.avatarPath;
  }

  public void setAvatarPath(String avatarPath) {
    this.avatarPath = avatarPath;
  }

  public boolean isAttachedFile() {
    return this.attachedFile;
  }

  public void setAttachedFile(boolean attachedFile) {
    this.attachedFile = attachedFile;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public String getToList() {
    return this.toList;
  }

  public void setToList(String toList) {
    this.toList = toList;
  }

  public String getCcList() {
    return this.ccList;
  }

  public void setCcList(String ccList) {
    this.ccList = ccList;
  }

  public String getBccList() {
    return this.bccList;
  }

  public void setBccList(String bccList) {
    this.bccList = bccList;
  }

  public boolean isCountUnread() {
    return this.countUnread;
  }

  public void setCountUnread(boolean countUnread) {
    this.countUnread = countUnread;
  }

  public String getNumUreadStr() {
    return this.numUreadStr;
  }

  public void setNumUreadStr(String numUreadStr) {
    this.numUreadStr = numUreadStr;
  }

  public List getAttachmentInfo() {
    return this.attachmentInfo;
  }

  public void setAttachmentInfo(List attachmentInfo) {
    this.attachmentInfo = attachmentInfo;
  }

  public int getStatusMobile() {
    return this.statusMobile;
  }

  public void setStatusMobile(int statusMobile) {
    this.statusMobile = statusMobile;
  }

  public int getStatusWeb() {
    return this.statusWeb;
  }

  public void setStatusWeb(int statusWeb) {
    this.statusWeb = statusWeb;
  }

  public boolean isGroupChat() {
    return this.groupChat;
  }

  public void setGroupChat(boolean groupChat) {
    this.groupChat = groupChat;
  }

  public String getChatKey() {
    return this.chatKey;
  }

  public void setChatKey(String chatKey) {
    this.chatKey = chatKey;
  }

  public int getNumParticipant() {
    return this.numParticipant;
  }

  public void setNumParticipant(int numParticipant) {
    this.numParticipant = numParticipant;
  }

  public String getGroupChatMembers() {
    return this.groupChatMembers;
  }

  public void setGroupChatMembers(String groupChatMembers) {
    this.groupChatMembers = groupChatMembers;
  }
}
