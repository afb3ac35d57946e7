/*
 * Records one value of a trackable together with the time it was taken. The two-argument
 * constructor stamps the current time and inserts the row at once. The one-argument form only
 * links the parent and writes nothing.
 */
package com.dalvenor.tracks.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalvenor.tracks.TracksApplication;
import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackableInterface;

/**
 * A value of a tracked item together with the time it was recorded,
 * stored in the values table.
 */
public class TimeStampedObject{
	public Long current_time_millis;
	public Object value;
	
	private Trackable parent;
	
	public TimeStampedObject(final Trackable parent, final Object data){
		
		current_time_millis = System.currentTimeMillis();
		this.value=data;
		setParent(parent);
		// insertIntoDb reads parent and the timestamp, so both must be set before this call.
		insertIntoDb();
	}
	public TimeStampedObject(Trackable parent) {
		setParent(parent);
	}
	
	private void insertIntoDb() {
		final ContentValues cv = new ContentValues();
		final SQLiteDatabase db = TracksApplication.getDatabase();
		
		// Locking the shared database object serializes this insert with any other code that locks
		// the same object.
		synchronized(db){
			db.beginTransaction();
			cv.put(sql.KEY_PARENT, parent.groupId);
			cv.put(sql.KEY_DATESTAMP,current_time_millis);
			// The value's runtime class must match the parent's type: Double for Number, Long for
			// Timer, Integer for Counter. Otherwise the cast throws. Any other type inserts a row
			// without a value column.
			switch(parent.getType()){
				case Number:
					cv.put(sql.KEY_VALUE, String.valueOf((Double) value));
					break;
				case Timer:
					cv.put(sql.KEY_VALUE, String.valueOf((Long) value));
					break;
				case Counter:
					cv.put(sql.KEY_VALUE, String.valueOf((Integer) value));
					break;
				default:
					break;
			}
			db.insert(sql.VALUES_TABLE_NAME,null, cv);
			// The insert is committed at endTransaction only because it is marked successful here.
			db.setTransactionSuccessful();
			db.endTransaction();
		
		}
	}
	public TrackableInterface getParent() {
		return parent;
	}
	public void setParent(Trackable parent) {
		this.parent = parent;
	}

	
}
