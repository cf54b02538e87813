/*
 * Serializable account model that carries identity, portal and login details, a sync status taken
 * from the SYNC_* codes, and an encryption key and pass code. Identity is the accountId alone,
 * compared without regard to case. Both equals and hashCode read only that field, so two accounts
 * whose ids differ only in case count as one account in hash-based collections, even if their
 * names or users differ.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

public class Account implements Serializable {
	private static final long serialVersionUID = -1723359273695739135L;
	/**
	 * Multiplier for the hash; with a single field the result is 37 plus the folded id hash.
	 */
	private static final int PRIMENO = 37;
	/**
	 * Sync state codes stored in syncStatus; nothing in this class checks that a stored value is
	 * one of them.
	 */
	public static final int SYNC_IDLE = 0;
	public static final int SYNC_COMPLETED = 1;
	public static final int SYNC_FAILED = 2;
	public static final int SYNC_RUNNING = 3;
	public static final int SYNC_WAITING = 4;
	private int syncStatus;
	private String lastUpdated;
	private String passCode;
	/**
	 * Starts at 0 for accounts built by either constructor, while the other object fields start
	 * null.
	 */
	private Integer enableAccount = 0;
	private String encryptionKey;
	
	
	public Account() {
	}
	
	/**
	 * Leaves syncStatus at 0 (SYNC_IDLE) and enableAccount at 0, with lastUpdated, passCode and
	 * encryptionKey null.
	 */
	public Account(String accountId, String accountName, String description,
			String portalUrl, String logoUrl, String userName, String userId,
			boolean loggedIn) {
		super();
		this.accountId = accountId;
		this.accountName = accountName;
		this.description = description;
		this.portalUrl = portalUrl;
		this.logoUrl = logoUrl;
		this.userName = userName;
		this.userId = userId;
		this.loggedIn = loggedIn;
	}

	/**
	 * Boxes the primitive field, so the result is never null and is 0 until set.
	 */
	public Integer getSyncStatus() {
		return syncStatus;
	}


	/**
	 * Unboxes into an int field, so passing null throws NullPointerException.
	 */
	public void setSyncStatus(Integer status) {
		this.syncStatus = status;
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

	@Override
	public boolean equals(Object other) {
		if (this == other) 
			return true;
		boolean equal = false;
		if(other instanceof Account){
			Account otherAcc = (Account)other;
			// Two accounts whose accountId values are both null are equal.
			if(accountId == null ? otherAcc.getAccountId() == null
					: accountId.equalsIgnoreCase(otherAcc.getAccountId()))
				equal = true;
		}      		
		return equal;
	}	
	
	/**
	 * Hashes accountId ignoring case, with multiplier 37, treating null as 0. For example, with a
	 * null accountId the result is 37*1 = 37.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		int idHash = 0;
		if (accountId != null) {
			for (char c : accountId.toCharArray()) {
				// Folding each char to upper and then lower case matches how
				// String.equalsIgnoreCase compares characters, so ids that are equal under equals
				// hash alike; e.g. "Ab" and "aB" both fold to "ab".
				idHash = 31 * idHash + Character.toLowerCase(Character.toUpperCase(c));
			}
		}
		result = PRIMENO * result + idHash;
		return result;
	}
	/**
	 * Identity and profile fields, declared after the methods; accountId is the only one that
	 * equals and hashCode read.
	 */
	private String accountId;
	private String accountName;
	private String description;
	private String portalUrl;
	private String logoUrl;
	private String userName;
	private String userId;
	private boolean loggedIn;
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
