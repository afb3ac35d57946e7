/*
 * Robolectric tests of the main list screen and of the add, search and upgrade flows it leads to,
 * plus static helpers that the other test classes import. The helpers build rows straight from a
 * list's adapter and call click listeners directly, with no layout or touch dispatch. menuOf is
 * called before each shadow clickMenuItem so the activity's menu items exist. Tests seed data by
 * creating trackable objects, then set up a fresh TracksActivity. Its list shows the items in
 * creation order followed by one trailing text row, or only a single hint row when no item
 * matches.
 */
package com.dalvenor.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackedCounter;
import com.dalvenor.tracks.trackable.TrackedNumber;
import com.dalvenor.tracks.trackable.TrackedTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** SherlockActivity builds its menu only through the platform callback. */
	static MenuBuilder menuOf(Activity activity) {
		// The activity's own callback fills a fresh MenuBuilder, whose items and action views the
		// tests then read.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView, and
	 * NullPointerException if no view has that id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int position) {
		// A new row is built on each call with no recycled view, so it reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at position, as the list does, and returns that row. */
	static View tap(ListView list, int position) {
		View row = row(list, position);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return row;
	}

	@Test
	public void mainListShowsHintThenItemsWithTheirTypes() {
		TracksActivity empty = Robolectric.setupActivity(TracksActivity.class);
		ListView list = (ListView) empty.findViewById(R.id.tracking_items_list);
		// With no items the adapter still returns one row, the hint, which also names the filter
		// in use.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("No Items Found\nClick the + to Add an Item \nNo Filter",
				((TextView) row(list, 0)).getText().toString());

		new TrackedNumber("Weight").addValue(3);
		new TrackedTimer("Run");
		// On a counter, startTracking gives the first count, which the row's summary shows as 1.
		new TrackedCounter("Coffee").startTracking(empty);
		TracksActivity activity = Robolectric.setupActivity(TracksActivity.class);
		list = (ListView) activity.findViewById(R.id.tracking_items_list);
		// Three items plus the trailing hint row make four.
		assertEquals(4, list.getAdapter().getCount());
		// Rows follow creation order: a number shows sample statistics, a timer with no samples
		// shows N/A, and a counter shows its count. Each type has its own selector drawable.
		int[] selectors = {R.drawable.number_selector, R.drawable.timer_selector, R.drawable.counter_selector};
		String[] summaries = {"Samples: 1\nSum:3\nMax: 3\nMin: 3\nAvg:3", "N/A", "1"};
		for (int i = 0; i < 3; i++) {
			View row = row(list, i);
			ImageView background = (ImageView) row.findViewById(R.id.background);
			// getCreatedFromResId reports which drawable resource the image was loaded from.
			assertEquals(selectors[i], shadowOf(background.getDrawable()).getCreatedFromResId());
			assertEquals(summaries[i], text(row, R.id.summary));
		}
		assertEquals("Weight", text(row(list, 0), R.id.title));
		assertEquals("Long press for More \nNo Filter", ((TextView) row(list, 3)).getText().toString());
		// a tap on the trailing row has no item to track
		assertTrue(list.getAdapter().isEnabled(2));
		assertFalse(list.getAdapter().isEnabled(3));
	}

	@Test
	public void searchNarrowsByNameAndFilterByType() {
		new TrackedNumber("Weight");
		new TrackedNumber("Height");
		new TrackedTimer("Walk");
		ActivityController<TracksActivity> controller = Robolectric.buildActivity(TracksActivity.class).setup();
		TracksActivity activity = controller.get();
		// The first menu item's action view holds both the search text field and the type filter
		// spinner.
		View search = menuOf(activity).getItem(0).getActionView();
		ListView list = (ListView) activity.findViewById(R.id.tracking_items_list);

		((EditText) search.findViewById(R.id.search_text)).setText("eight");
		// The text eight is a substring of Weight and Height, so two items plus the trailing row
		// make three, with Height second.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Height", text(row(list, 1), R.id.title));

		((EditText) search.findViewById(R.id.search_text)).setText("");
		Spinner filter = (Spinner) search.findViewById(R.id.search_filter);
		// The filter lists All first and then the types; position 3 is Counter and, from the check
		// below, position 2 is Timer.
		assertEquals("All", ((TextView) filter.getAdapter().getView(0, null, filter)).getText());
		assertEquals("Counter", ((TextView) filter.getAdapter().getView(3, null, filter)).getText());
		// The selection listener is called directly with position 2 and id 2.
		filter.getOnItemSelectedListener().onItemSelected(filter, null, 2, 2);
		// Walk is the only timer, so one item plus the trailing row remain.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Walk", text(row(list, 0), R.id.title));
		assertEquals("Filter: Timer Keyword: \"\"", activity.getSearchFilterString());
		// leaving the screen and coming back keeps the filter
		controller.pause().stop().restart().start().resume();
		assertEquals(2, list.getAdapter().getCount());

		// No counters exist, so only the hint row remains, and its text now names the Counter
		// filter.
		filter.getOnItemSelectedListener().onItemSelected(filter, null, 3, 3);
		assertEquals("No Items Found\nClick the + to Add an Item \nFilter: Counter Keyword: \"\"",
				((TextView) row(list, 0)).getText().toString());
	}

	@Test
	public void addItemFromMenuThenTrialSendsSecondAddToUpgrade() {
		ActivityController<TracksActivity> main = Robolectric.buildActivity(TracksActivity.class).setup();
		menuOf(main.get());
		// menu_save starts AddTrackingItem for a result.
		shadowOf(main.get()).clickMenuItem(R.id.menu_save);
		Intent add = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(AddTrackingItem.class.getName(), add.getComponent().getClassName());

		AddTrackingItem screen = Robolectric.buildActivity(AddTrackingItem.class, add).setup().get();
		EditText title = (EditText) screen.findViewById(R.id.nickname_textview);
		View submit = screen.findViewById(R.id.submit_button);
		// Submitting an empty title sets an error instead of saving.
		submit.performClick();
		assertEquals("Title can not be blank", title.getError().toString());
		title.setText("Coffee");
		((Spinner) screen.findViewById(R.id.type_spinner)).setSelection(2);
		// Type spinner position 2 must create a counter, as the instanceof check confirms.
		submit.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertTrue(Trackable.createTrackable("Coffee") instanceof TrackedCounter);

		// The test relies on pause and resume to reload the main list so the new item shows.
		main.pause().resume();
		ListView list = (ListView) main.get().findViewById(R.id.tracking_items_list);
		assertEquals("Coffee", text(row(list, 0), R.id.title));

		// With one item already stored, a second add screen is expected to finish at once with
		// RESULT_CANCELED and start UpgradeActivity, in line with the one-item trial stated on the
		// upgrade screen.
		AddTrackingItem second = Robolectric.buildActivity(AddTrackingItem.class, add).setup().get();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
		assertEquals(UpgradeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// the finished screen still refuses a title that is taken
		((EditText) second.findViewById(R.id.nickname_textview)).setText("Coffee");
		second.findViewById(R.id.submit_button).performClick();
		assertEquals("Another tracked item exists with that name",
				((EditText) second.findViewById(R.id.nickname_textview)).getError().toString());
	}

	/**
	 * Checks that an intent is the market store listing that UpgradeActivity.LoadPurchasePage
	 * builds.
	 */
	static void assertStoreListing(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.dalvenor.tracks", intent.getDataString());
	}

	@Test
	public void upgradeScreenAndEveryBuyOpenTheStoreListing() {
		UpgradeActivity upgrade = Robolectric.setupActivity(UpgradeActivity.class);
		// The offer text is read as the first child of the content frame, which is the upgrade
		// layout's root.
		TextView offer = (TextView) ((ViewGroup) upgrade.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(offer.getText().toString().startsWith("The trial tracks one item."));
		menuOf(upgrade);
		shadowOf(upgrade).clickMenuItem(R.id.menu_buy);
		assertStoreListing(shadowOf(upgrade).getNextStartedActivity());

		// The main screen reaches the same listing two ways, through its buy menu item and through
		// its purchase view.
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		menuOf(main);
		shadowOf(main).clickMenuItem(R.id.menu_buy);
		assertStoreListing(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.purchase).performClick();
		assertStoreListing(shadowOf(main).getNextStartedActivity());
	}
}
