/*
 * Stores download records in an SQLite file through a nested SQLiteOpenHelper whose onCreate makes
 * the download_info table. Callers build a DBHelper with a context and a table name, then insert,
 * update, delete or query rows. query turns download_info rows into
 * DBSchema.DownloadInfoTable_Data objects. The three drop methods remove a table, a database file
 * found beside coal.db, or a database given by name.
 */
package com.talvobex.education.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one table of the shared coal.db. Each write opens the database, runs one statement and
 * closes it again; an instance runs one call at a time, as a download thread writes through the
 * same instance that the list's taps and queries use.
 */
public class DBHelper
{
	private DBConnection m_helper;
	/**
	 * Table that every method targets; query maps rows only when it equals download_info.
	 */
	private String m_tableName;
	
	public DBHelper( Context context, String name ) 
	{
		m_helper = new DBConnection(context);
		m_tableName = name;
    }
	
	/**
	 * Leaves both fields null, so the database methods need the two-argument constructor.
	 */
	public DBHelper()
	{
		
	}
    
    /**
     * The row id that insert returns, or -1 on failure, is dropped, so callers cannot tell whether
     * the row was written.
     */
    public synchronized void Insert( ContentValues cv )
    {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.insert( m_tableName, null, cv );
        db.close();
    }
    
    /**
     * A null whereClause updates every row of the table.
     */
    public synchronized void update( ContentValues cv, String whereClause, String[] whereArgs )
    {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.update( m_tableName, cv, whereClause, whereArgs );
        db.close();
    }
    
    /**
     * A null whereClause deletes every row of the table.
     */
    public synchronized void delete( String whereClause, String[] whereArgs )
    {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.delete( m_tableName, whereClause, whereArgs );
        db.close();
    }
    
    public void DropDB( String dbname )
    {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        // Keeps only the last name segment of dbname and looks for it beside the open database
        // file, so "a/b/old.db" resolves to old.db in coal.db's folder.
        File dbfile = new File( new File( db.getPath() ).getParentFile(), new File( dbname ).getName() );
        // The handle is closed before deleting, so the file is not held open.
        db.close();
        SQLiteDatabase.deleteDatabase( dbfile );
    }
    
    /**
     * Drops the table named at construction; any failure, such as a table that does not exist, is
     * swallowed silently.
     */
    public void DropTable()
    {
    	try
    	{
	        SQLiteDatabase db = m_helper.getWritableDatabase();
	        String dropSql = "DROP TABLE " + m_tableName;
	        db.execSQL( dropSql );
    	}
    	catch( Exception ex )
    	{
    	}
    	
    }
    
    /**
     * Deletes a database by name through the context, ignoring its boolean result and any
     * exception.
     */
    public void DropDatabase( Context context, String dbname )
    {
    	try
    	{
    		context.deleteDatabase( dbname );
    	}
    	catch( Exception ex )
    	{
    	}
    }
    
    /**
     * Returns all columns of matching rows; selection, orderBy and limit go straight to SQLite, so
     * limit is a string such as "10".
     */
    public synchronized List<Object> query( String selection, String[] selectionArgs, String orderBy, String limit )
    {
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor c = db.query( m_tableName, null, selection, selectionArgs, null, null, orderBy, limit );
        List<Object> listdata = null;
        // Only download_info is mapped; for any other table the result stays null.
        if( m_tableName.equals(DBSchema.DownloadInfoTable.TABLE_NAME) )
        {
        	listdata = new ArrayList<Object>();
	        // Each row becomes a new DownloadInfoTable_Data read by column name, so column order
	        // does not matter.
	        while( c.moveToNext() )
	        {
        		DBSchema.DownloadInfoTable_Data data = new DBSchema.DownloadInfoTable_Data();
	        	data.lesson_id = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.LESSON_ID));
	        	data.lesson_name = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.LESSON_NAME));
	        	data.chapter_id = c.getInt(c.getColumnIndex(DBSchema.DownloadInfoTable.CHAPTER_ID));
	        	data.chapter_name = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.CHAPTER_NAME));
	        	data.operate_status = c.getInt(c.getColumnIndex(DBSchema.DownloadInfoTable.OPERATE_STATUS));
	        	data.start_pos = c.getInt(c.getColumnIndex(DBSchema.DownloadInfoTable.START_POS));
	        	data.end_pos = c.getInt(c.getColumnIndex(DBSchema.DownloadInfoTable.END_POS));
	        	data.url = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.URL));
	        	data.filepath = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.FILEPATH));
	        	data.video_time = c.getString(c.getColumnIndex(DBSchema.DownloadInfoTable.VIDEO_TIME));
	        	listdata.add( data );
	        }
	        c.close();
        }
        
        return listdata;
    }
    
	public static class DBConnection extends SQLiteOpenHelper 
	{
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "coal.db";

		/**
		 * Private, so only DBHelper creates connections; each one opens coal.db at version 1.
		 */
		private DBConnection(Context context) 
        {
        	super( context, DATABASE_NAME, null, DATABASE_VERSION );
        }

        /**
         * Runs only when coal.db does not exist yet and creates download_info alone; m_id
         * autoincrements, so inserts need not supply it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            String create_sql_2 = "CREATE TABLE download_info(m_id integer primary key autoincrement, " +
            	  "lesson_id varchar(20), lesson_name varchar(40), chapter_id integer, " +
            	  "chapter_name varchar(40), operate_status  integer, " +
            	  "start_pos integer, end_pos integer, " +
            	  "url varchar(100), filepath varchar(100), video_time varchar(20))";

            db.execSQL(create_sql_2);
        }

        /**
         * Empty while the version stays 1; raising DATABASE_VERSION without code here keeps the
         * old schema.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        }
	}
}
