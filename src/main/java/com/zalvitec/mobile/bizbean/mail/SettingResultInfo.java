/*
 * Carries settings data that is returned together: used storage and total quota, both 0 until set,
 * a raw List of signatures, and app version info. versionApp is public, so it can be read or
 * replaced without its accessors.
 */
package com.zalvitec.mobile.bizbean.mail;

import java.util.List;

public class SettingResultInfo
{
  private long usedStorage = 0L;
  private long totalQuota = 0L;
  private List signatureList;
  public VersionMobileAppInfo versionApp;

  public List getSignatureList()
  {
    return this.signatureList;
  }

  public long getTotalQuota()
  {
    return this.totalQuota;
  }

  public long getUsedStorage()
  {
    return this.usedStorage;
  }

  public VersionMobileAppInfo getVersionApp() {
    return this.versionApp;
  }
  public void setSignatureList(List signatureList) {
    this.signatureList = signatureList;
  }

  public void setTotalQuota(long totalQuota) {
    this.totalQuota = totalQuota;
  }

  public void setUsedStorage(long usedStorage) {
    this.usedStorage = usedStorage;
  }

  public void setVersionApp(VersionMobileAppInfo versionApp) {
    this.versionApp = versionApp;
  }
}
