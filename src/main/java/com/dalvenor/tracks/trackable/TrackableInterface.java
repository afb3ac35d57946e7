/*
 * Declares what each tracked item provides, plus the Types enum whose ordinal is stored in the
 * database.
 */
package com.dalvenor.tracks.trackable;

import android.content.Context;
import android.view.ViewGroup;

public interface TrackableInterface {
	public enum Types {
		Number, Timer, Counter
	}

	void startTracking(Context ctx);

	String getSummary();

	int getSamples();

	void populateView(ViewGroup group);

	String getName();

	Types getType();

	String formatString(String string);

}
