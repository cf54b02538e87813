/*
 * Session values from a login; the user id and the two insights ids can be set and read, while the
 * other fields only have setters here.
 */
package com.zendanor.client.bookstore.dao.model;

/**
 * Session settings returned by a login: user id, account status, login level and institution.
 */
public class AuthSettings {
  /**
   * Every value is kept as a string, including the timestamp and the account status.
   */
  private String uId;
  private String accountStatus;
  private String loginLevel;
  private String institutionID;
  private String institutionName;
  /**
   * Stored as the given text; nothing here parses it as a time.
   */
  private String loginTimeStamp;
  private String insightsTenantId;
  private String insightsSiteId;

  public String getuId() {
    return uId;
  }

  public void setuId(String uId) {
    this.uId = uId;
  }

  public void setAccountStatus(String accountStatus) {
    this.accountStatus = accountStatus;
  }

  public void setLoginLevel(String loginLevel) {
    this.loginLevel = loginLevel;
  }

  public void setInstitutionID(String institutionID) {
    this.institutionID = institutionID;
  }

  public void setInstitutionName(String institutionName) {
    this.institutionName = institutionName;
  }

  public void setLoginTimeStamp(String loginTimeStamp) {
    this.loginTimeStamp = loginTimeStamp;
  }

  public String getInsightsTenantId() {
    return insightsTenantId;
  }

  public void setInsightsTenantId(String insightsTenantId) {
    this.insightsTenantId = insightsTenantId;
  }

  public String getInsightsSiteId() {
    return insightsSiteId;
  }

  public void setInsightsSiteId(String insightsSiteId) {
    this.insightsSiteId = insightsSiteId;
  }
}
