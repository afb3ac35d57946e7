/*
 * Counter trackable. Each startTracking call creates a TimeStampedObject for this counter with the
 * value 1, then asks TrackService to refresh widgets. Its summary and sample count are both the
 * number of rows getData returns.
 */
package com.dalvenor.tracks.trackable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.tracks.R;
import com.dalvenor.tracks.TrackService;
import com.dalvenor.tracks.TracksApplication;
import com.dalvenor.tracks.data.TimeStampedObject;

import java.text.NumberFormat;

public class TrackedCounter extends Trackable {

	public static final String BROADCAST_KEY = "com.dalvenor.trackeditem.update";
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mResultReciever;
	private ViewGroup last_view;
	/**
	 * Long.MAX_VALUE acts as the "not tracking" marker tested by isTracking and
	 * getDeltaTimeMillis, and last_timer uses the same marker for "no previous duration".
	 */
	public long timerStart = Long.MAX_VALUE;
	public long last_timer = Long.MAX_VALUE;
	static final NumberFormat nf = NumberFormat.getNumberInstance();

	static {
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
	}

	public TrackedCounter(String title) {
		super(title, Types.Counter);
	}

	@Override
	public void startTracking(Context ctx) {
		new TimeStampedObject(this, 1);
		TrackService.refreshWidgets(TracksApplication.getInstance());
	}

	@Override
	public String getSummary() {
		Cursor c = super.getData();
		// Replaces the base statistics with the bare row count, so three stored values show as
		// "3".
		String s = String.valueOf(c.getCount());
		c.close();
		return s;
	}

	@Override
	public int getSamples() {
		Cursor c = super.getData();
		int s = c.getCount();
		c.close();
		return s;
	}

	/**
	 * Sets the counter background, then fills the title and summary text views found in parent.
	 */
	@Override
	public void populateView(ViewGroup parent) {
		((ImageView) parent.findViewById(R.id.background))
				.setImageResource(R.drawable.counter_selector);
		((TextView) parent.findViewById(R.id.title)).setText(mTitle);
		((TextView) parent.findViewById(R.id.summary)).setText( getSummary() );
	}

	@Override
	public String getName() {
		return mTitle;
	}

	/**
	 * While tracking, returns the milliseconds since timerStart. Otherwise it returns last_timer
	 * if one was set, or 0.
	 */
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
		return Types.Counter;
	}

}
