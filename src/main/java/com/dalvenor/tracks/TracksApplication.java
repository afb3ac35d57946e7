/*
 * Opens one writable database when the Application is created and keeps it, along with the
 * Application itself, in static fields; both getters return null until onCreate has run.
 */
package com.dalvenor.tracks;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.tracks.data.sql;

public class TracksApplication extends Application {
	private static TracksApplication instance;
	private static SQLiteDatabase db;

	@Override
	public void onCreate() {
		db = new sql(this).getWritableDatabase();
		instance = this;
	}
	
	public static SQLiteDatabase getDatabase(){
		return db;
	}
	
	public static Context getInstance() {
		return instance;
	}


}
