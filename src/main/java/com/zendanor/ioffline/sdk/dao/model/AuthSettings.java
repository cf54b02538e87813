/*
 * Holds a signed-in account's credentials, uId, status, tenant and site ids, device id, local
 * value and app version as a serializable bean. Every field is set and read only through plain
 * accessors, with no validation, so callers must fill in whatever they later rely on.
 */
package com.zendanor.ioffline.sdk.dao.model;

import java.io.Serializable;

public class AuthSettings implements Serializable {
	/**
	 * These are the two known accountStatus values. setAccountStatus accepts any string, so
	 * comparisons must use these exact lowercase spellings.
	 */
	public static final String ACCOUNT_STATUS_EXPRIED = "expired";
	public static final String ACCOUNT_STATUS_SUBSCRIBED = "subscribed";
  /**
   * The fixed ID keeps serialized instances readable across builds. Changing it or the field types
   * breaks deserialization of stored copies.
   */
  private static final long serialVersionUID = 4431699978288415703L;
  private String username;
  private String password;
  private String uId;
  private String accountStatus;
  /**
   * The capitalised TenantId and SiteId fields let their setters assign without this., because the
   * parameter names differ in case.
   */
  private String TenantId;
  private String SiteId;
  private String deviceId;
  private String local;
  private String appVersion;

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getuId() {
    return uId;
  }

  public String getAccountStatus() {
    return accountStatus;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setuId(String uId) {
    this.uId = uId;
  }

  public String getTenantId() {
    return TenantId;
  }

  public void setTenantId(String tenantId) {
    TenantId = tenantId;
  }

  public void setSiteId(String siteId) {
    SiteId = siteId;
  }

  public String getSiteId() {
    return SiteId;
  }

  public void setAccountStatus(String accountStatus) {
    this.accountStatus = accountStatus;
  }

  @Override
  public String toString() {
    // The output includes only username and uId and leaves out the password. With no separator,
    // username "u1" and uId "7" give "Username=u1uId =7".
    return "Username=" + username + "uId =" + uId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getLocal() {
    return local;
  }

  public void setLocal(String local) {
    this.local = local;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }
}
