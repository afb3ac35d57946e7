/*
 * Widget configuration screen: lists the tracked items from the groups table and binds the one the
 * user taps to the widget id received in the launch intent. onResume reopens the cursor and wires
 * the list each time the screen returns, and closes the screen with RESULT_CANCELED when nothing
 * is tracked. setKeyword and updateSpinner narrow the list by a name substring and a content type
 * through requery, which reuses the adapter created in onResume. The data cursor is shared by
 * these methods and is closed before each replacement and in onDestroy.
 */
package com.dalvenor.tracks;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.dalvenor.tracks.adapters.TrackingItemListAdapter;
import com.dalvenor.tracks.trackable.Trackable;

public class ConfigureWidgetActivity extends SherlockActivity {

	ListView mListView;
	TrackingItemListAdapter mTrackingItemListAdapter;
	private Cursor data;
	/**
	 * Stays 0 when the launch intent has no extras; with extras but no id it becomes
	 * INVALID_APPWIDGET_ID.
	 */
	private int mAppWidgetId;
	/**
	 * Substring matched against Name; the empty default matches every row.
	 */
	private String keyword = "";
	
	/**
	 * All comes first, so each real filter's ordinal is one above the ContentType value it
	 * selects.
	 */
	enum FilterTypes {
		All, Number, Timer, Counter
	};
	FilterTypes currentFilter = FilterTypes.All;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_widget);
		super.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		mListView = (ListView) findViewById(R.id.tracking_items_list);
		mListView.setCacheColorHint(0xFFefefef);
		
		setupAnimation();
		
		//register widget id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		SQLiteDatabase db = TracksApplication.getDatabase();
		
		// onResume runs again each time the screen returns, so the previous cursor is closed
		// before a new one replaces it.
		if (data != null) {
			data.close();
		}

		// Unfiltered query; keyword and currentFilter are applied only by requery.
		data = db.query(false, "groups", null, null, null, null, null, null, null);
		
		// Check to see if there are no tracking items, don't view the dialog and quit
		if (data.getCount() == 0) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// The widget id is returned with the cancel result so the widget host can discard the
			// widget being placed.
			setResult(RESULT_CANCELED, resultValue);
			Toast.makeText(this, "Nothing being tracked yet, launch application and add some items", Toast.LENGTH_LONG).show();
			finish();
		}
		
        mTrackingItemListAdapter = new TrackingItemListAdapter(
                    this, R.layout.row_main_screen, data,
                    new String[] { "Name" }, new int[] { R.id.title }, 0
        );
        mListView.setAdapter(mTrackingItemListAdapter);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos,
					long _id) {
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				
				// The list row id from the cursor identifies the tracked item and is stored
				// against this widget id before the result is set.
				Trackable.registerWidget(mAppWidgetId, _id);
				
				// Set the result for the widget manager
				setResult(RESULT_OK, resultValue);
				finish();
				// finish does not stop this method, so the refresh request is still sent and
				// redraws the widgets with the new binding.
				TrackService.refreshWidgets(getApplicationContext());
			}
			
		});
	}

	protected void setKeyword(String newKeyword) {
		
		// The adapter is detached before its cursor is closed so the list never reads from a
		// closed cursor.
		mListView.setAdapter(null);
		if (data != null) {
			data.close();
		}
		keyword = newKeyword;
		requery();
	}

	private void requery() {
		SQLiteDatabase db = TracksApplication.getDatabase();
		if (currentFilter == FilterTypes.All) {
			// Example: keyword "run" gives the pattern %run%, matching any name that contains run;
			// % and _ typed in the keyword also act as wildcards.
			data = db.query(false, "groups", null, "Name LIKE ?", new String[] { "%" + keyword + "%"}, null, null, null, null);
		} else {
			data = db.query(false, "groups", null,
					"Name LIKE ? AND ContentType = ?",
					new String[] { "%" + keyword + "%", String.valueOf(currentFilter.ordinal()-1) },
					null, null, null, null);
		}

		// Relies on onResume having run, since mTrackingItemListAdapter is created there.
		mTrackingItemListAdapter.changeCursor(data);
		mListView.setAdapter(mTrackingItemListAdapter);
	}

	protected void updateSpinner(int pos) {
		// pos indexes FilterTypes directly, so the filter spinner's entries must follow its order:
		// All, Number, Timer, Counter.
		currentFilter = FilterTypes.values()[pos];
		requery();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.close();
			data = null;
		}
	}
	
	private void setupAnimation() {
		//Animate things
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(400);
		set.addAnimation(animation);

		animation = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(400);
		set.addAnimation(animation);
		LayoutAnimationController controller =
		new LayoutAnimationController(set, 0.25f);
		mListView.setLayoutAnimation(controller);
	}
}
