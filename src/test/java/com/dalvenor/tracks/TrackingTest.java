/*
 * Robolectric tests of recording values from the main list. Tapping a number or timer row opens
 * its entry screen, and tapping a counter row counts in place. tapRow taps a row and returns the
 * intent the main screen started, which tests replay into the matching activity. Each recorded
 * value is expected to start a RefreshWidget service, which assertWidgetsRefreshed checks.
 */
package com.dalvenor.tracks;

import static com.dalvenor.tracks.MainScreenTest.tap;
import static com.dalvenor.tracks.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackedCounter;
import com.dalvenor.tracks.trackable.TrackedNumber;
import com.dalvenor.tracks.trackable.TrackedTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/** Taps the item's row on the main screen and returns the intent it started. */
	static Intent tapRow(TracksActivity main, int position) {
		tap((ListView) main.findViewById(R.id.tracking_items_list), position);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Each call takes the next started service off the application's shadow queue, so it checks
	 * one refresh per call. If no service was started, getAction fails with a
	 * NullPointerException.
	 */
	static void assertWidgetsRefreshed() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("RefreshWidget", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void recordNumbersFromTheRow() {
		new TrackedNumber("Weight");
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		// The inputs cover both ways to submit: 3 and -1 use the accept button, and 5 uses the
		// keyboard's done action.
		String[] inputs = {"3", "-1", "5"};
		for (String input : inputs) {
			// The row is tapped again on each pass because the previous entry screen has finished.
			GetNumberActivity screen = Robolectric.buildActivity(GetNumberActivity.class, tapRow(main, 0)).setup().get();
			assertEquals("Weight", text(screen.findViewById(android.R.id.content), R.id.name));
			EditText value = (EditText) screen.findViewById(R.id.value);
			value.setText(input);
			if (input.equals("5")) {
				value.onEditorAction(EditorInfo.IME_ACTION_DONE);
			} else {
				screen.findViewById(R.id.accept).performClick();
			}
			assertTrue(screen.isFinishing());
			assertWidgetsRefreshed();
		}
		// 3 + -1 + 5 gives a sum of 7, a max of 5 and a min of -1, and 7 / 3 shows rounded to
		// 2.33.
		assertEquals("Samples: 3\nSum:7\nMax: 5\nMin: -1\nAvg:2.33", Trackable.createTrackable("Weight").getSummary());
	}

	@Test
	public void emptyOrNonNumericValueIsRefused() {
		new TrackedNumber("Weight");
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		GetNumberActivity screen = Robolectric.buildActivity(GetNumberActivity.class, tapRow(main, 0)).setup().get();
		EditText value = (EditText) screen.findViewById(R.id.value);
		// Accept with an empty field sets the Please enter a value error.
		screen.findViewById(R.id.accept).performClick();
		assertEquals("Please enter a value", value.getError().toString());
		value.setText("abc");
		// Non-numeric text gets a different error; the test only requires that nothing is stored
		// and the screen stays open.
		value.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNotEquals("Please enter a value", value.getError().toString());
		assertFalse(screen.isFinishing());
		assertEquals(0, Trackable.createTrackable("Weight").getSamples());
	}

	@Test
	public void timerRunsSurvivesReopeningAndStoresItsDuration() throws Exception {
		new TrackedTimer("Run");
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		Intent open = tapRow(main, 0);
		ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class, open).setup();
		TextView button = (TextView) first.get().findViewById(R.id.accept);
		assertEquals("Start Timer", button.getText().toString());
		button.performClick();
		assertEquals("Stop Timer", button.getText().toString());
		// Real time passes during the sleep, and idling the main looper runs posted work, after
		// which the shown time must be nonzero.
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = text(first.get().findViewById(android.R.id.content), R.id.timer);
		// The display has four colon-separated fields, and after about 30 ms only the last is
		// expected to be nonzero.
		assertTrue(shown, shown.matches("0:0:0:\\d+") && !shown.equals("0:0:0:0"));
		// The first screen is destroyed while the timer runs. A new screen built from the same
		// intent still shows Stop Timer, so the running state outlives the activity.
		first.pause().stop().destroy();

		ActivityController<TimerActivity> again = Robolectric.buildActivity(TimerActivity.class, open).setup();
		button = (TextView) again.get().findViewById(R.id.accept);
		assertEquals("Stop Timer", button.getText().toString());
		button.performClick();
		again.pause();
		assertEquals("Start Timer", button.getText().toString());
		// After the stop, the timer must no longer be tracking, must hold one sample, and that
		// sample must be nonzero since the summary has no Max: 0s. The screen must show the same
		// summary.
		TrackedTimer timer = (TrackedTimer) Trackable.createTrackable("Run");
		assertFalse(timer.isTracking());
		assertEquals(1, timer.getSamples());
		assertEquals(timer.getSummary(), text(again.get().findViewById(android.R.id.content), R.id.summary));
		assertTrue(timer.getSummary().startsWith("Samples: 1\nSum:"));
		assertFalse(timer.getSummary().contains("Max: 0s"));
		assertWidgetsRefreshed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void counterRowTapCounts() {
		new TrackedCounter("Coffee");
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		ListView list = (ListView) main.findViewById(R.id.tracking_items_list);
		tap(list, 0);
		// Two taps count twice. The row returned by the second tap is built after that tap, so it
		// shows 2, and no activity is started for a counter.
		View row = tap(list, 0);
		assertEquals("2", text(row, R.id.summary));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertWidgetsRefreshed();
	}
}
