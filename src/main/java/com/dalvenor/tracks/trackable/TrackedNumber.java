/*
 * Number trackable. startTracking hands this object to GetNumberActivity.getNumber. addValue
 * creates a TimeStampedObject with the given value and refreshes widgets through TrackService. The
 * summary comes from the inherited count, sum, max, min and average.
 */
package com.dalvenor.tracks.trackable;

import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.tracks.GetNumberActivity;
import com.dalvenor.tracks.R;
import com.dalvenor.tracks.TrackService;
import com.dalvenor.tracks.TracksApplication;
import com.dalvenor.tracks.data.TimeStampedObject;

public class TrackedNumber extends Trackable {
	public static final String BROADCAST_KEY = "com.dalvenor.trackeditem.update";

	public TrackedNumber(String title) {
		super(title, Types.Number);
		// Repeats the assignment the base constructor already made with the same title.
		this.mTitle = title;
	}

	@Override
	public void startTracking(Context ctx) {
		GetNumberActivity.getNumber(ctx, this);
	}

	@Override
	public int getSamples() {
		Cursor c = getData();
		int size = c.getCount();
		c.close();
		return size;
	}

	/**
	 * Sets the number background, then fills the title and summary text views found in parent.
	 */
	@Override
	public void populateView(ViewGroup parent) {
		((ImageView) parent.findViewById(R.id.background))
				.setImageResource(R.drawable.number_selector);
		((TextView) parent.findViewById(R.id.title)).setText(mTitle);
		((TextView) parent.findViewById(R.id.summary)).setText( getSummary() );
	}

	@Override
	public String getName() {
		return mTitle;
	}

	@Override
	public Types getType() {
		return Types.Number;
	}

	public void addValue(double value) {
		new TimeStampedObject(this, value);
		TrackService.refreshWidgets(TracksApplication.getInstance());
	}

}
