/*
 * Names the quizdetail table, its URI and the columns that store a saved answer, question order,
 * scores and a timestamp for a quiz within a book.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

public class QuizDetail {

	
	public static final String _TABLE_NAME = "quizdetail";

	public static final Uri CONTENT_URI = Uri.parse("content://"+ EbookBaseColumns.AUTHORITY
			+ "/" + _TABLE_NAME);
	
	public static Uri getUri(String uri) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/" + _TABLE_NAME + "/" + uri);
	}

	public static final String _QUIZID = "quiz_id";
	public static final String _BOOK_ID = "book_id";
	public static final String _SAVED_ANSWER = "savedAns";
	public static final String _QUESTION_ORDER = "ques_order";
	public static final String _SCORE = "score";
	public static final String _PERCENTAGE_SCORE = "perScore";
	public static final String _TIME_STAMP = "timeStamp";
	
	
}
