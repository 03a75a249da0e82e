/*
 * Bundles the display state of one chapter row: its level and name, its download progress and
 * size, and two int image values. The sole constructor fixes them, but the fields stay public for
 * later edits.
 */
package com.talvobex.education.data;

public class ChapterCollectInfo
{
	public int mLevel;
	public String mChapterNameString;
	public int mImageStatuResource;
	public int mDownloadPercent;
	public int mFileSize;
	public int mImageOperateResource;
	public ChapterCollectInfo( int level, String chapterNameString, int imageStatuResource, 
							int downloadPercent, int filesize, int imageOperateResource )
	{
		mLevel = level;
		mChapterNameString = chapterNameString;
		mImageStatuResource = imageStatuResource;
		mDownloadPercent = downloadPercent;
		mFileSize = filesize;
		mImageOperateResource = imageOperateResource;
	}
}
