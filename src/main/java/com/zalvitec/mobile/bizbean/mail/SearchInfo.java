/*
 * Serializable holder for search criteria: a folder id, the search text, and int codes for search
 * type and sort order. Nothing is validated here, and the defaults are zero for the numbers and
 * null for value.
 */
package com.zalvitec.mobile.bizbean.mail;

import java.io.Serializable;

public class SearchInfo
  implements Serializable
{
  private long folderId;
  private String value;
  private int type;
  private int orderBy;

  public long getFolderId()
  {
    return this.folderId;
  }

  public int getOrderBy()
  {
    return this.orderBy;
  }

  public int getType()
  {
    return this.type;
  }

  public String getValue()
  {
    return this.value;
  }

  public void setFolderId(long folderId)
  {
    this.folderId = folderId;
  }

  public void setOrderBy(int orderBy)
  {
    this.orderBy = orderBy;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
