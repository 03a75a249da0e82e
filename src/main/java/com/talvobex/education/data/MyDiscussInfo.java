/*
 * Holds one of the user's discussion questions with its poster, date, title and last answer, all
 * public and set by the constructor.
 */
package com.talvobex.education.data;

public class MyDiscussInfo 
{
	public String mUserName;
	public String mDate;
	public String mQuestionTitle;
	public String mLastAnswer;
	
	public MyDiscussInfo( String mUserName, String mDate,
		    String mQuestionTitle, String mLastAnswer ) 
	{
		this.mUserName = mUserName;
		this.mDate = mDate;
		this.mQuestionTitle = mQuestionTitle;
		this.mLastAnswer = mLastAnswer;
	}
}
