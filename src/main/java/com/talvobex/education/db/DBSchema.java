/*
 * Names the download table and its columns for DBHelper, and gives a plain row object for its
 * query results.
 */
package com.talvobex.education.db;

/**
 * Description The personal download management
 * <br>
*/
public class DBSchema 
{
	
	/**
	 * Row object that DBHelper.query fills; it leaves m_id at 0 and isFromDB null, so code that
	 * needs them sets them itself.
	 */
	public static class DownloadInfoTable_Data
	{
		public int m_id;
		public String lesson_id;
		public String lesson_name;
		public int chapter_id;
		public String chapter_name;
		public int operate_status;
		public int start_pos;
		public int end_pos;
		public String url;
		public String filepath;
		public String video_time;
		public Boolean isFromDB;
	}
	
	/**
	 * These names must match the CREATE TABLE text in DBConnection.onCreate, and as non-final
	 * statics, reassigning one breaks the queries.
	 */
	public static class DownloadInfoTable
	{
		public static String TABLE_NAME = "download_info";
		public static String ID = "m_id";
		public static String LESSON_ID = "lesson_id";
		public static String LESSON_NAME = "lesson_name";
		public static String CHAPTER_ID = "chapter_id";
		public static String CHAPTER_NAME = "chapter_name";
		public static String OPERATE_STATUS = "operate_status";
		public static String START_POS = "start_pos";
		public static String END_POS = "end_pos";
		public static String URL = "url";
		public static String FILEPATH = "filepath";
		public static String VIDEO_TIME = "video_time"; 
	}
	
	/**
	 * DBConnection.onCreate does not create this table, and DBHelper.query returns null for it.
	 */
	public static class TestTable
	{
			public static String TABLE_NAME = "test";
			public static String ID = "m_id";
			public static String VALUE1 = "value_1";
			public static String VALUE2 = "value_2";
	}
}
