package com.talvobex.education.data;

/**
 * Description The bean of chapter of level one.
 * <br>
*/
public class ChapterLevelOneInfo
{
	/**
	 * No constructor, so the name starts as null and the resource as 0 until it is assigned.
	 */
	public String mChapterLevelOneNameString;
	public int mImageResource;
}
