/*
 * Holds the parsed result of a check-in reply: the status and, for a failed check-in, the rejected
 * book id. Both default to 0 when the reply lacks them.
 */
package com.zendanor.ioffline.library.libparser;

public class LibraryResponse {
	private int status=0;
	private int invalidCheckinBookId=0;
	private String checkinFailed =null;
	public LibraryResponse() {}
	
	
	public String getCheckinFailed() {
		return checkinFailed;
	}


	public void setCheckinFailed(String checkinFailed) {
		this.checkinFailed = checkinFailed;
	}


	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getInvalidCheckinId() {
		return invalidCheckinBookId;
	}
	public void setInvalidCheckinId(int invalidCheckinBookId) {
		this.invalidCheckinBookId = invalidCheckinBookId;
	}
	
	
}
