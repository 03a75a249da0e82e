/*
 * Mutable bean for a second-level chapter row with download progress and images.
 */
package com.talvobex.education.data;

public class ChapterLevelTwoInfo
{
	public String mChapterLevelTwoNameString;
	public int mDownloadPercent;
	public int mFileSize;
	public int mImageStatuResource;
	public int mImageOperateResource;
}
