/*
 * Holds one discussion entry's name, date and content as public strings set together.
 */
package com.talvobex.education.data;

public class LessonDiscussInfo
{
	public String mName;
	public String mDate;
	public String mContent;
	
	public LessonDiscussInfo( String name, String date, String content ) 
	{
		mName = name;
		mDate = date;
		mContent = content;
	}
}
