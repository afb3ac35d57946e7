/*
 * Defines the SQLite schema for the four tables groups, vals, props and widgets, each keyed by
 * _id. The KEY_ constants name the columns used in queries and bindings elsewhere. vals rows point
 * to their group through ParentGroup, which TimeStampedObject fills with the parent's groupId.
 * onCreate builds all four tables on first open, and onUpgrade does nothing.
 */
package com.dalvenor.tracks.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class sql extends SQLiteOpenHelper {
	
	public static final String GROUPS_TABLE_NAME = "groups";
	public static final String VALUES_TABLE_NAME = "vals";
	public static final String PROPERTIES_TABLE_NAME = "props";
	/**
	 * Every column except _id is TEXT, so datestamps and values are stored as strings and must be
	 * parsed on read, as DetailsAdapter does.
	 */
	private static final String VALUES_TABLE_CREATE =
		    "CREATE TABLE vals (" +
		    "_id INTEGER PRIMARY KEY, " +
		    "ParentGroup TEXT, " +
		    "ContentValue TEXT, " +
		    "DateStamp TEXT " +
		    ");";
	private static final String GROUPS_TABLE_CREATE =
		    "CREATE TABLE groups (" +
		    "_id INTEGER PRIMARY KEY, " +
		    "Name TEXT, " +
		    "ContentType TEXT, " +
		    "Data TEXT, " +
		    "DateStamp TEXT " +
		    ");";
	private static final String PROPERTIES_TABLE_CREATE =
		    "CREATE TABLE props (" +
		    "_id INTEGER PRIMARY KEY, " +
		    "ContentType TEXT, " +
		    "ParentGroup TEXT, " +
		    "Name TEXT, " +
		    "ContentValue TEXT" +
		    ");";
	
	public static final String WIDGETS_TABLE_NAME = "widgets";
	private static final String WIDGETS_TABLE_CREATE = 
			"CREATE TABLE widgets ("+
					"_id INTEGER PRIMARY KEY, " +
					"ParentGroup TEXT, "+
					"ContentValue TEXT"+
					");";
    /**
     * onUpgrade runs only when this number rises above the version stored in the file; since it is
     * empty, raising the number changes no tables.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "TrackedItems";
    
    /**
     * CursorAdapter requires a column named exactly "_id" for row ids, which is why every table
     * uses this key.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "Name";
    public static final String KEY_VALUE = "ContentValue";
	public static final String KEY_PARENT = "ParentGroup";
	public static final String KEY_DATESTAMP = "DateStamp";
	public static final String KEY_TYPE = "ContentType";
	public static final String KEY_DATA = "Data";
	
	public sql(Context context) {

		// A null factory selects the default cursor factory; the file is created or opened only on
		// the first request for a database.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs once, when the database file does not exist yet.
		db.execSQL(VALUES_TABLE_CREATE);
		db.execSQL(GROUPS_TABLE_CREATE);
		db.execSQL(PROPERTIES_TABLE_CREATE);
		db.execSQL(WIDGETS_TABLE_CREATE);
		
	}

	

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
