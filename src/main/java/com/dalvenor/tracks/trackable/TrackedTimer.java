/*
 * Timer trackable whose durations are stored in milliseconds. timerStart holds the start time
 * while running and Long.MAX_VALUE while stopped. It is saved as the "timerStart" property, so an
 * instance rebuilt from the database sees a timer that is still running. stopTimer measures the
 * elapsed time, saves the stopped marker, creates a TimeStampedObject with the duration and
 * refreshes widgets. Summaries and CSV values show these milliseconds as seconds.
 */
package com.dalvenor.tracks.trackable;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.tracks.R;
import com.dalvenor.tracks.TimerActivity;
import com.dalvenor.tracks.TrackService;
import com.dalvenor.tracks.TracksApplication;
import com.dalvenor.tracks.data.TimeStampedObject;

import java.text.NumberFormat;

public class TrackedTimer extends Trackable {

	public static final String BROADCAST_KEY =
			"com.dalvenor.trackeditem.update";
	static final NumberFormat nf = NumberFormat.getNumberInstance();
	public long timerStart = Long.MAX_VALUE;
	public long last_timer = Long.MAX_VALUE;

	static {
		// Three fraction digits keep millisecond precision after dividing by 1000, so 1234 ms
		// shows as "1.234".
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(0);
	}

	public TrackedTimer(String title) {
		super(title, Types.Timer);
		// The base constructor has already set groupId, so the property lookup finds this group's
		// saved start time. A value that does not parse falls back to stopped.
		String val = getProperty("timerStart");
		if (val != null) {
			try {
				timerStart = Long.valueOf(val);
			} catch (Exception e) {
				e.printStackTrace();
				timerStart = Long.MAX_VALUE;
			}
		}

	}

	@Override
	public void startTracking(Context ctx) {
		TimerActivity.startTimer(ctx, this);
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
			Long min = c.getLong(c.getColumnIndex("ContentValue"));
			Long max = min;

			Long sum = 0L;
			int count = 0;

			c.moveToFirst();

			do {
				if (c.getLong(c.getColumnIndex("ContentValue")) < min) {
					min = c.getLong(c.getColumnIndex("ContentValue"));
				}
				if (c.getLong(c.getColumnIndex("ContentValue")) > max) {
					max = c.getLong(c.getColumnIndex("ContentValue"));
				}
				count++;
				sum += c.getLong(c.getColumnIndex("ContentValue"));
			} while (c.moveToNext());

			// Integer division truncates the average. For 1000, 1500 and 2001 ms the sum is 4501
			// and the average 1500, shown as "4.501s" and "1.5s".
			Long avg = sum / count;
			c.close();
			s = "Samples: " + count + "\nSum:" +
					nf.format(((double) sum) / 1000.0) +
					"s\nMax: " + nf.format(((double) max) / 1000.0) +
					"s\nMin: " + nf.format(((double) min) / 1000.0) +
					"s\nAvg:" + nf.format(((double) avg) / 1000.0) + "s";
		}
		return s;
	}

	@Override
	public int getSamples() {
		Cursor c = getData();
		int i = c.getCount();
		c.close();
		return i;
	}

	@Override
	public void populateView(ViewGroup parent) {
		((ImageView) parent.findViewById(R.id.background))
				.setImageResource(R.drawable.timer_selector);
		((TextView) parent.findViewById(R.id.title)).setText(mTitle);
		((TextView) parent.findViewById(R.id.summary)).setText( getSummary() );
	}

	@Override
	public String getName() {
		return mTitle;
	}

	/**
	 * Saving the start time right away lets a later instance resume from the same moment.
	 */
	public void startTimer() {
		timerStart = System.currentTimeMillis();
		setProperty("timerStart", String.valueOf(timerStart));
	}

	/**
	 * last_timer is computed before timerStart is reset, because getDeltaTimeMillis needs the
	 * start time. Called while stopped, it stores the previous last_timer again, or 0.
	 */
	public void stopTimer() {
		last_timer = getDeltaTimeMillis();
		timerStart = Long.MAX_VALUE;
		setProperty("timerStart", String.valueOf(Long.MAX_VALUE));
		new TimeStampedObject(this, last_timer);
		TrackService.refreshWidgets(TracksApplication.getInstance());
	}

	public long getDeltaTimeMillis() {
		if (isTracking()) {
			return System.currentTimeMillis() - timerStart;
		} else if (last_timer != Long.MAX_VALUE) {
			return last_timer;
		}
		return 0;
	}

	public boolean isTracking() {
		return timerStart != Long.MAX_VALUE;
	}

	@Override
	public Types getType() {
		return Types.Timer;
	}

	@Override
	public String formatString(String input) {
		// Turns a stored millisecond string into seconds, so "1500" becomes "1.5". A non-numeric
		// input throws NumberFormatException.
		return nf.format(((double) Long.parseLong(input)) / 1000.0);
	}

}
