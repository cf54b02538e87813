/*
 * Holds one account's settings and sync state as a serializable bean: identifiers, display fields,
 * login flag, passcode and encryption key, each read and written through a getter and setter.
 * Equality and hashing depend only on accountId, compared without regard to case, so hash-based
 * collections treat two Account objects whose ids differ only in letter case as one entry.
 */
package com.zendanor.ioffline.db.model;

import java.io.Serializable;

public class Account implements Serializable{
	private static final long serialVersionUID = -1723359273695739135L;

	private String 	passCode;
	
	private String 	accountId;
	
	private String 	accountName;
	
	private String 	description;
	
	private String 	portalUrl;
	
	private String 	logoUrl;
	
	private String 	userName;
	
	private String 	userId;
	
	private String  TenantId;
	
	private String  SiteId;
	
	private int		syncStatus;
	
	private String 	lastUpdated;
	
	private boolean 	loggedIn;
	
	/**
	 * Values for syncStatus, which is a primitive int and so starts at 0, SYNC_IDLE; getSyncStatus
	 * boxes it and setSyncStatus unboxes its argument, so passing null throws
	 * NullPointerException.
	 */
	public final static int SYNC_IDLE		=	0;
	public final static int SYNC_COMPLETED	=	1;
	public final static int SYNC_FAILED		=	2;
	public final static int SYNC_RUNNING	=	3;
	public final static int SYNC_WAITING	=	4;
	
	/**
	 * Defaults to 0 rather than null, so getEnableAccount returns 0 until a value is set.
	 */
	private	Integer enableAccount = 0;
	private String	encryptionKey;

	
	public Account()
	{
		
	}
	
	/**
	 * Leaves passCode, lastUpdated and encryptionKey null and syncStatus and enableAccount at 0.
	 */
	public Account(String accountId,String accountName,String description,String portalUrl,String logoUrl,String userName,String userId,boolean loggedIn) 
	{
		this.accountId = accountId;
		this.accountName = accountName;
		this.description = description;
		this.portalUrl = portalUrl;
		this.logoUrl = logoUrl;
		this.userName = userName;
		this.userId = userId;
		this.loggedIn = loggedIn;
		this.TenantId=TenantId;
		this.SiteId=SiteId;
	}
	
	public Integer getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(Integer syncStatus) {
		this.syncStatus = syncStatus;
	}
	
	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	public String getPassCode() {
		return passCode;
	}
	
	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getAccountName() {
		return accountName;
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getPortalUrl() {
		return portalUrl;
	}
	
	public void setPortalUrl(String portalUrl) {
		this.portalUrl = portalUrl;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTenantId(String tenantId) {
		TenantId = tenantId;
	}

	public String getTenantId() {
		return TenantId;
	}

	public void setSiteId(String siteId) {
		SiteId = siteId;
	}

	public String getSiteId() {
		return SiteId;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	private static  final int PRIMENO = 37;
	@Override
	public boolean equals(Object o) {
		boolean equal=true;
		if(this != o)
		{
			equal = false;
			// A null o fails instanceof, so equals(null) returns false; fields other than
			// accountId, such as loggedIn or syncStatus, never affect the result.
			if(o instanceof Account)
			{
				Account account = (Account)o;
				equal = true;
				// Two null accountId values are equal. The comparison ignores case.
				if(this.accountId == null ? account.getAccountId() != null
						: !this.accountId.equalsIgnoreCase(account.getAccountId()))
					equal = false;
			}
			
		}
		return equal;
	}
	
	@Override
	public int hashCode() {
		// This uses the accountId alone with case folded, matching equals.
		int hash=PRIMENO;
		// A null accountId gives the seed 37. For "Ab": 37*37 + 97 = 1466, then 1466*37 + 98 =
		// 54340, the same as for "aB" or "AB", which equals also treats as equal.
		if(this.accountId != null)
		{
			for(int i = 0; i < this.accountId.length(); )
			{
				int cp = this.accountId.codePointAt(i);
				hash =hash*PRIMENO+Character.toLowerCase(Character.toUpperCase(cp));
				// Advancing by charCount steps over both halves of a surrogate pair, so each
				// supplementary character is folded as one code point.
				i += Character.charCount(cp);
			}
		}
		return hash;
	}

	public Integer getEnableAccount() {
		return enableAccount;
	}

	public void setEnableAccount(Integer enableAccount) {
		this.enableAccount = enableAccount;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}


	
}
