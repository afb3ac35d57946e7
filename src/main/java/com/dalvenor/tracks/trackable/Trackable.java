/*
 * Base class for tracked items kept in the SQLite tables groups, vals, props and widgets, reached
 * through TracksApplication.getDatabase(). The constructor finds or inserts the groups row for the
 * title and keeps its _id in groupId. The value, property and delete queries below all filter or
 * match on groupId. The static factories rebuild the right subclass from the ContentType ordinal
 * stored with the group, starting from a cursor, a name or a widget id. getSummary reduces the
 * group's values to count, sum, max, min and average, and exportCsv writes the same values to a
 * CSV file and offers it through a send intent.
 */
package com.dalvenor.tracks.trackable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalvenor.tracks.TracksApplication;
import com.dalvenor.tracks.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

public abstract class Trackable implements TrackableInterface {

	/**
	 * Written to and matched against props.ContentType by getProperty, setProperty and delete, so
	 * those only touch property rows carrying this tag.
	 */
	private static final String CATEGORY_TRACKABLE = "trackable";
	public Types mType = Types.Number;
	public int groupId;
	public String mTitle = "Test Title";
	/**
	 * Allows at most two fraction digits and forces none, so 3.456 formats as "3.46" and 2.0 as
	 * "2". Subclasses that declare their own nf hide this one for their own code.
	 */
	final static NumberFormat nf = NumberFormat.getNumberInstance();

	static {
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
	}

	/**
	 * Runs databaseInitialize after mTitle is set, so constructing any Trackable reads the
	 * database and may insert a groups row for a new title.
	 */
	public Trackable(String title, Types type) {
		mType = type;
		this.mTitle = title;
		databaseInitialize(title, type);
	}

	public static Trackable createTrackable(Cursor c) {
		// Decodes the ordinal that createGroup stored, so the order of the Types constants decides
		// which subclass an existing row produces.
		Types type = Types.values()[c.getInt(c
				.getColumnIndex("ContentType"))];
		String name = c.getString(c.getColumnIndex("Name"));
		return createTrackable(type, name);
	}

	/**
	 * Returns null when the name is null or no groups row matches. If several rows share the name,
	 * the first row's type is used.
	 */
	public static Trackable createTrackable(String trackable_name) {
		Trackable trackable = null;
		if (trackable_name != null) {
			Cursor c = TracksApplication.getDatabase().query("groups",
					null, "Name=?", new String[]{trackable_name},
					null, null, null);
			if (c.getCount() == 0) {
				// No such trackable
				c.close();
			} else {
				// We assume only one trackable exists at most
				c.moveToFirst();
				trackable = createTrackable(Types.values()[c.getInt(c
						.getColumnIndex("ContentType"))],
						trackable_name);
				c.close();
			}
		}
		return trackable;
	}

	/**
	 * Each of the three Types values has a case here. Building the subclass runs the group lookup
	 * or insert for name.
	 */
	public static Trackable createTrackable(Types type, String name) {
		Trackable trackable = null;
		switch (type) {
			case Number:
				trackable = new TrackedNumber(name);
				break;
			case Timer:
				trackable = new TrackedTimer(name);
				break;
			case Counter:
				trackable = new TrackedCounter(name);
				break;
		}
		return trackable;
	}

	/**
	 * Checks for the group first so an existing title reuses its row. groupId ends as the _id of
	 * the first row with this title, or 0 if the lookup finds none.
	 */
	private void databaseInitialize(String title, Types type) {
		SQLiteDatabase db = TracksApplication.getDatabase();
		int count = getGroupNumRows(title);
		if (count == 0) {
			db.beginTransaction();
			createGroup(title, type);
			db.setTransactionSuccessful();
			db.endTransaction();
			// The id is read back by name because createGroup discards the row id that insert
			// returns.
			groupId = getGroupId(title);
		} else {
			groupId = getGroupId(title);
		}

	}

	private int getGroupNumRows(String title) {
		SQLiteDatabase db = TracksApplication.getDatabase();
		Cursor c = db
				.query("groups", new String[]{"_id",
						"Name", "ContentType"},
						"Name=?", new String[]{title}, null,
						null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Returns 0 when no row matches. The log tag uses mTitle, which the constructor sets before
	 * this runs.
	 */
	private int getGroupId(String title) {
		int _id = 0;
		SQLiteDatabase db = TracksApplication.getDatabase();
		Cursor c = db.query("groups", null, "Name=?",
				new String[]{title}, null, null, null);
		if (c.getCount() == 0) {
			// No such group
			c.close();
		} else {
			c.moveToFirst();
			_id = c.getInt(c.getColumnIndex("_id"));
			c.close();
			Log.i("Group: " + mTitle, "ID: " + _id);
		}
		return _id;
	}

	private void createGroup(String title, Types type) {
		SQLiteDatabase db = TracksApplication.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Name", title);
		// The type is stored as its ordinal, which the factories turn back into a Types value.
		cv.put("ContentType", type.ordinal());
		db.insert("groups", null, cv);
	}

	/**
	 * Cursor over this group's vals rows in no requested order; the caller must close it.
	 */
	public Cursor getData() {
		Cursor c = TracksApplication.getDatabase().query("vals",
				new String[]{"_id", "ContentValue",
						"DateStamp"},
				"ParentGroup=?",
				new String[]{String.valueOf(groupId)}, null, null, null);
		return c;
	}

	@Override
	public String getSummary() {
		Cursor c = getData();
		String s;
		if (c.getCount() == 0) {
			// No data to process, return N/A
			c.close();
			s = "N/A";
		} else {
			// Compute
			c.moveToFirst();
			// Min and max start from the first row's value, and the loop then visits that row
			// again. For values 2, 5 and 3 the result is Samples 3, Sum 10, Max 5, Min 2 and Avg
			// 3.33.
			double min = c.getDouble(c.getColumnIndex("ContentValue"));
			double max = min;

			double sum = 0.0;
			int count = 0;

			c.moveToFirst();

			do {
				if (c.getDouble(c.getColumnIndex("ContentValue")) < min) {
					min = c.getDouble(c.getColumnIndex("ContentValue"));
				}
				if (c.getDouble(c.getColumnIndex("ContentValue")) > max) {
					max = c.getDouble(c.getColumnIndex("ContentValue"));
				}
				count++;
				sum += c.getDouble(c.getColumnIndex("ContentValue"));
			} while (c.moveToNext());

			// count is at least 1 here, because the empty case already returned "N/A".
			double avg = sum / count;
			c.close();
			s = "Samples: " + count + "\nSum:" +
					nf.format(sum) + "\nMax: " + nf.format(max) + "\nMin: " +
					nf.format(min) + "\nAvg:" + nf.format(avg);
		}
		return s;
	}

	/**
	 * Renames the groups row matched by groupId, so later createTrackable lookups by name find it
	 * under the new title.
	 */
	public void changeTitle(String title) {
		Log.i("Todo", "Implement Trackable.ChangeTitle");

		ContentValues cv = new ContentValues();
		cv.put("Name", title);
		TracksApplication.getDatabase().update("groups", cv,
				"_id=?", new String[]{String.valueOf(groupId)});

	}

	/**
	 * Values and properties go first, then the group row, all matched by groupId.
	 */
	public void delete() {
		TracksApplication.getDatabase().delete("props",
				"ParentGroup=? AND ContentType=?",
				new String[]{String.valueOf(groupId), CATEGORY_TRACKABLE});
		TracksApplication.getDatabase().delete("vals",
				"ParentGroup=?",
				new String[]{String.valueOf(groupId)});
		TracksApplication.getDatabase().delete("groups",
				"_id=?", new String[]{String.valueOf(groupId)});
	}

	/**
	 * Returns null when no row matches. With several matching rows, the first row's value is
	 * returned.
	 */
	public String getProperty(String key) {
		String value = null;
		SQLiteDatabase db = TracksApplication.getDatabase();
		Cursor c = db.query("props", null,
				"ParentGroup=? AND ContentType=? AND Name=?",
				new String[]{String.valueOf(groupId), CATEGORY_TRACKABLE, key},
				null, null, null);
		int count = c.getCount();
		if (count == 0) {
			// no hits
			c.close();
		} else {
			c.moveToFirst();
			value = c.getString(c.getColumnIndex("ContentValue"));
			c.close();
		}
		return value;
	}

	/**
	 * Works as an upsert: the read decides between insert and update, and both write the same four
	 * columns keyed by group, tag and key.
	 */
	public void setProperty(String key, String value) {
		String cur_prop = getProperty(key);
		ContentValues cv = new ContentValues();
		cv.put("ContentType", CATEGORY_TRACKABLE);
		cv.put("ParentGroup", groupId);
		cv.put("Name", key);
		cv.put("ContentValue", value);
		if (cur_prop == null) {
			// insert new row
			TracksApplication.getDatabase().insert("props", null,
					cv);
		} else {
			// update existing row
			TracksApplication.getDatabase().update(
					"props",
					cv,
					"ParentGroup=? AND ContentType=? AND Name=?",
					new String[]{String.valueOf(groupId), CATEGORY_TRACKABLE,
							key});
		}
	}

	/**
	 * Filters by groupId as well as _id, so the cursor is empty for a row of another group; the
	 * caller must close it.
	 */
	public Cursor getRow(long _id) {
		Cursor c = TracksApplication.getDatabase().query("vals",
				new String[]{"_id", "ContentValue",
						"DateStamp"},
				"ParentGroup=? AND _id=?",
				new String[]{String.valueOf(groupId), String.valueOf(_id)},
				null, null, null);
		return c;
	}

	/**
	 * Matches the vals row on _id alone.
	 */
	public void deleteRow(long _id) {
		TracksApplication.getDatabase().delete("vals",
				"_id=?", new String[]{String.valueOf(_id)});
	}

	/**
	 * Writes OutputData/Data.csv under the external storage root, and does nothing when that root
	 * is not writable. The file holds a header row, then one quoted line per value: the 0-based
	 * cursor position, the formatted DateStamp, and the value passed through formatString so
	 * subclasses control how it is shown.
	 */
	public void exportCsv(Context ctx) {
		String columnString = "\"position\",\"date\",\"value\"";
		final String titleString = columnString + "\n";

		final File root = Environment.getExternalStorageDirectory();

		if (root.canWrite()) {
			File dir =
					new File(root.getAbsolutePath() + "/OutputData");
			dir.mkdirs();
			File file = new File(dir, "Data.csv");
			FileOutputStream out = null;
			try {
				// Opening the stream truncates an earlier Data.csv, so each export replaces the
				// previous one.
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Nothing can be written or sent without the file.
				return;
			}

			boolean written = false;
			Cursor c = getData();
			try {
				// With no values the method shows a toast and returns, leaving Data.csv created
				// but empty.
				if (c.getCount() == 0) {
					// No data to export
					Toast.makeText(ctx, "Nothing to export", Toast.LENGTH_SHORT)
							.show();
					c.close();
					out.close();
					return;
				}
				final byte[] titles = titleString.getBytes();
				out.write(titles);

				c.moveToFirst();
				do {
					// DateStamp is read as text and parsed as epoch milliseconds before
					// formatting. A sample line is "0","<date>","12.5".
					String valueString =
							"\"" + c.getPosition() + "\"," +
									"\"" + Utility.formatDate(Long.parseLong
											(c.getString(c.getColumnIndex
													("DateStamp")))) + "\"," +
									"\"" + formatString(c.getString
									(c.getColumnIndex("ContentValue"))) +
									"\"\n";
					out.write(valueString.getBytes());
				}
				while (c.moveToNext());
				c.close();
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
				c.close();
			}

			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A partly written file is not sent.
			if (!written) return;

			// File written, share it
			Uri fileUri = Uri.fromFile(file);
			// Sends the file as EXTRA_STREAM with type text/csv, and builds the subject from
			// getName().
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);

			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getName() + " CSV Export");

			sendIntent
					.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);

			sendIntent.setType("text/csv");

			ctx.startActivity(sendIntent);
		}
	}

	/**
	 * Deletes any earlier row for this widget id first, so each widget id keeps a single mapping.
	 * The widget id is stored in ContentValue and the groups _id in ParentGroup.
	 */
	public static void registerWidget(int mAppWidgetId, long _id) {
		TracksApplication
				.getDatabase()
				.delete("widgets", "ContentValue=?",
						new String[]{String.valueOf(mAppWidgetId)});

		ContentValues cv = new ContentValues();
		cv.put("ParentGroup", _id);
		cv.put("ContentValue", mAppWidgetId);
		TracksApplication.getDatabase().beginTransaction();
		TracksApplication.getDatabase().insert("widgets", null,
				cv);
		TracksApplication.getDatabase().setTransactionSuccessful();
		TracksApplication.getDatabase().endTransaction();
	}

	/**
	 * Maps the widget id to a group _id, then reads that group's Name and rebuilds the object
	 * through createTrackable(name). Returns null if either lookup finds no row.
	 */
	public static Trackable fromWidgetId(int appWidgetId) {
		Trackable t = null;
		Cursor c = TracksApplication
				.getDatabase()
				.query("widgets",
						null,
						"ContentValue=?",
						new String[]{String.valueOf(appWidgetId)}, null, null,
						null);
		if (c.getCount() == 0) {
			// No entry found
			c.close();
		} else {
			c.moveToFirst();
			int trackable_id =
					c.getInt(c.getColumnIndex("ParentGroup"));
			c.close();

			// Look up the trackable from the group table
			Cursor c2 =
					TracksApplication
							.getDatabase()
							.query("groups", null,
									"_id=?",
									new String[]{String.valueOf(trackable_id)}, null, null, null);
			if (c2.getCount() == 0) {
				// No entry found, error
				c2.close();
			} else {
				// Create trackable
				c2.moveToFirst();
				String name =
						c2.getString(c2.getColumnIndex("Name"));
				c2.close();
				t = Trackable.createTrackable(name);
			}
		}
		return t;
	}

	/**
	 * exportCsv uses this for the value column. The base version returns the input unchanged, and
	 * TrackedTimer overrides it.
	 */
	@Override
	public String formatString(String input) {
		// By default return the same string
		return input;
	}
}
