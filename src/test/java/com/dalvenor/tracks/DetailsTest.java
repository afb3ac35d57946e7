/*
 * Robolectric tests of the details screen that a long press on a main-screen row opens: the list
 * of recorded values, the graph and its axis toggle, deleting a value, renaming or deleting the
 * item through AddTrackingItem, and CSV export. Each test first creates tracked items through the
 * trackable classes. It then calls openDetails, which builds a fresh main screen and long-presses
 * its first row, the first item the test created. Views are driven by calling adapters, listeners
 * and menu items directly rather than through touch dispatch. The text, tap and menuOf helpers
 * come from MainScreenTest, and menuOf runs before each clickMenuItem so the menu's items exist.
 */
package com.dalvenor.tracks;

import static com.dalvenor.tracks.MainScreenTest.menuOf;
import static com.dalvenor.tracks.MainScreenTest.tap;
import static com.dalvenor.tracks.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.Trackable;
import com.dalvenor.tracks.trackable.TrackedCounter;
import com.dalvenor.tracks.trackable.TrackedNumber;
import com.dalvenor.tracks.trackable.TrackedTimer;
import com.dalvenor.tracks.data.TimeStampedObject;
import com.dalvenor.tracks.utility.Utility;
import com.dalvenor.tracks.views.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/** Long-presses the first row of the main screen and opens the details screen it starts. */
	static TrackShowData openDetails() {
		// setupActivity drives the main screen through create, start and resume, so its list
		// adapter holds the items before any row is read.
		TracksActivity main = Robolectric.setupActivity(TracksActivity.class);
		ListView list = (ListView) main.findViewById(R.id.tracking_items_list);
		// The row is built straight from the adapter and handed to the long-click listener by
		// hand, in place of a real touch.
		View row = list.getAdapter().getView(0, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, list.getAdapter().getItemId(0));
		// The shadow only records the started intent, so it is replayed into buildActivity to get
		// a running TrackShowData.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(TrackShowData.class, intent).setup().get();
	}

	static ListView values(TrackShowData details) {
		return (ListView) details.findViewById(R.id.list);
	}

	/**
	 * Draws the graph onto a 100 x 100 bitmap and returns the first text the shadow canvas
	 * recorded, so it relies on the axis label being the first text drawn.
	 */
	static String graphAxis(GraphView graph) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text.toString();
	}

	/** The points of the graph's line, drawn at 100 x 100. */
	static float[] graphLine(GraphView graph) {
		// A one-element array lets the anonymous canvas subclass hand the points back, because a
		// local captured by an inner class must be effectively final.
		final float[][] line = new float[1][];
		// Fixing the bounds at 100 x 100 is what makes the expected coordinates 0, 50 and 100.
		graph.layout(0, 0, 100, 100);
		// Overriding drawLines captures the points instead of drawing them; only the last call's
		// array is kept, and the result is null if drawLines is never called.
		graph.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLines(float[] points, Paint paint) {
				line[0] = points;
			}
		});
		return line[0];
	}

	@Test
	public void detailsListValuesAndGraphSwitchesAxis() {
		TrackedTimer timer = new TrackedTimer("Run");
		// The TimeStampedObject is not kept; the test relies on its constructor storing a 1500
		// sample against the timer, which the first row shows as 1.5s.
		new TimeStampedObject(timer, 1500L);
		new TimeStampedObject(timer, 2501L);
		TrackShowData details = openDetails();
		View content = details.findViewById(android.R.id.content);
		assertEquals("Run : Timer", text(content, R.id.title));
		ListView list = values(details);
		// Two samples give exactly two rows, with no trailing hint row like the main list has.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("0", text(row, R.id.position));
		assertEquals("1.5s", text(row, R.id.value));
		// The expected date comes from the stored data, not the clock: column index 2 of the first
		// cursor row is formatted with Utility.formatDate and must equal the row's date text. The
		// cursor is closed once read.
		Cursor data = timer.getData();
		data.moveToFirst();
		assertEquals(Utility.formatDate(data.getLong(2)), text(row, R.id.date));
		data.close();
		// The date text must be two two-digit fields and a four-digit year separated by slashes,
		// then three two-digit time fields separated by colons.
		assertTrue(text(row, R.id.date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		GraphView graph = (GraphView) details.findViewById(R.id.graph);
		assertEquals(View.VISIBLE, graph.getVisibility());
		// The label starts as Position, and one click on the graph switches it to Date; each check
		// redraws, so the label is read from a fresh draw.
		assertEquals("Position", graphAxis(graph));
		graph.performClick();
		assertEquals("Date", graphAxis(graph));
	}

	@Test
	public void graphDrawsLargerValuesHigherAndEqualValuesFlat() {
		TrackedNumber weight = new TrackedNumber("Weight");
		weight.addValue(1);
		weight.addValue(3);
		GraphView graph = (GraphView) openDetails().findViewById(R.id.graph);
		// drawLines takes four floats per line (x0, y0, x1, y1), so indices 5 and 7 are the y
		// values of the second line's ends. Canvas y grows downward, so one end at 100 and the
		// other at 0 puts the larger value 3 at the top and 1 at the bottom.
		float[] line = graphLine(graph);
		assertEquals(100f, line[5], 0f);
		assertEquals(0f, line[7], 0f);

		TrackedNumber flat = new TrackedNumber("Flat");
		flat.addValue(2);
		flat.addValue(2);
		// setTrackable swaps the data on the same view. Two equal values of 2 give no spread, and
		// the test expects both ends at mid-height, 50 of 100.
		graph.setTrackable(flat);
		line = graphLine(graph);
		assertEquals(50f, line[5], 0f);
		assertEquals(50f, line[7], 0f);
	}

	@Test
	public void counterDetailsHideValueAndGraph() {
		// startTracking with a null context gives the counter one count before the details open.
		new TrackedCounter("Coffee").startTracking(null);
		TrackShowData details = openDetails();
		// For a counter the graph and each row's value field are expected to be GONE.
		assertEquals(View.GONE, details.findViewById(R.id.graph).getVisibility());
		ListView list = values(details);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.value).getVisibility());
	}

	@Test
	public void deleteValueAfterConfirming() {
		TrackedNumber weight = new TrackedNumber("Weight");
		weight.addValue(70);
		weight.addValue(71.5);
		TrackShowData details = openDetails();
		ListView list = values(details);
		// Tapping the second row, 71.5, opens a confirmation dialog whose title names that value.
		tap(list, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete the value: 71.5",
				shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list only shrinks after the main looper runs its pending work, so idle() is needed
		// before the row count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Only 70 remains, so sum, max, min and average are all taken over one sample.
		assertEquals("Samples: 1\nSum:70\nMax: 70\nMin: 70\nAvg:70", weight.getSummary());
	}

	/**
	 * Opens the editor from the details menu: menuOf fills the menu so clickMenuItem finds
	 * menu_edit, and the intent started for a result is replayed into a real AddTrackingItem.
	 */
	static AddTrackingItem edit(TrackShowData details) {
		menuOf(details);
		shadowOf(details).clickMenuItem(R.id.menu_edit);
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AddTrackingItem.class, intent).setup().get();
	}

	@Test
	public void renameRefusesTakenTitleThenDeleteRemovesItem() {
		new TrackedNumber("Weight").addValue(70);
		new TrackedNumber("Height");
		TrackShowData details = openDetails();
		AddTrackingItem editor = edit(details);
		// In edit mode the type spinner is hidden, the delete button is shown and the submit
		// button reads Edit Item.
		assertEquals(View.GONE, editor.findViewById(R.id.type_spinner).getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.delete_item).getVisibility());
		TextView button = (TextView) editor.findViewById(R.id.submit_button);
		assertEquals("Edit Item", button.getText().toString());
		EditText title = (EditText) editor.findViewById(R.id.nickname_textview);
		// Height belongs to another item, so submitting sets an error on the title field.
		title.setText("Height");
		button.performClick();
		assertEquals("Another tracked item exists with that name", title.getError().toString());
		// Renaming to Mass succeeds: Weight no longer resolves, and its one sample now belongs to
		// Mass.
		title.setText("Mass");
		button.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertNull(Trackable.createTrackable("Weight"));
		assertEquals(1, Trackable.createTrackable("Mass").getSamples());
		// The details screen receives the editor's OK result and is expected to finish.
		shadowOf(details).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
		assertTrue(details.isFinishing());

		// Deleting from a fresh editor finishes it and removes the item by name. A new
		// TrackedNumber with the same name then has zero samples, so the stored values were
		// removed too.
		editor = edit(openDetails());
		editor.findViewById(R.id.delete_item).performClick();
		assertTrue(editor.isFinishing());
		assertNull(Trackable.createTrackable("Mass"));
		assertEquals(0, new TrackedNumber("Mass").getSamples());
	}

	@Test
	public void exportCsvSharesTheFileOrSaysNothingToExport() throws Exception {
		TrackedTimer timer = new TrackedTimer("Run");
		TrackShowData details = openDetails();
		// With no samples, share only shows the toast and starts nothing.
		menuOf(details);
		shadowOf(details).clickMenuItem(R.id.menu_share);
		assertEquals("Nothing to export", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());

		// After one 1500 sample, share writes OutputData/Data.csv under external storage and
		// starts ACTION_SEND with that file's URI as EXTRA_STREAM.
		new TimeStampedObject(timer, 1500L);
		shadowOf(details).clickMenuItem(R.id.menu_share);
		Intent send = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File csv = new File(Environment.getExternalStorageDirectory(), "OutputData/Data.csv");
		assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Lines are split on \n. The header quotes each column name, and the first data row quotes
		// position 0, the formatted date and the raw value 1.5 without the s unit that the list
		// shows.
		String[] lines = new String(Files.readAllBytes(csv.toPath())).split("\n");
		assertEquals("\"position\",\"date\",\"value\"", lines[0]);
		assertTrue(lines[1], lines[1].matches("\"0\",\"\\d\\d/\\d\\d/\\d{4} [\\d:]{8}\",\"1.5\""));
	}
}
