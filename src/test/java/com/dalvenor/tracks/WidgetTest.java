/*
 * Robolectric tests of the home-screen widget: binding it through ConfigureWidgetActivity,
 * rebinding, clicks on its data view, and update broadcasts. Started services are only recorded on
 * the application's shadow, so runServices takes each queued intent and hands it to one
 * TrackService's onHandleIntent. Widget views change only after that drain. placeWidget joins
 * widget creation, configuration and the drain, and returns the new widget id for the other
 * helpers and tests.
 */
package com.dalvenor.tracks;

import static com.dalvenor.tracks.MainScreenTest.tap;
import static com.dalvenor.tracks.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets these two fields from its own
	 * application.
	 */
	Application app = RuntimeEnvironment.getApplication();
	AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * Builds the configure intent the system would send for a widget, with the widget's id as an
	 * extra.
	 */
	static Intent configureIntent(int widgetId) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	}

	/** Places a widget, lets the user pick the item at position, and runs the refresh it asks for. */
	int placeWidget(int position) {
		// The shadow manager creates a TrackingWidget widget that uses the main-screen row layout.
		int widgetId = shadowOf(manager).createWidget(TrackingWidget.class, R.layout.row_main_screen);
		ConfigureWidgetActivity configure = Robolectric
				.buildActivity(ConfigureWidgetActivity.class, configureIntent(widgetId)).setup().get();
		tap((ListView) configure.findViewById(R.id.tracking_items_list), position);
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// The result intent must carry the same widget id that was configured.
		assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		runServices();
		return widgetId;
	}

	/** Hands every intent that was sent to TrackService to it, as the system would. */
	void runServices() {
		// One service instance handles all queued intents. The loop ends when the queue is empty,
		// and intents started while handling are drained too.
		TrackService service = Robolectric.buildService(TrackService.class).create().get();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			service.onHandleIntent(i);
		}
	}

	View widget(int widgetId) {
		return shadowOf(manager).getViewFor(widgetId);
	}

	@Test
	public void configureBindsChosenItemAndRebindReplacesIt() {
		new TrackedNumber("Weight").addValue(2);
		new TrackedTimer("Run");
		// Position 0 binds the first item created, Weight.
		int widgetId = placeWidget(0);
		assertEquals("Weight", text(widget(widgetId), R.id.title));
		assertEquals("Samples: 1\nSum:2\nMax: 2\nMin: 2\nAvg:2", text(widget(widgetId), R.id.summary));

		ConfigureWidgetActivity again = Robolectric
				.buildActivity(ConfigureWidgetActivity.class, configureIntent(widgetId)).setup().get();
		// Configuring the same id again with position 1 rebinds it to Run, which replaces Weight
		// in both the lookup and the view.
		tap((ListView) again.findViewById(R.id.tracking_items_list), 1);
		runServices();
		assertEquals("Run", Trackable.fromWidgetId(widgetId).getName());
		assertEquals("Run", text(widget(widgetId), R.id.title));
	}

	@Test
	public void configureWithNothingTrackedCancels() {
		// Widget id 7 was never created. With no items, the screen must toast, set RESULT_CANCELED
		// and finish.
		ActivityController<ConfigureWidgetActivity> controller = Robolectric
				.buildActivity(ConfigureWidgetActivity.class, configureIntent(7)).create().start().resume();
		assertEquals("Nothing being tracked yet, launch application and add some items",
				ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void widgetClicksRecordNumberOpenTimerAndCount() {
		new TrackedNumber("Weight");
		new TrackedTimer("Run");
		new TrackedCounter("Coffee");
		// The three widgets bind the number, the timer and the counter, in creation order.
		int number = placeWidget(0);
		int timer = placeWidget(1);
		int counter = placeWidget(2);
		assertEquals("0", text(widget(counter), R.id.summary));

		widget(number).findViewById(R.id.data).performClick();
		// The click's intent is taken from the application, since the widget starts activities
		// outside any activity.
		Intent open = shadowOf(app).getNextStartedActivity();
		GetNumberActivity screen = Robolectric.buildActivity(GetNumberActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.value)).setText("4");
		screen.findViewById(R.id.accept).performClick();
		assertEquals(1, Trackable.createTrackable("Weight").getSamples());

		widget(timer).findViewById(R.id.data).performClick();
		open = shadowOf(app).getNextStartedActivity();
		assertEquals(TimerActivity.class.getName(), open.getComponent().getClassName());
		// The timer widget opens TimerActivity with the item's name under KEY_NAME.
		assertEquals("Run", open.getStringExtra(TimerActivity.KEY_NAME));

		// Refreshes queued by the recorded 4 are handled first.
		runServices();
		widget(counter).findViewById(R.id.data).performClick();
		// The counter's summary reads 1 only after the queued work from its click is handled.
		runServices();
		assertEquals("1", text(widget(counter), R.id.summary));
		assertEquals("Samples: 1\nSum:4\nMax: 4\nMin: 4\nAvg:4", text(widget(number), R.id.summary));
	}

	@Test
	public void updateSkipsWidgetsBoundToNothing() {
		// Coffee is counted once before its widget is placed and once after, so the update must
		// show 2.
		new TrackedCounter("Coffee").startTracking(null);
		int bound = placeWidget(0);
		int unbound = shadowOf(manager).createWidget(TrackingWidget.class, R.layout.row_main_screen);
		Trackable.createTrackable("Coffee").startTracking(null);
		// The unbound id comes first in the array, and the bound widget must still be refreshed
		// after it.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {unbound, bound});
		// onReceive is called directly with the update broadcast instead of going through the
		// system.
		new TrackingWidget().onReceive(app, update);
		assertEquals("2", text(widget(bound), R.id.summary));
		assertEquals("", text(widget(unbound), R.id.title));
		// Draining the services afterwards must also leave the unbound widget without a title.
		runServices(); // the count's RefreshWidget, with the unbound widget placed
		assertEquals("", text(widget(unbound), R.id.title));
	}
}
