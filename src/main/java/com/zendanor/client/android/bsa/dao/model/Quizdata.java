/*
 * Plain holder for one saved quiz attempt, keyed by quiz and book ids; every value, including
 * score, perScore and timeStamp, is a String that callers must parse themselves.
 */
package com.zendanor.client.android.bsa.dao.model;

public class Quizdata {
	/**
	 * Fields are package-private, so other classes in this package can read or write them without
	 * the accessors.
	 */
	String QuizId;
	String BookId;
	String timeStamp;
	String savedAns;
	String score;
	String qOrd;

	public String getQuizId() {
		return QuizId;
	}
	public void setQuizId(String quizId) {
		QuizId = quizId;
	}
	public String getBookId() {
		return BookId;
	}
	public void setBookId(String bookId) {
		BookId = bookId;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getSavedAns() {
		return savedAns;
	}
	public void setSavedAns(String savedAns) {
		this.savedAns = savedAns;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getqOrd() {
		return qOrd;
	}
	public void setqOrd(String qOrd) {
		this.qOrd = qOrd;
	}
	public String getPerScore() {
		return perScore;
	}
	public void setPerScore(String perScore) {
		this.perScore = perScore;
	}
	String perScore;
}
