/*
 * Describes one lesson card by name, intro, teacher, people count and a picture value. The
 * constructor fills all five, and each has a getter and setter that keep the m prefix in their
 * names.
 */
package com.talvobex.education.data;

public class LessonPictureInfo 
{

	private String mLessonName;
	private String mLessonIntro;
	private String mLessonTeacher;
	/**
	 * The people count is kept as a String, so callers format or parse it themselves.
	 */
	private String mLessonPeopleNum;
	/**
	 * The picture is held as an int, not as a bitmap or a path.
	 */
	private int mLessonPicture;
	

	public LessonPictureInfo( String lessonName, String lessonIntro, String lessonTeacher, String lessonPeopleNum, int lessonPicture ) 
	{
		mLessonName = lessonName;
		mLessonIntro = lessonIntro;
		mLessonTeacher = lessonTeacher;
		mLessonPeopleNum = lessonPeopleNum;
		mLessonPicture = lessonPicture;
	}
	
	public String getmLessonName() 
	{
		return mLessonName;
	}
	
	public void setmLessonName( String mLessonName ) 
	{
		this.mLessonName = mLessonName;
	}
	
	public String getmLessonIntro() 
	{
		return mLessonIntro;
	}
	
	public void setmLessonIntro( String mLessonIntro ) 
	{
		this.mLessonIntro = mLessonIntro;
	}
	
	public String getmLessonTeacher() 
	{
		return mLessonTeacher;
	}

	public void setmLessonTeacher(String mLessonTeacher) 
	{
		this.mLessonTeacher = mLessonTeacher;
	}

	public String getmLessonPeopleNum() 
	{
		return mLessonPeopleNum;
	}

	public void setmLessonPeopleNum(String mLessonPeopleNum) 
	{
		this.mLessonPeopleNum = mLessonPeopleNum;
	}

	public int getmLessonPicture() 
	{
		return mLessonPicture;
	}

	public void setmLessonPicture(int mLessonPicture) 
	{
		this.mLessonPicture = mLessonPicture;
	}

}
