/*
 * Holds the outcome of a folder sync: an int result code, the synced messages as a raw List, and
 * the folder revision, which starts at 0.
 */
package com.zalvitec.mobile.bizbean.mail;

import java.util.List;

public class SyncMailResult
{
  /**
   * Starts as FAIL (code 1), so a result that is never set reads as failure.
   */
  private int result = SyncMailResult.Status.FAIL.code;
  private List messages = null;
  private long folderRevision = 0L;

  public long getFolderRevision()
  {
    return this.folderRevision;
  }

  public List getMessages() {
    return this.messages;
  }

  public int getResult() {
    return this.result;
  }

  public void setFolderRevision(long folderRevision) {
    this.folderRevision = folderRevision;
  }

  public void setMessages(List messages) {
    this.messages = messages;
  }

  public void setResult(int result) {
    this.result = result;
  }

  /**
   * Stores the enum's code; for example, DELETE becomes 2.
   */
  public void setResult(Status status) {
    this.result = status.getCode();
  }

  public static enum Status
  {
    SUCCESS(0), 
    FAIL(1), 
    DELETE(2);

    int code;

    private Status(int code) { this.code = code; }

    public int getCode()
    {
      return this.code;
    }
  }
}
