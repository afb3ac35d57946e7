package com.dalvenor.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.tracks.trackable.TrackedNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainListShowsHintThenItems() {
		TracksActivity empty = Robolectric.setupActivity(TracksActivity.class);
		ListView list = (ListView) empty.findViewById(R.id.tracking_items_list);
		assertEquals(1, list.getAdapter().getCount());
		View hint = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) hint).getText().toString().startsWith("No Items Found"));

		new TrackedNumber("Weight").addValue(3);
		TracksActivity activity = Robolectric.setupActivity(TracksActivity.class);
		list = (ListView) activity.findViewById(R.id.tracking_items_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Weight", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.summary)).getText().toString().startsWith("Samples: 1"));
	}
}
